/*
 * Five sensor categories: a scroll mode alongside accelerometer, magnetic, orientation and
 * gyroscope types.
 */
package com.solraren.library.frame.sensor;

public enum HLSensorTypeEnum {
    SENSOR_TYPE_SCROLL,
    SENSOR_TYPE_ACCELEROMETER,
    SENSOR_TYPE_MAGNETIC,
    SENSOR_TYPE_ORIENTATION,
    SENSOR_TYPE_GYROSCOPE
}
