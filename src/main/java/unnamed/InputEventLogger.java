/*
 * Records input for diagnosis over two channels: method calls on "axial/input" go to a
 * ChannelMessageHandler of kind 1, while this object is the stream handler of
 * "axial/input/events". onResult and onCancel set and clear the sink, which together with running
 * decides isEnabled. log counts and sends each event map, and metadata reports the session fields,
 * build details and every attached input device.
 */
package unnamed;

import android.os.Build;
import android.view.InputDevice;

import com.belvarel.launcher.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serves the "axial/input" channel (start, stop, metadata) and streams the logged key and motion
 * events on "axial/input/events" while a session runs and the UI listens.
 */
public final class InputEventLogger implements StreamListener {
    public final HostChannel channel;
    public final EventChannel eventChannel;
    public boolean running;
    /** elapsedRealtime at the session start. */
    public long startTime;
    /**
     * Grows by one for each logged event and is reported by metadata.
     */
    public int count;
    public StreamSink sink;

    public InputEventLogger(MainActivity activity, BinaryMessenger messenger) {
        this.channel = new HostChannel(messenger, "axial/input");
        this.eventChannel = new EventChannel(messenger, "axial/input/events");
        this.eventChannel.setStreamHandler(this);
        this.channel.setHandler(new ChannelMessageHandler(1, this));
    }

    /** True while a session runs and the UI listens, so events are recorded. */
    public final boolean isEnabled() {
        return this.running && this.sink != null;
    }

    /**
     * sink is read without a null check, so log may only be called while isEnabled is true;
     * otherwise it throws NullPointerException.
     */
    public final void log(Map event) {
        this.count++;
        this.sink.deliver((Serializable) event);
    }

    /** The session state, the device and its input devices. */
    public final Map metadata() {
        ArrayList devices = new ArrayList();
        // Device ids are a snapshot, so each device is looked up again and may have disappeared
        // since.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // A device removed since getDeviceIds is skipped.
            if (device == null) continue;
            devices.add(MapHelper.toMap(
                    new DataField("id", id),
                    new DataField("name", device.getName()),
                    new DataField("sources", device.getSources()),
                    new DataField("keyboardType", device.getKeyboardType()),
                    new DataField("virtual", device.isVirtual())));
        }
        return MapHelper.toMap(
                new DataField("running", this.running),
                new DataField("startTime", this.startTime),
                new DataField("count", this.count),
                new DataField("sdk", Build.VERSION.SDK_INT),
                new DataField("manufacturer", Build.MANUFACTURER),
                new DataField("model", Build.MODEL),
                new DataField("devices", devices));
    }

    /** An axis value as a Double rounded to 4 decimals. */
    public static Object axisValue(float value) {
        // Example: 0.123456 becomes 1234.56 after scaling, rounds to 1235 and comes back as
        // 0.1235, boxed as a Double.
        return Math.round(value * 10000.0) / 10000.0;
    }

    @Override
    public void onCancel() {
        // Clearing the sink makes isEnabled false, so events stop being recorded as soon as the UI
        // stops listening.
        this.sink = null;
    }

    @Override
    public void onResult(StreamSink sink) {
        this.sink = sink;
    }
}
