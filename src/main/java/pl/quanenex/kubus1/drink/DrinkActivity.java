/*
 * Runs the drinking screen: a live camera preview fills the window, the drink layout is laid over
 * it, and accelerometer readings flow through a SensorListener into the JuiceView. The JuiceView
 * reports back through the DrinkingListener methods here, which start or stop a looping gulp
 * sound. Sensor registration and background music follow the pause and resume lifecycle.
 */
package pl.quanenex.kubus1.drink;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;

public class DrinkActivity extends Activity implements DrinkingListener {

    private SensorManager sensorManager;
    private SensorListener sensorListener=null;
    private JuiceView juice_view=null;
    /**
     * Set on every pause, so resume restarts the background music only after this activity paused
     * it, not on the first resume after creation.
     */
    boolean playResume=false;
    private CameraSurface cameraSurface = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraSurface=new CameraSurface(this);
        //inicjalizacja kamery
        setContentView(cameraSurface);
        View inflater = View.inflate(this, R.layout.drink_layout, null);
        // Added after the camera view, so the drink layout is drawn on top of the preview.
        this.addContentView(inflater, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        juice_view=(JuiceView)inflater.findViewById(R.id.juice_view);

        sensorListener = new SensorListener(juice_view);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        juice_view.setColor(KubusApp.choosenColor);
        juice_view.setDrinkingListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        if(playResume)MediaPlay.resumeSound(KubusApp.backgroundPlayer);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
        MediaPlay.pauseSound(KubusApp.backgroundPlayer);
        playResume=true;
        MediaPlay.stopLoopSound();
    }

    @Override
    public void onDrinking() {
         // Called on every surface rebuild while the liquid is near the glass top, so this check
         // keeps the gulp loop from being started again each time.
         if(!MediaPlay.isLoopIsRunning()){
             MediaPlay.PlayLoopSound(this,R.raw.gulp, 1.0f);
         }
    }

    @Override
    public void onNotDrinking() {
        if(MediaPlay.isLoopIsRunning()){
            MediaPlay.stopLoopSound();
        }
    }
}
