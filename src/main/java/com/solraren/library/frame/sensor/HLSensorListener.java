/*
 * Callbacks deliver pitch and yaw angles with their deltas and raw sensor events, and the
 * implementer reports the surface orientation.
 */
package com.solraren.library.frame.sensor;

import android.hardware.SensorEvent;

public interface HLSensorListener {
    void OnScrollSensorListener(float pitch, float yaw, float diffPitch, float diffYaw);

    void onSensorRawDataListener(SensorEvent sensorEvent);

    int providerSurfaceOrientation();
}
