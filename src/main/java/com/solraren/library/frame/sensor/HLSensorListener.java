package com.solraren.library.frame.sensor;

import android.hardware.SensorEvent;

/**
 * Implementations receive both processed scroll values and the raw sensor events.
 */
public interface HLSensorListener {
    void OnScrollSensorListener(float x, float y, float z, float w);

    void onSensorRawDataListener(SensorEvent sensorEvent);

    int providerSurfaceOrientation();
}
