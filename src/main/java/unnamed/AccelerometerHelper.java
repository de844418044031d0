/*
 * Smooths accelerometer readings with a five-sample median filter and reports tilt. The
 * constructor looks up the default accelerometer, and setEnabled registers or unregisters this
 * object for events. onSensorChanged writes each X and Y reading into a ring of five slots, sorts
 * copies and passes the middle values to listener.onTilt.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class AccelerometerHelper implements SensorEventListener {
    private final String sensorTag = "Accelerate";
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private int sampleCount = 0;
    private float[] xSamples = new float[5];
    private float[] ySamples = new float[5];
    public TiltListener listener = null;

    public AccelerometerHelper(Context context) {
        this.context = context;
        // "sensor" is the value of Context.SENSOR_SERVICE and type 1 is Sensor.TYPE_ACCELEROMETER;
        // accelerometer is null on devices without one, which setEnabled checks.
        sensorManager = (SensorManager)context.getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(1);
    }

    public void setEnabled(boolean enable) {
        if (accelerometer == null) {
            Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
            return;
        }
        if (enable) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() == 1) {
            // The counter is raised before the write, so the first reading lands in slot 1.
            // Unwritten slots hold 0, so with one reading v > 0 the sorted copy is {v,0,0,0,0},
            // and the reported median stays 0 until at least three readings have arrived.
            sampleCount++;
            // Copies of the arrays are sorted after each write, so the slot overwritten next
            // always holds the oldest sample.
            xSamples[sampleCount % 5] = values[0];
            ySamples[sampleCount % 5] = values[1];
            float[] xSorted = xSamples.clone();
            float[] ySorted = ySamples.clone();
            sortDescending(xSorted);
            sortDescending(ySorted);
            // the middle element of the sorted five samples is passed on
            if (listener != null) {
                listener.onTilt(xSorted[2], ySorted[2]);
            }
        }
    }

    /**
     * Selection sort in place, largest first: each pass finds the maximum of the unsorted tail and
     * swaps it to position i, so five values take four passes.
     */
    private void sortDescending(float[] values) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length - 1; i++) {
            int max = i;
            for (int j = i + 1; j < values.length; j++) {
                if (values[max] < values[j]) {
                    max = j;
                }
            }
            if (max != i) {
                float temp = values[i];
                values[i] = values[max];
                values[max] = temp;
            }
        }
    }

}
