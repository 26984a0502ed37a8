/*
 * Shares one sensor listener that keeps the latest accelerometer and magnetic-field readings. Once
 * both have arrived, every further event turns them into a rotation matrix and an azimuth, which
 * goes to PlanController.onColorPicked wrapped as a Measure. getInstance creates the instance or
 * re-registers it, and makes the given controller the receiver. unregister clears both readings,
 * so no azimuth is sent until a fresh pair arrives.
 */
package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.tools.Measure;
import app.tools.PlanController;

/**
 * Helper singleton for listening to azimuth and sending events to {@link PlanController}.
 */
class OrientationListener implements SensorEventListener {

	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private final float R[] = new float[9];
	/**
	 * Set only after both sensors registered; active also drops to false when a sensor is missing,
	 * which isActive exposes.
	 */
	private boolean registered;
	private final float[] orientation = new float[3];
	private PlanController listener;
	private final SensorManager sensorManager;
	private boolean hasAccel;
	private boolean hasMagnetic;
	/**
	 * Single instance; later getInstance calls ignore their context and only swap the controller.
	 */
	private static OrientationListener instance;
	private OrientationSample sample = new OrientationSample();
	private boolean active = false;

	private OrientationListener(final Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		register();
	}

	/**
	 * Returns the shared instance, registering its sensor listeners again if they were unregistered, and sets the controller that
	 * receives the orientation updates.
	 * 
	 * @param context
	 *        {@link Context}
	 * @return instance
	 */
	public static OrientationListener getInstance(final Context context, final PlanController planController) {
		if (instance == null) {
			instance = new OrientationListener(context);
		}
		if (!instance.registered) {
			instance.register();
		}
		// Only the most recent caller's controller receives updates.
		instance.listener = planController;
		return instance;
	}

	public boolean isActive() {
		return active;
	}
	
	public void register() {
		active = false;

		Sensor magsensor;
        magsensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
       
        Sensor accsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without either sensor nothing is registered and registered stays false, so each
        // getInstance call tries again.
        if ((magsensor == null) || (accsensor==null)) {
			return;
        }
        
        // The fourth argument is the maximum report latency, allowing events to be batched for up
        // to that delay.
        sensorManager.registerListener(this, magsensor, SensorManager.SENSOR_DELAY_NORMAL,
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, accsensor, SensorManager.SENSOR_DELAY_NORMAL,
				SensorManager.SENSOR_DELAY_UI);
		active = true;
		registered = true;
	}

	public void unregister() {
		sensorManager.unregisterListener(this);
		hasMagnetic = false;
		hasAccel = false;
		registered = false;
		active = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		 if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		     System.arraycopy(event.values, 0, gravity, 0, gravity.length);
		     hasAccel = true;
		   } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
		     System.arraycopy(event.values, 0, geomagnetic, 0, geomagnetic.length);
		     hasMagnetic = true;
		   }
		     
		// orientation[0] is the azimuth in radians about the device's z axis, as returned by
		// SensorManager.getOrientation.
		if (hasAccel && hasMagnetic) {
			SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
			SensorManager.getOrientation(R, orientation);
			sample.azimuth = orientation[0];
			listener.onColorPicked(sample);
		}
	}

	private static class OrientationSample implements Measure {
		private double azimuth;

		@Override
		public int toInt() {
			return 0;
		}

		@Override
		public double toDouble() {
			return azimuth;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// NOOP
	}

}
