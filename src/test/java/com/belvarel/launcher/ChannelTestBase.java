/*
 * Gives channel tests a running Home MainActivity under Robolectric and plays the UI side of its
 * messenger. startActivity records every message the Java side sends in sent. call, send and
 * waitFor dispatch a method straight into the named HostChannel and drive the main looper until
 * the Reply is filled. Tests that open pickers use send, answer the picker, then call waitFor.
 */
package com.belvarel.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.EventChannel;
import unnamed.HostChannel;
import unnamed.ProgressCallback;

/** Starts MainActivity as Home and talks to its channels as the Flutter UI would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ChannelTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** What the Java side sent to the UI: {channel, method (null for a stream event), arguments}. */
    protected final List<Object[]> sent = new ArrayList<>();

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        activity = controller.get();
        // Messages sent during setup are not recorded, because the listener is set afterwards.
        activity.messenger.listener = (channel, method, arguments) -> sent.add(new Object[]{channel, method, arguments});
    }

    @After
    public void stopActivity() {
        // A test that destroyed the activity itself must not have the lifecycle run a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Sends a call from the UI and waits for its reply, idling the main looper meanwhile. */
    protected Reply call(String channel, String method, Object arguments) {
        Reply reply = send(channel, method, arguments);
        return waitFor(reply);
    }

    /** Sends a call whose reply comes later, for example after a picker result. */
    protected Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ((HostChannel) activity.messenger.channels.get(channel)).dispatch(method, arguments, reply);
        return reply;
    }

    protected Reply waitFor(Reply reply) {
        // Waits up to 10 s of real time. On timeout the Reply comes back unfinished, with done
        // false, and the caller's asserts fail on its values.
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!reply.done) {
                // The 10 ms pause gives work on other threads time to post its reply to the
                // looper.
                sleep();
            }
        }
        return reply;
    }

    protected EventChannel events(String channel) {
        return (EventChannel) activity.messenger.channels.get(channel);
    }

    /** The calls the Java side sent with this method name. */
    protected List<Object> pushes(String method) {
        // Idling first delivers sends that were posted to the main looper but had not yet run.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> found = new ArrayList<>();
        for (Object[] message : sent) {
            if (method.equals(message[1])) {
                found.add(message[2]);
            }
        }
        return found;
    }

    protected static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The UI side of one call. */
    public static final class Reply implements ProgressCallback {
        /**
         * volatile because a reply may be set from a thread other than the one polling done.
         */
        public volatile boolean done;
        /**
         * Counts every reply, so a test can check that a call was answered exactly once.
         */
        public int count;
        public Object value;
        public String code;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            finish();
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            finish();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            finish();
        }

        private void finish() {
            count++;
            done = true;
        }
    }
}
