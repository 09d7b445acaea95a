/*
 * Turns accelerometer events into a tilt angle for the JuiceView. Each reading's change from the
 * last accepted reading is measured in the x-y plane. Only a change of at least NOISE replaces the
 * stored reading and asks the view to rebuild, with the size of the change passed along as the
 * wobble strength.
 */
package pl.quanenex.kubus1.drink;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorListener implements SensorEventListener {
    private JuiceView juice_view = null;
    /**
     * Starts at zero and is updated only by accepted readings, so slow drift builds up until it
     * passes NOISE.
     */
    private float lastValues[] = new float[3];
    private final float NOISE = 0.1f;
    private float delta=0.0f;

    public SensorListener(JuiceView juice_view) {
        super();
        this.juice_view = juice_view;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);
        }
    }

    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        boolean enough=false;
        if (smoothValuesOfSensor(values)) {
            System.arraycopy(values, 0, lastValues, 0, values.length);
            enough=true;
        }
        float x = values[0];
        float y = values[1];
        float z = values[2];
        this.juice_view.sensorChanged(getBeta(x, y, z),enough,delta);
    }


    private float getBeta(float x, float y, float z) {
        y = changeValueIfNearZero(y);
        x = changeValueIfNearZero(x);
        float c = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // asin-like angle of gravity from the screen's y axis, within ±π/2: x 0 and y 9.8 give 0
        // (upright). With y below zero, beta is mirrored beyond ±π/2; for example, x/c of 0.5
        // gives 5π/6.
        float beta = (float) (Math.PI / 2 - Math.acos(x / c));
        if (y < 0) {
            if (beta<0) {
                beta = (float) (-Math.PI - beta);
            }else{
                beta = (float) (Math.PI - beta);
            }
        }

        return beta;
    }

    private boolean smoothValuesOfSensor(float[] values) {
        boolean changed = false;
        float[] delta=new float[values.length];
        for (int i = 0; i < values.length; i++) {
            delta[i]=Math.abs(values[i] - lastValues[i]);
        }
        this.delta=(float) Math.sqrt(Math.pow(delta[0], 2) + Math.pow(delta[1], 2));
        if (this.delta < NOISE) {
            changed = false;
        }else{
            changed =true;
        }

        return changed;
    }

    private float changeValueIfNearZero(float y) {
        // Keeps x and y at least 0.01 from zero, so c is never zero and x/c is defined.
        float MIN = 0.01f;
        if (y < MIN && y > -MIN) {
            if(y<0){
                y = -MIN;
            }else{
                y = MIN;
            }
        }
        return y;
    }
}
