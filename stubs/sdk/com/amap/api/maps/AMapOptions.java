// Stand-in for the AMap map SDK's AMapOptions (no registry serves this package): the map's
// settings; the stand-in map has none.
package com.amap.api.maps;

public class AMapOptions {
}
