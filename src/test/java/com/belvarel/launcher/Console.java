/*
 * Runs MainActivity inside Robolectric as a line-driven process: main starts JUnit on this class,
 * and run sets up the shadowed device, builds the activity as Home and then reads stdin until it
 * ends. Lines starting with ! go to android, which plays the device through the shadows; other
 * lines go to call, which dispatches into the activity's channels. After each line, settle drives
 * the main looper and reports the activities and permission requests the app started, while the
 * messenger listener prints what Java sends. All output goes through the synchronized print, one
 * JSON object per line.
 */
package com.belvarel.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import unnamed.EventChannel;
import unnamed.HostChannel;
import unnamed.ProgressCallback;

/**
 * Console start (test scope): MainActivity runs under Robolectric from a HOME intent and the console
 * plays the Flutter UI, one stdin line a step (blank and # lines skipped):
 * <pre>
 * CHANNEL METHOD [JSON]    a call from the UI; CHANNEL listen|cancel (or listen|cancel CHANNEL) for event channels
 * !home                    a HOME intent
 * !result CODE ok|cancel [URI|PATH]  an activity result; a PATH in the documents folder gives a tree
 *                          Uri for a folder, else a document Uri (the file may be new)
 * !permission CODE granted|denied    the answer to permission request CODE
 * !broadcast ACTION [KEY=VALUE...]   short actions battery, screen_on, screen_off, user_present
 * !screen off|on|unlock    !bluetooth on|off    (the state and its broadcast)
 * !trim LEVEL  !pause  !resume  !stop  !start (restart)  !destroy
 * !app PACKAGE ACTIVITY LABEL        install a launchable app
 * !listener                grant notification access and connect the listener
 * !notify PACKAGE ID TITLE [TEXT]    ("quoted words"); !unnotify KEY
 * !usage PACKAGE [TIME]    an ACTIVITY_RESUMED event (default now); !usage access grants usage access
 * !installer PACKAGE       the package that installed this app (default: none, sideloaded)
 * !location LAT LON  !sensor X Y Z  !key CODE [down|up]  !motion X Y  !wait MS (advance the clock)
 * !folder PATH             the documents folder (default: the current directory)
 * </pre>
 * Out, one JSON object a line: {"reply":"CHANNEL METHOD","success":V} | {..,"error":CODE,"message":M,
 * "details":D} | {..,"notImplemented":true}; {"call":"CHANNEL METHOD","arguments":A} and
 * {"event":"CHANNEL","value":V} for what Java sends; {"android":WHAT,..} for startActivity,
 * startActivityForResult, requestPermissions, a notification key, or a failed ! line. Byte arrays
 * are base64. After each line the main looper runs until the reply came, Android was asked for
 * something, or nothing runs any more (at most 10 s); later replies print when they come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    /**
     * Bound to the process's real standard output with autoflush, so JSON lines still reach stdout
     * after main points System.out at stderr, and each line is flushed as soon as it is printed.
     */
    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;
    /**
     * Its root is the folder that !folder sets; !result turns paths under it into Uris.
     */
    private FolderDocumentsProvider documents;
    private AxialNotificationListener listener;
    /**
     * Set by !listener. Until then notifications are only added to the active list, and the
     * listener gets no posted or removed callback.
     */
    private boolean connected;
    private Sensor gravity;
    /**
     * The last permission request that settle printed. !permission answers with its names, and
     * settle compares against it so each request is printed once.
     */
    private ShadowActivity.PermissionsRequest request;

    public static void main(String[] args) {
        // stdout carries only the JSON lines; the run writes anything else to stderr.
        System.setOut(System.err);
        // Running through JUnitCore lets the Robolectric runner and the annotations above build
        // the Android environment before run starts.
        org.junit.runner.Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when run completed without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        documents = FolderDocumentsProvider.register();
        // A gravity sensor is registered so the activity can find one and !sensor has a sensor to
        // send events for.
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(gravity);
        // The network provider is enabled so that !location, which simulates a network fix,
        // reaches location listeners.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Android keeps an install source for every installed package; this one was sideloaded.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        // A fresh device has not granted usage access; "!usage access" grants it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The notification listener service is created now but is only connected by !listener.
        listener = Robolectric.buildService(AxialNotificationListener.class).create().get();
        // Only create runs here. The listener below is set before start, so the messages Java
        // sends from start onwards are printed.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
        activity = controller.get();
        activity.messenger.listener = (channel, method, arguments) -> print(method != null
                ? json("call", channel + " " + method, "arguments", arguments) : json("event", channel, "value", arguments));
        // The remaining lifecycle steps of a visible, focused Home screen.
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        // Prints whatever start-up produced before the first input line is read.
        settle(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            try {
                if (line.startsWith("!")) {
                    android(line.substring(1));
                    // A device action has no reply to wait for, so settle only stops on an Android
                    // request or on quiet.
                    settle(null);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    call(line.split("\\s+", 3));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                print(json("android", line, "error", String.valueOf(e)));
            }
        }
        // After end of input, work still running gets one more chance to print its replies.
        settle(null);
    }

    /** A call from the UI; waits for its reply while anything still runs. */
    private void call(String[] parts) throws Exception {
        // Accepts listen C and cancel C as well as C listen and C cancel; for example listen C
        // becomes C listen.
        if ((parts[0].equals("listen") || parts[0].equals("cancel")) && parts.length > 1) {
            parts = new String[]{parts[1], parts[0]};
        }
        // A line with only a channel name sends the empty method name.
        String method = parts.length > 1 ? parts[1] : "";
        String name = parts[0] + " " + method;
        // A one-element array, because the anonymous callback below cannot assign a local
        // variable.
        boolean[] replied = {false};
        ProgressCallback reply = new ProgressCallback() {
            public void success(Object result) {
                replied[0] = true;
                print(json("reply", name, "success", result));
            }

            public void error(String code, String message, Object details) {
                replied[0] = true;
                print(json("reply", name, "error", code, "message", message, "details", details));
            }

            public void notImplemented() {
                replied[0] = true;
                print(json("reply", name, "notImplemented", true));
            }
        };
        // Unknown channel names, and event channel methods other than listen and cancel, fall
        // through to notImplemented.
        Object channel = activity.messenger.channels.get(parts[0]);
        // Event channels are not dispatched: the console opens or closes the stream itself and
        // replies null.
        if (channel instanceof EventChannel && method.equals("listen")) {
            ((EventChannel) channel).listen();
            reply.success(null);
        } else if (channel instanceof EventChannel && method.equals("cancel")) {
            ((EventChannel) channel).cancel();
            reply.success(null);
        } else if (channel instanceof HostChannel) {
            try {
                ((HostChannel) channel).dispatch(method, parts.length > 2 ? java(new JSONTokener(parts[2]).nextValue()) : null, reply);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.error("error", String.valueOf(e), null);
            }
        } else {
            reply.notImplemented();
        }
        // Waits for this call's reply, but returns early when the call made Android start an
        // activity or ask for a permission.
        settle(() -> replied[0]);
    }

    /** What Android and the device do, through the Robolectric shadows. */
    private void android(String line) throws Exception {
        List<String> a = new ArrayList<>();
        // A token is either a quoted run, with its quotes removed, or a run of non-space
        // characters. For example, notify p 7 "Hi there" x gives notify, p, 7, Hi there and x.
        for (Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); m.find(); ) {
            a.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String command = a.get(0);
        String arg = a.size() > 1 ? a.get(1) : "";
        if (command.equals("home")) {
            controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        } else if (command.equals("result")) {
            // The fourth token becomes the result data: text containing :// is parsed as a Uri,
            // and anything else goes to the documents provider. The grant flags match a picker
            // that hands over lasting access.
            Intent data = a.size() < 4 ? null : new Intent().setData(a.get(3).contains("://") ? Uri.parse(a.get(3)) : documents.uri(a.get(3)))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The second token is the request code; ok gives RESULT_OK and any other word
            // RESULT_CANCELED.
            shadowOf(activity).internalCallDispatchActivityResult(null, Integer.parseInt(arg),
                    a.get(2).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (command.equals("permission")) {
            // Answered as the permission dialog answers: through its activity result.
            String[] names = request != null && request.requestCode == Integer.parseInt(arg) ? request.requestedPermissions : new String[0];
            // A fresh int array is all 0, which is PERMISSION_GRANTED, so only a denial needs
            // filling.
            int[] results = new int[names.length];
            if (a.get(2).equals("granted")) {
                shadowOf(app).grantPermissions(names);
            } else {
                shadowOf(app).denyPermissions(names);
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // This who prefix is the one that Activity routes to onRequestPermissionsResult.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", Integer.parseInt(arg), Activity.RESULT_OK,
                    new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        } else if (command.equals("broadcast")) {
            // The four short names map to their actions; any other word is taken as the action
            // itself.
            Intent intent = new Intent(Map.of("battery", Intent.ACTION_BATTERY_CHANGED, "screen_on", Intent.ACTION_SCREEN_ON,
                    "screen_off", Intent.ACTION_SCREEN_OFF, "user_present", Intent.ACTION_USER_PRESENT).getOrDefault(arg, arg));
            for (String extra : a.subList(2, a.size())) {
                String[] kv = extra.split("=", 2);
                // Values are typed by their text: level=80 gives the int 80, plugged=true a
                // boolean, anything else a String. A token without = fails the line.
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else if (kv[1].matches("true|false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The battery action is sticky, so a receiver registered later still gets the last
                // value.
                app.sendStickyBroadcast(intent);
            } else {
                app.sendBroadcast(intent);
            }
        } else if (command.equals("screen")) {
            KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
            // Only off makes the device non-interactive. The keyguard locks on off, stays as it
            // was on on, and opens on unlock, which also sends USER_PRESENT.
            shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(!arg.equals("off"));
            shadowOf(keyguard).setKeyguardLocked(arg.equals("off") || arg.equals("on") && keyguard.isKeyguardLocked());
            app.sendBroadcast(new Intent(arg.equals("off") ? Intent.ACTION_SCREEN_OFF : arg.equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_USER_PRESENT));
        } else if (command.equals("bluetooth")) {
            boolean on = arg.equals("on");
            // The adapter state changes before the broadcast, whose previous state is always the
            // opposite one.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
        } else if (command.equals("installer")) {
            // The same package is set as both the initiating and the installing package.
            shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), arg, arg);
        } else if (command.equals("trim")) {
            // The level goes to both the activity and the application.
            activity.onTrimMemory(Integer.parseInt(arg));
            app.onTrimMemory(Integer.parseInt(arg));
        } else if (command.equals("pause")) {
            controller.pause();
        } else if (command.equals("resume")) {
            controller.resume();
        } else if (command.equals("stop")) {
            controller.stop();
        } else if (command.equals("start")) {
            // restart is used because a stopped activity passes through onRestart before onStart.
            controller.restart();
        } else if (command.equals("destroy")) {
            controller.destroy();
        } else if (command.equals("app")) {
            ActivityInfo info = new ActivityInfo();
            info.packageName = arg;
            // A class name starting with a dot is relative: !app p .Main L names p.Main.
            info.name = a.get(2).startsWith(".") ? arg + a.get(2) : a.get(2);
            info.nonLocalizedLabel = a.get(3);
            info.exported = true;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = arg;
            info.applicationInfo.nonLocalizedLabel = a.get(3);
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            ComponentName component = new ComponentName(arg, info.name);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // Each package gets its own opaque colour from its name's hash, with the top byte
            // forced to full alpha.
            icon.eraseColor(0xff000000 | arg.hashCode());
            ShadowPackageManager packages = shadowOf(app.getPackageManager());
            packages.addOrUpdateActivity(info);
            packages.addIntentFilterForActivity(component, filter);
            // The icon is set for both the application and the activity, so both icon lookups find
            // it.
            packages.setApplicationIcon(arg, new BitmapDrawable(app.getResources(), icon));
            packages.addActivityIcon(component, new BitmapDrawable(app.getResources(), icon));
            // The PACKAGE_ADDED broadcast tells the app about the install, as a device would.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", arg, null)));
        } else if (command.equals("listener")) {
            shadowOf(app.getSystemService(NotificationManager.class))
                    .setNotificationListenerAccessGranted(new ComponentName(app, AxialNotificationListener.class), true);
            connected = true;
            listener.onListenerConnected();
        } else if (command.equals("notify")) {
            Notification notification = new Notification.Builder(app, "default").setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(a.get(3)).setContentText(a.size() > 4 ? a.get(4) : null).build();
            // The key the shadow makes is printed so that a later !unnotify can name it.
            String key = shadowOf(listener).addActiveNotification(arg, Integer.parseInt(a.get(2)), notification);
            print(json("android", "notification", "key", key));
            if (connected) {
                // The posted callback gets the entry just added to the active list.
                listener.onNotificationPosted(listener.getActiveNotifications(new String[]{key})[0]);
            }
        } else if (command.equals("unnotify")) {
            // Read before the cancel, which takes it out of the active list.
            android.service.notification.StatusBarNotification notification = listener.getActiveNotifications(new String[]{arg})[0];
            listener.cancelNotification(arg);
            if (connected) {
                listener.onNotificationRemoved(notification);
            }
        } else if (command.equals("usage") && arg.equals("access")) {
            // MODE_ALLOWED is the only mode the usage query counts as granted.
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        } else if (command.equals("usage")) {
            // TIME is in wall-clock milliseconds, the same scale as the default.
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(arg,
                    a.size() > 2 ? Long.parseLong(a.get(2)) : System.currentTimeMillis(), android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED);
        } else if (command.equals("location")) {
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(arg));
            location.setLongitude(Double.parseDouble(a.get(2)));
            // Stamped with the current wall time and elapsed realtime.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        } else if (command.equals("sensor")) {
            // X, Y and Z are the three values of one gravity event.
            shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gravity).setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{
                            Float.parseFloat(arg), Float.parseFloat(a.get(2)), Float.parseFloat(a.get(3))}).build());
        } else if (command.equals("key")) {
            // ACTION_DOWN and ACTION_UP are 0 and 1, so the loop sends both in order unless a
            // third token keeps just one: !key 4 up sends only the up event.
            for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
                if (a.size() < 3 || a.get(2).equals(action == KeyEvent.ACTION_DOWN ? "down" : "up")) {
                    activity.dispatchKeyEvent(new KeyEvent(action, Integer.parseInt(arg)));
                }
            }
        } else if (command.equals("motion")) {
            // A hover move from a mouse source, at the given coordinates.
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE,
                    Float.parseFloat(arg), Float.parseFloat(a.get(2)), 0);
            event.setSource(android.view.InputDevice.SOURCE_MOUSE);
            activity.dispatchGenericMotionEvent(event);
        } else if (command.equals("folder")) {
            // Made canonical, so relative paths and .. parts are resolved once, here.
            documents.root = new File(arg).getCanonicalFile();
        } else if (command.equals("wait")) {
            // Advances the main looper's clock by MS and runs what falls due, without waiting in
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
        } else {
            throw new IllegalArgumentException("unknown command");
        }
    }

    /**
     * Runs the main looper until done, until Android was asked to start an activity or for a
     * permission, or until no task is due and no other thread runs for a while; at most 10 s.
     */
    private void settle(BooleanSupplier done) throws InterruptedException {
        // quiet counts passes in a row with nothing running. Twenty of them, about 100 ms of
        // sleeps, end the wait, and 10 s of real time end it in any case.
        for (long end = System.nanoTime() + 10_000_000_000L, quiet = 0; System.nanoTime() < end && quiet < 20; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean asked = false;
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            // Collects all activities started for a result since the last pass; they are used only
            // to find request codes below.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                forResult.add(started);
            }
            // Robolectric also records the permission dialog; it is told as requestPermissions below.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    Integer code = null;
                    for (ShadowActivity.IntentForResult candidate : forResult) {
                        // A plain startActivity is recorded with a negative request code, so only
                        // codes of 0 and up mark a start for a result; the last matching entry
                        // wins.
                        code = candidate.intent.filterEquals(started) && candidate.requestCode >= 0 ? Integer.valueOf(candidate.requestCode) : code;
                    }
                    print(code == null ? json("android", "startActivity", "intent", started.toUri(0))
                            : json("android", "startActivityForResult", "requestCode", code, "intent", started.toUri(0)));
                    // Any start ends the wait, because its answer must come from a later ! line.
                    asked = true;
                }
            }
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so the same request is printed only once across passes.
            if (last != null && last != request) {
                request = last;
                asked = true;
                print(json("android", "requestPermissions", "requestCode", last.requestCode, "permissions", last.requestedPermissions));
            }
            // The done check follows the looper run, so a reply posted to the main thread is seen
            // in the same pass.
            if (asked || done != null && done.getAsBoolean()) {
                return;
            }
            // Any sign of work starts the quiet count again.
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    /** Whether the main looper has a task due or another thread of the run is running. */
    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only non-daemon threads outside the system group count. Threads from
            // Executors.newSingleThreadExecutor are non-daemon, so their work keeps the wait
            // going.
            if (thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE && !thread.isDaemon()
                    && thread.getThreadGroup() != null && !thread.getThreadGroup().getName().equals("system")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized because replies and sends can be printed from other threads, and lines must not
     * interleave.
     */
    private synchronized void print(JSONObject line) {
        out.println(line);
    }

    private static JSONObject json(Object... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        // Arguments alternate key and value, for example json("reply", name, "success", result).
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return (JSONObject) wire(map);
    }

    /** A Java value as JSON, byte arrays as base64. */
    private static Object wire(Object value) {
        try {
            if (value instanceof byte[]) {
                // NO_WRAP keeps the base64 text free of line breaks, so the output stays one line
                // per object.
                return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
            } else if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), wire(entry.getValue()));
                }
                return object;
            } else if (value instanceof Collection || value instanceof Object[]) {
                JSONArray array = new JSONArray();
                for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                    array.put(wire(item));
                }
                return array;
            }
            Object wrapped = JSONObject.wrap(value);
            // null becomes JSONObject.NULL so the key still appears; a value that wrap cannot
            // handle falls back to its string form.
            return value == null ? JSONObject.NULL : wrapped != null ? wrapped : String.valueOf(value);
        } catch (Exception e) {
            // A value that cannot be written still prints as its string rather than failing the
            // line.
            return String.valueOf(value);
        }
    }

    /** JSON arguments as the Flutter codec gives them: Map, List, Integer/Long, Double, String, Boolean, null. */
    private static Object java(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            // The cast turns keys(), an Iterator, into an Iterable that the for-each loop uses
            // once.
            for (String key : (Iterable<String>) ((JSONObject) value)::keys) {
                map.put(key, java(((JSONObject) value).get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(java(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSON null arrives as null, as the codec would give it.
        return value == JSONObject.NULL ? null : value;
    }
}
