/*
 * Streams a gravity vector to the UI. Subscribing calls onResult, which stores the sink and
 * registers with the sensor manager if listening is already true; cancelling clears the sink and
 * unregisters. start registers only with both a sink and a manager, falling back from the gravity
 * sensor to the accelerometer. Each reading is sent as x, y and z doubles.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belvarel.launcher.MainActivity;

/**
 * Streams the gravity vector (the accelerometer where there is no gravity sensor) on
 * "axial/sensor" while the UI listens and the activity is resumed (listening).
 */
public final class SensorHandler implements SensorEventListener, StreamListener {
    public final EventChannel channel;
    /** Null on a device without sensor service. */
    public final SensorManager sensorManager;
    public boolean listening;
    public StreamSink sink;

    public SensorHandler(MainActivity activity, BinaryMessenger messenger) {
        this.channel = new EventChannel(messenger, "axial/sensor");
        this.sensorManager = (SensorManager) activity.getSystemService("sensor");
        this.channel.setStreamHandler(this);
    }

    /** Registers only when the UI listens and the device has a sensor. */
    public final void start() {
        SensorManager manager = this.sensorManager;
        // With no sink there is nobody to send to; onResult calls start again once the UI
        // subscribes.
        if (this.sink == null || manager == null) return;
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (sensor == null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // A device with neither sensor sends nothing and reports no error.
        if (sensor == null) return;
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        StreamSink sink = this.sink;
        if (sink == null) return;
        // The float readings are widened to double; a device lying flat reads a z of about 9.81
        // m/s².
        sink.deliver(MapHelper.toMap(
                new DataField("x", (double) event.values[0]),
                new DataField("y", (double) event.values[1]),
                new DataField("z", (double) event.values[2])));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onResult(StreamSink sink) {
        this.sink = sink;
        if (this.listening) {
            start();
        }
    }

    @Override
    public void onCancel() {
        this.sink = null;
        SensorManager manager = this.sensorManager;
        if (manager != null) {
            // unregisterListener(this) removes the listener from every sensor it was registered
            // for.
            manager.unregisterListener(this);
        }
    }
}
