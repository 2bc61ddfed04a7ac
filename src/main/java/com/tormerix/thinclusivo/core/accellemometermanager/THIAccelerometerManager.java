package com.tormerix.thinclusivo.core.accellemometermanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports every reading to one THIAccelerometerListener, plus a
 * shake when the acceleration goes past SHAKE_THRESHOLD. All state is static: one listener at a
 * time, app-wide.
 */
public class THIAccelerometerManager {

	/**
	 * Acceleration, in multiples of the earth's gravity, past which a reading counts as a shake.
	 * A device at rest reads about 1.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f;

	/**
	 * Taken by isSupported, from the context it is given, and used by the other methods.
	 */
	private static SensorManager sensorManager;
	private static THIAccelerometerListener listener;
	private static boolean listening = false;

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			listener.onAccelerationChanged(x, y, z);

			// The force is the length of the acceleration vector in g, so it is shake-like in any
			// direction.
			float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			if (force > SHAKE_THRESHOLD) {
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Whether the device has an accelerometer. Must be called before startListening.
	 */
	public static boolean isSupported(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	/**
	 * Starts reporting accelerometer readings to the listener.
	 */
	public static void startListening(THIAccelerometerListener accelerometerListener) {
		listener = accelerometerListener;
		listening = sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public static boolean isListening() {
		return listening;
	}

	/**
	 * Stops the readings started by startListening.
	 */
	public static void stopListening() {
		sensorManager.unregisterListener(sensorEventListener);
		listening = false;
	}
}
