/*
 * Turns raw accelerometer events into a smoothed x/y pair. Each axis keeps a five-slot ring of
 * recent readings. On every event a sorted copy of the ring is taken and its middle entry, the
 * median, goes to the listener, so a single spike can't move the output. setListening starts or
 * stops delivery at game rate and zeroes both rings each time. When the device has no
 * accelerometer it does nothing but show a toast.
 */
package com.aldeza.fldpublic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class AccelerometerFilter implements SensorEventListener {
	public final String sensorName = "Accelerate";
	public SensorManager sensorManager = null;
	public Sensor accelerometer = null;
	public Context context = null;

	public int sampleIndex = 0;
	public float[] xValues = new float[5];
	public float[] yValues = new float[5];

	public interface SensorValueListener {
		void onSensorValues(float x, float y);
	}// end of interface SensorValueListener

	public SensorValueListener listener = null;
	public boolean isListening = false;

	public boolean isListening() {
		return isListening;
	}

	public void setListening(boolean b) {
		if (this.accelerometer == null) {
			// Failure! No sensor.
			Toast.makeText(this.context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
			return;
		}

		this.isListening = b;
		// Because the rings are zeroed here, the first few medians lean toward 0. After readings 3
		// and 1 the sorted x copy is {3,1,0,0,0}, and the reported x stays 0 until three real
		// readings are stored.
		this.clearHistory();

		if (b) {
			this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
		} else {
			this.sensorManager.unregisterListener(this);
		}
	}

	public final void sortDescending(float[] a) {
		if (a == null) return;
		for (int i = 0; i < a.length - 1; i++) {
			int iMax = i;
			for (int j = i + 1; j < a.length; j++) {
				// Strict less-than keeps the first of equal maxima and avoids needless swaps;
				// descending order puts the median of five values at index 2.
				if (a[iMax] < a[j]) {
					iMax = j;
				}
			}
			if (iMax != i) {
				float tmp = a[i];
				a[i] = a[iMax];
				a[iMax] = tmp;
			}
		}
	}

	public final void clearHistory() {
		for (int i = 0; i < 5; i++) {
			this.xValues[i] = 0f;
			this.yValues[i] = 0f;
		}
	}

	public AccelerometerFilter(Context ctx) {
		this.context = ctx;
		this.sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	// Keeps recent samples per axis sorted and reports the middle one
	// | e.values[0] |
	// |  e.values[1]|
	@Override
	public void onSensorChanged(SensorEvent e) {
		float[] data = e.values;
		Sensor accelerometer = e.sensor;
		if (accelerometer.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The first sample goes to slot 1. Copies are sorted, so the slot overwritten next
			// always holds the oldest sample.
			int index = ++this.sampleIndex;
			this.xValues[index % 5] = data[0];
			this.yValues[index % 5] = data[1];
			float[] xSorted = this.xValues.clone();
			float[] ySorted = this.yValues.clone();
			this.sortDescending(xSorted);
			this.sortDescending(ySorted);
			if (this.listener != null) {
				this.listener.onSensorValues(xSorted[2], ySorted[2]);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}
}
