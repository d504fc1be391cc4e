/*
 * Drives the input and sensor channels through the activity and checks what they stream. While an
 * input session runs, between the start and stop calls, key and motion events dispatched to the
 * activity become JSON stream events. The call key dials unless a session is recording. Sensor
 * readings reach the sensor stream only while the activity is resumed, because the listener is
 * registered on resume and removed on pause. Stream events are read back from the base class's
 * sent log after the main looper is idled.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class InputSensorTest extends ChannelTestBase {
    /** The stream events sent on this channel. */
    private List<JSONObject> streamed(String channel) {
        // Idling first runs anything the channel posted to the main thread, so the log is complete
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> found = new ArrayList<>();
        for (Object[] message : sent) {
            // Stream events are the sent entries for this channel whose second element is null;
            // the third element is the event body.
            if (channel.equals(message[0]) && message[1] == null) {
                found.add((JSONObject) message[2]);
            }
        }
        return found;
    }

    private void press(int keyCode) {
        // A down followed by an up, so each press yields two stream events.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void keyAndMotionEventsStreamBetweenStartAndStop() throws Exception {
        // The stream is listened to first, so events from start onward have somewhere to go.
        events("axial/input/events").listen();
        Map metadata = (Map) call("axial/input", "start", null).value;
        assertEquals(true, metadata.get("running"));
        assertEquals(0, metadata.get("count"));
        assertEquals(true, metadata.get("devices") instanceof List);
        // The clock moves 1500 ms after start, and that is where the first key event's elapsedMs
        // of 1500 comes from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        press(KeyEvent.KEYCODE_A);
        press(KeyEvent.KEYCODE_B);
        List<JSONObject> keys = streamed("axial/input/events");
        // Two presses make four events: A down, A up, B down and B up, so index 3 is the B up.
        assertEquals(4, keys.size());
        assertEquals("key", keys.get(0).getString("type"));
        assertEquals("down", keys.get(0).getString("action"));
        assertEquals(KeyEvent.KEYCODE_B, keys.get(3).getInt("keyCode"));
        // Robolectric has no native key names, so the name is the platform's own answer.
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_B), keys.get(3).getString("keyName"));
        // Counted from the session start, not from boot.
        assertEquals(1500, keys.get(0).getLong("elapsedMs"));
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // A scroll of -1.23456 is expected back as -1.2346, rounded to four decimals and compared
        // exactly.
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1.23456f);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{pointer}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        JSONObject motion = streamed("axial/input/events").get(4);
        assertEquals("mouse", motion.getString("toolType"));
        assertEquals(-1.2346, motion.getDouble("axisV"), 0.0);
        // The count is the four key events plus the scroll, so five.
        assertEquals(5, ((Map) call("axial/input", "metadata", null).value).get("count"));

        call("axial/input", "stop", null);
        // After stop, another press adds nothing to the stream, and an unknown method answers not
        // implemented.
        press(KeyEvent.KEYCODE_C);
        assertEquals(5, streamed("axial/input/events").size());
        assertEquals(true, call("axial/input", "other", null).notImplemented);
    }

    @Test
    public void callKeyDialsOnlyWhenNotRecording() {
        press(KeyEvent.KEYCODE_CALL);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL);
        activity.dispatchKeyEvent(down);
        // A canceled up, built from the same down with FLAG_CANCELED, must not start the dialer.
        activity.dispatchKeyEvent(KeyEvent.changeFlags(KeyEvent.changeAction(down, KeyEvent.ACTION_UP), KeyEvent.FLAG_CANCELED));
        assertNull(shadowOf(activity).getNextStartedActivity());

        events("axial/input/events").listen();
        call("axial/input", "start", null);
        // While a session is running, the call key is recorded as its down and up instead of
        // dialing.
        press(KeyEvent.KEYCODE_CALL);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, streamed("axial/input/events").size());
    }

    @Test
    public void sensorStreamsWhileResumed() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadow.addSensor(gravity);
        // The activity is paused before listening, so no sensor listener is registered even though
        // the stream has a listener.
        controller.pause();
        events("axial/sensor").listen();
        assertEquals(false, shadow.hasListener(activity.sensorHandler));

        controller.resume();
        // The gravity reading 1, 2, 9.5 is sent straight to the registered listeners, and its z
        // value arrives as 9.5.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[]{1f, 2f, 9.5f}).setTimestamp(1L).build());
        List<JSONObject> readings = streamed("axial/sensor");
        assertEquals(1, readings.size());
        assertEquals(9.5, readings.get(0).getDouble("z"), 0.0);

        // Pausing again removes the listener.
        controller.pause();
        assertEquals(false, shadow.hasListener(activity.sensorHandler));
    }
}
