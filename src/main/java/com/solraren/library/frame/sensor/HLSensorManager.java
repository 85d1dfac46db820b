/*
 * Shares one Android sensor per type among any number of HLSensorListeners. The first registration
 * for a type registers a single TypeListener with the SensorManager, later ones only join that
 * type's map, and removing the last one unregisters the sensor. Every event goes to each listener
 * in turn, and scroll listeners also pass through dispatchScroll, which keeps each listener's
 * previous angles in its own ScrollState. The listener maps and the rotation buffers are shared by
 * registration calls and event callbacks.
 */
package com.solraren.library.frame.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands Android's sensor events to HLSensorListeners, several per type at once. For
 * SENSOR_TYPE_SCROLL each listener gets pitch and yaw in degrees, with the axes turned to the
 * listener's surface orientation, and the change of each since its previous event; the other
 * types pass only the raw events on.
 */
public class HLSensorManager {

	private static HLSensorManager instance;

	private final SensorManager sensorManager;

	/**
	 * Per type, the listeners and their scroll state.
	 */
	private final Map<HLSensorTypeEnum, Map<HLSensorListener, ScrollState>> listeners =
			new HashMap<HLSensorTypeEnum, Map<HLSensorListener, ScrollState>>();

	/**
	 * Per type, the one listener registered with Android while the type has listeners.
	 */
	private final Map<HLSensorTypeEnum, SensorEventListener> androidListeners =
			new HashMap<HLSensorTypeEnum, SensorEventListener>();

	/**
	 * Scratch buffers reused by every dispatchScroll call; each call overwrites all three before
	 * reading them.
	 */
	private final float[] rotation = new float[9];
	private final float[] remapped = new float[9];
	private final float[] orientation = new float[3];

	private HLSensorManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized HLSensorManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, which lives as long as this process-wide singleton.
			instance = new HLSensorManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Adds the listener for the type; registering it again does nothing. Returns false when the
	 * device has no such sensor.
	 */
	public boolean registrySensor(HLSensorTypeEnum type, HLSensorListener listener) {
		Map<HLSensorListener, ScrollState> typeListeners = listeners.get(type);
		if (typeListeners != null && typeListeners.containsKey(listener)) {
			// Already registered: its ScrollState is kept, so its next event still reports a
			// change from its last one.
			return true;
		}
		// First listener for this type: the Android listener is registered before any map entry is
		// made, so a missing sensor or a failed registration leaves no empty map behind.
		if (typeListeners == null) {
			Sensor sensor = sensorManager.getDefaultSensor(toAndroidType(type));
			if (sensor == null) {
				return false;
			}
			SensorEventListener androidListener = new TypeListener(type);
			// Every listener of the type receives events at the SENSOR_DELAY_GAME rate.
			if (!sensorManager.registerListener(androidListener, sensor, SensorManager.SENSOR_DELAY_GAME)) {
				return false;
			}
			// Insertion order, so listeners are called in the order they registered.
			typeListeners = new LinkedHashMap<HLSensorListener, ScrollState>();
			listeners.put(type, typeListeners);
			androidListeners.put(type, androidListener);
		}
		typeListeners.put(listener, new ScrollState());
		return true;
	}

	/**
	 * Removes the listener; safe when it was never registered. The sensor stops with its last
	 * listener.
	 */
	public void unregistrySensor(HLSensorTypeEnum type, HLSensorListener listener) {
		Map<HLSensorListener, ScrollState> typeListeners = listeners.get(type);
		// Returns unless this call removed the type's last listener.
		if (typeListeners == null || typeListeners.remove(listener) == null || !typeListeners.isEmpty()) {
			return;
		}
		listeners.remove(type);
		// Only this type's TypeListener is unregistered; other types keep running.
		sensorManager.unregisterListener(androidListeners.remove(type));
	}

	private static int toAndroidType(HLSensorTypeEnum type) {
		switch (type) {
		case SENSOR_TYPE_ACCELEROMETER:
			return Sensor.TYPE_ACCELEROMETER;
		case SENSOR_TYPE_MAGNETIC:
			return Sensor.TYPE_MAGNETIC_FIELD;
		case SENSOR_TYPE_ORIENTATION:
			return Sensor.TYPE_ORIENTATION;
		case SENSOR_TYPE_GYROSCOPE:
			return Sensor.TYPE_GYROSCOPE;
		default:
			// SENSOR_TYPE_SCROLL, and any type not listed above, uses the rotation vector, whose
			// values dispatchScroll reads.
			return Sensor.TYPE_ROTATION_VECTOR;
		}
	}

	/**
	 * Last angles seen by one scroll listener, so its first event reports no change.
	 */
	private static class ScrollState {
		boolean started;
		float pitch;
		float yaw;
	}

	private class TypeListener implements SensorEventListener {
		private final HLSensorTypeEnum type;

		TypeListener(HLSensorTypeEnum type) {
			this.type = type;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Map<HLSensorListener, ScrollState> typeListeners = listeners.get(type);
			// An event that arrives after the last listener left finds no map and is dropped.
			if (typeListeners == null) {
				return;
			}
			// A copy, so a listener may unregister itself from its callback.
			for (Map.Entry<HLSensorListener, ScrollState> entry
					: new LinkedHashMap<HLSensorListener, ScrollState>(typeListeners).entrySet()) {
				HLSensorListener listener = entry.getKey();
				// Scroll listeners also get the raw rotation-vector event, before their angles.
				listener.onSensorRawDataListener(event);
				if (type == HLSensorTypeEnum.SENSOR_TYPE_SCROLL) {
					dispatchScroll(event, listener, entry.getValue());
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	private void dispatchScroll(SensorEvent event, HLSensorListener listener, ScrollState state) {
		// Turns the rotation vector into a 3x3 rotation matrix held in the 9-element buffer.
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		// Remaps the axes so pitch and yaw follow the screen as the listener reports it;
		// ROTATION_0 and any other value keep the device axes.
		switch (listener.providerSurfaceOrientation()) {
		case Surface.ROTATION_90:
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped);
			break;
		case Surface.ROTATION_180:
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remapped);
			break;
		case Surface.ROTATION_270:
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remapped);
			break;
		default:
			System.arraycopy(rotation, 0, remapped, 0, 9);
			break;
		}
		// orientation receives azimuth, pitch and roll in radians; azimuth is passed on as yaw,
		// and roll is not used.
		SensorManager.getOrientation(remapped, orientation);
		float yaw = (float) Math.toDegrees(orientation[0]);
		float pitch = (float) Math.toDegrees(orientation[1]);
		// A listener's first event reports 0 for both changes.
		float diffPitch = state.started ? pitch - state.pitch : 0;
		float diffYaw = state.started ? yaw - state.yaw : 0;
		// Yaw jumps by 360 where it wraps from 180 to -180; the change takes the short way round.
		if (diffYaw > 180) {
			// E.g. previous yaw -179 and new yaw 179 give 358, which becomes -2.
			diffYaw -= 360;
		} else if (diffYaw < -180) {
			diffYaw += 360;
		}
		// The raw angles are stored, not the adjusted change, so the next difference is taken from
		// this reading.
		state.started = true;
		state.pitch = pitch;
		state.yaw = yaw;
		listener.OnScrollSensorListener(pitch, yaw, diffPitch, diffYaw);
	}
}
