package com.belvarel.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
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
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.view.InputDevice;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import unnamed.BinaryMessenger;
import unnamed.EventChannel;
import unnamed.HostChannel;
import unnamed.ProgressCallback;

/**
 * Console start of the launcher (test scope): MainActivity runs under Robolectric, started with a
 * HOME intent, and this console plays the Flutter UI's part on stdin/stdout. Run it with
 * {@code mvn -q -B test-compile exec:java < session.txt} (or type lines). One line, one step:
 * <pre>
 * CHANNEL METHOD [JSON]   call a method on a channel, e.g. axial/launcher getApps {"icons":false}
 * CHANNEL listen|cancel   start or end an event channel's stream (also: listen CHANNEL, cancel CHANNEL)
 * !home                   a HOME intent (onNewIntent)
 * !result CODE ok|cancel [URI|PATH]  an activity result; a PATH below the documents folder becomes
 *                         a tree Uri for a folder, else a document Uri (content://com.belvarel.launcher.documents/...)
 * !permission CODE granted|denied  answers the last permission request (grants it when granted)
 * !broadcast ACTION [KEY=VALUE...]  e.g. battery level=40 scale=100 status=2 plugged=1; short
 *                         names battery, screen_on, screen_off, user_present; ints and true/false are typed
 * !screen off|on|unlock   power and keyguard state plus SCREEN_OFF, SCREEN_ON or USER_PRESENT
 * !bluetooth on|off       adapter state plus ACTION_STATE_CHANGED
 * !trim LEVEL             onTrimMemory
 * !pause !resume !stop !start !destroy   the activity lifecycle (!start after !stop restarts)
 * !app PACKAGE ACTIVITY LABEL    install a launchable app (MAIN/LAUNCHER, with an icon)
 * !listener               grant notification listener access and connect the listener
 * !notify PACKAGE ID TITLE TEXT  post a notification to the listener (quote words with spaces)
 * !unnotify KEY           remove it
 * !usage PACKAGE [TIME]   add an ACTIVITY_RESUMED usage event (TIME in ms, default now); !usage access grants usage access
 * !location LAT LON       a location fix of the network provider
 * !sensor X Y Z           a gravity sensor reading
 * !key CODE [down|up]     a key event (both when no action is given)
 * !motion X Y             a mouse hover motion event
 * !folder PATH            the documents provider's root folder (default: the current directory)
 * !wait MS                advance the clock, running what falls due
 * </pre>
 * Output is one JSON object a line: {"reply":"CHANNEL METHOD","success":VALUE} or ..."error":CODE,"message":MSG
 * or ..."notImplemented":true; {"call":"CHANNEL METHOD","arguments":ARGS} and {"event":"CHANNEL","value":VALUE}
 * for what the Java side sends; {"android":WHAT,...} for what it asks of Android (startActivity,
 * startActivityForResult with requestCode, requestPermissions, a posted notification's key) and
 * for a failed ! line. Byte arrays are base64 strings. After each line the console runs the main
 * looper until the reply came or nothing is left to run; later replies are printed when they come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final AtomicInteger printed = new AtomicInteger();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;
    private FolderDocumentsProvider documents;
    private AxialNotificationListener listener;
    private Sensor gravity;
    private ShadowActivity.PermissionsRequest lastRequest;

    public static void main(String[] args) {
        // Only the JSON lines go to stdout; anything else printed goes to stderr.
        System.setOut(System.err);
        org.junit.runner.Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        documents = FolderDocumentsProvider.register();
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(gravity);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
        activity = controller.get();
        activity.messenger.listener = (channel, method, arguments) -> print(method != null
                ? json("call", channel + " " + method, "arguments", arguments) : json("event", channel, "value", arguments));
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        settle(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                if (line.startsWith("!")) {
                    android(line.substring(1));
                    settle(null);
                } else {
                    call(line);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                print(json("android", line, "error", String.valueOf(e)));
                settle(null);
            }
        }
        settle(null);
    }

    /** Sends one call from the UI and waits for its reply while there is work left. */
    private void call(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        if ((parts[0].equals("listen") || parts[0].equals("cancel")) && parts.length > 1) {
            parts = new String[]{parts[1], parts[0]};
        }
        String name = parts[0] + " " + (parts.length > 1 ? parts[1] : "");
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
        Object channel = activity.messenger.channels.get(parts[0]);
        if (channel instanceof EventChannel && parts.length > 1) {
            if (parts[1].equals("listen")) {
                ((EventChannel) channel).listen();
            } else {
                ((EventChannel) channel).cancel();
            }
            reply.success(null);
        } else if (channel instanceof HostChannel && parts.length > 1) {
            try {
                ((HostChannel) channel).dispatch(parts[1], parts.length > 2 ? java(new JSONTokener(parts[2]).nextValue()) : null, reply);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.error("error", String.valueOf(e), null);
            }
        } else {
            reply.notImplemented();
        }
        settle(() -> replied[0]);
    }

    /** What Android and the device do, through the Robolectric shadows. */
    private void android(String line) throws Exception {
        List<String> a = new ArrayList<>();
        for (Matcher m = WORD.matcher(line); m.find(); ) {
            a.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        switch (a.get(0)) {
            case "home":
                controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                break;
            case "result": {
                Intent data = null;
                if (a.size() > 3) {
                    Uri uri = a.get(3).contains("://") ? Uri.parse(a.get(3)) : documents.uri(a.get(3));
                    data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                }
                shadowOf(activity).internalCallDispatchActivityResult(null, Integer.parseInt(a.get(1)),
                        a.get(2).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            }
            case "permission": {
                // Answered as the permission dialog answers: its activity result, which also ends
                // the activity's open request.
                int code = Integer.parseInt(a.get(1));
                String[] permissions = lastRequest != null && lastRequest.requestCode == code
                        ? lastRequest.requestedPermissions : a.subList(3, a.size()).toArray(new String[0]);
                int[] results = new int[permissions.length];
                if (a.get(2).equals("granted")) {
                    shadowOf(app).grantPermissions(permissions);
                } else {
                    shadowOf(app).denyPermissions(permissions);
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "broadcast": {
                Map<String, String> names = Map.of("battery", Intent.ACTION_BATTERY_CHANGED, "screen_on", Intent.ACTION_SCREEN_ON,
                        "screen_off", Intent.ACTION_SCREEN_OFF, "user_present", Intent.ACTION_USER_PRESENT);
                Intent intent = new Intent(names.getOrDefault(a.get(1), a.get(1)));
                for (String extra : a.subList(2, a.size())) {
                    String[] kv = extra.split("=", 2);
                    if (kv[1].matches("-?\\d+")) {
                        intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    } else if (kv[1].equals("true") || kv[1].equals("false")) {
                        intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    app.sendStickyBroadcast(intent);
                } else {
                    app.sendBroadcast(intent);
                }
                break;
            }
            case "screen": {
                boolean on = !a.get(1).equals("off");
                shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
                shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(a.get(1).equals("off")
                        || a.get(1).equals("on") && app.getSystemService(KeyguardManager.class).isKeyguardLocked());
                app.sendBroadcast(new Intent(a.get(1).equals("unlock") ? Intent.ACTION_USER_PRESENT : on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
                break;
            }
            case "bluetooth": {
                boolean on = a.get(1).equals("on");
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
                break;
            }
            case "trim":
                activity.onTrimMemory(Integer.parseInt(a.get(1)));
                app.onTrimMemory(Integer.parseInt(a.get(1)));
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "stop":
                controller.stop();
                break;
            case "start":
                controller.restart();
                break;
            case "destroy":
                controller.destroy();
                break;
            case "app": {
                ActivityInfo info = new ActivityInfo();
                info.packageName = a.get(1);
                info.name = a.get(2).startsWith(".") ? a.get(1) + a.get(2) : a.get(2);
                info.nonLocalizedLabel = a.get(3);
                info.exported = true;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = a.get(1);
                info.applicationInfo.nonLocalizedLabel = a.get(3);
                info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
                ComponentName component = new ComponentName(a.get(1), info.name);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xff000000 | a.get(1).hashCode());
                ShadowPackageManager packages = shadowOf(app.getPackageManager());
                packages.addOrUpdateActivity(info);
                packages.addIntentFilterForActivity(component, filter);
                packages.setApplicationIcon(a.get(1), new BitmapDrawable(app.getResources(), bitmap));
                packages.addActivityIcon(component, new BitmapDrawable(app.getResources(), bitmap));
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", a.get(1), null)));
                break;
            }
            case "listener": {
                ComponentName component = new ComponentName(app, AxialNotificationListener.class);
                shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(component, true);
                if (listener == null) {
                    listener = Robolectric.buildService(AxialNotificationListener.class).create().get();
                }
                listener.onListenerConnected();
                break;
            }
            case "notify": {
                Notification notification = new Notification.Builder(app, "default").setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(a.get(3)).setContentText(a.size() > 4 ? a.get(4) : null).build();
                String key = shadowOf(listener).addActiveNotification(a.get(1), Integer.parseInt(a.get(2)), notification);
                print(json("android", "notification", "key", key));
                listener.onNotificationPosted(listener.getActiveNotifications(new String[]{key})[0]);
                break;
            }
            case "unnotify": {
                StatusBarNotification notification = listener.getActiveNotifications(new String[]{a.get(1)})[0];
                listener.cancelNotification(a.get(1));
                listener.onNotificationRemoved(notification);
                break;
            }
            case "usage":
                if (a.get(1).equals("access")) {
                    shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
                } else {
                    shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(a.get(1),
                            a.size() > 2 ? Long.parseLong(a.get(2)) : System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
                }
                break;
            case "location": {
                Location location = new Location(LocationManager.NETWORK_PROVIDER);
                location.setLatitude(Double.parseDouble(a.get(1)));
                location.setLongitude(Double.parseDouble(a.get(2)));
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
                break;
            }
            case "sensor":
                shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(gravity).setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{
                                Float.parseFloat(a.get(1)), Float.parseFloat(a.get(2)), Float.parseFloat(a.get(3))}).build());
                break;
            case "key": {
                int code = Integer.parseInt(a.get(1));
                if (a.size() < 3 || a.get(2).equals("down")) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                }
                if (a.size() < 3 || a.get(2).equals("up")) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                break;
            }
            case "motion": {
                MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
                pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
                MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                coords.x = Float.parseFloat(a.get(1));
                coords.y = Float.parseFloat(a.get(2));
                long now = SystemClock.uptimeMillis();
                activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1,
                        new MotionEvent.PointerProperties[]{pointer}, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0,
                        InputDevice.SOURCE_MOUSE, 0));
                break;
            }
            case "folder":
                documents.root = new File(a.get(1)).getCanonicalFile();
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a.get(1))));
                break;
            default:
                throw new IllegalArgumentException("unknown command");
        }
    }

    /**
     * Runs the main looper until done, until Android was asked to start an activity or for a
     * permission, or until no task is due and no other thread runs; at most 10 s.
     */
    private void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L, quiet = 0; System.nanoTime() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean asked = false;
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                forResult.add(started);
            }
            // Robolectric also records the permission dialog, which is reported as requestPermissions below.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    Integer code = null;
                    for (ShadowActivity.IntentForResult candidate : forResult) {
                        code = candidate.intent.filterEquals(started) ? Integer.valueOf(candidate.requestCode) : code;
                    }
                    print(json("android", code == null ? "startActivity" : "startActivityForResult", "requestCode", code, "intent", started.toUri(0)));
                    asked = true;
                }
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != lastRequest) {
                lastRequest = request;
                asked = true;
                print(json("android", "requestPermissions", "requestCode", request.requestCode, "permissions", request.requestedPermissions));
            }
            if (asked || done != null && done.getAsBoolean()) {
                return;
            }
            quiet = busy() ? 0 : quiet + 1;
            if (quiet > 20) {
                return;
            }
        }
    }

    /** Whether the main looper has a task due or another thread of the run is running. */
    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE && !thread.isDaemon()
                    && thread.getThreadGroup() != null && !thread.getThreadGroup().getName().equals("system")) {
                return true;
            }
        }
        return false;
    }

    private synchronized void print(JSONObject line) {
        out.println(line.toString());
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], wire(pairs[i + 1]));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** A Java value as JSON, byte arrays as base64. */
    private static Object wire(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), wire(entry.getValue()));
            }
            return object;
        } else if (value instanceof Collection || value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : value instanceof Object[] ? List.of((Object[]) value) : (Collection<?>) value) {
                array.put(wire(item));
            }
            return array;
        } else if (value.getClass().isArray()) {
            return new JSONArray(value);
        }
        return value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray ? value : String.valueOf(value);
    }

    /** JSON arguments as the Flutter codec gives them: Map, List, Integer or Long, Double, String, Boolean, null. */
    private static Object java(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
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
        return value == JSONObject.NULL ? null : value;
    }
}
