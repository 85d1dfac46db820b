// Stand-in for the AMap location SDK's AMapLocation (no registry serves this API): a fix as
// Android's Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
