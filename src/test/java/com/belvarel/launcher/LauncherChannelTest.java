/*
 * Exercises the launcher channel end to end through an activity run under Robolectric: method
 * calls with their results and error codes, pushes from the host, and the activity lifecycle.
 * Helpers build argument maps, home intents and installed test apps. Calls go through the base
 * class's call and send, and pushes are read back with pushes. Several tests depend on the ready
 * call, because home events and battery and status changes are held or dropped until it arrives.
 * The lifecycle steps driven through controller decide which listeners are registered, and destroy
 * must answer any pending request and clear every channel handler.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowInsets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import unnamed.EventChannel;
import unnamed.HostChannel;

/** The launcher channel, the home events, the status pushes and the teardown. */
public class LauncherChannelTest extends ChannelTestBase {
    private static final String CH = "axial/launcher";

    /**
     * Takes keys and values in turn, so args("a", 1) is {a=1}; an odd count runs off the end of
     * the array.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Intent home(int flags) {
        // The flags let a test tell a fresh home press from a return brought to the front.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(flags);
    }

    /**
     * Registers the package, its main activity and a MAIN/LAUNCHER filter so the app shows up in
     * launcher queries; enabled and exported are parameters so tests can check that apps lacking
     * them are left out.
     */
    private void install(String pkg, String label, boolean enabled, boolean exported) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        info.enabled = enabled;
        info.exported = exported;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info.applicationInfo;
        pm.installPackage(packageInfo);
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, info.name), filter);
    }

    @Test
    public void homeLaunchIsHeldUntilReadyThenEachHomeIsSentOnce() {
        assertEquals(0, pushes("homePressed").size());
        // The home launch is held until ready, and a second ready pushes nothing more.
        call(CH, "ready", null);
        call(CH, "ready", null);
        assertEquals(1, pushes("homePressed").size());
        // With focus, a plain home intent counts as a press, while one flagged BROUGHT_TO_FRONT is
        // sent as homeReturned and adds no press.
        controller.windowFocusChanged(true);
        controller.newIntent(home(0));
        assertEquals(2, pushes("homePressed").size());
        controller.newIntent(home(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertEquals(1, pushes("homeReturned").size());
        assertEquals(2, pushes("homePressed").size());
    }

    @Test
    public void homeWithoutFocusBeforeReadyIsHeldAsReturned() {
        // Without focus and before ready, the event is held and comes out on ready as homeReturned
        // rather than homePressed.
        controller.newIntent(home(0));
        assertEquals(0, pushes("homeReturned").size());
        call(CH, "ready", null);
        assertEquals(1, pushes("homeReturned").size());
        assertEquals(0, pushes("homePressed").size());
    }

    @Test
    public void appsAreListedByLabelWithIconsAndShortcuts() {
        install("com.zeta", "Zeta", true, true);
        install("com.alpha", "alpha", true, true);
        install("com.off", "Off", false, true);
        install("com.hidden", "Hidden", true, false);
        List<?> apps = (List<?>) call(CH, "getApps", null).value;
        // The disabled app and the unexported app are left out.
        assertEquals(2, apps.size());
        Map<?, ?> first = (Map<?, ?>) apps.get(0);
        // alpha comes before Zeta although plain string order would put capital Z first, so the
        // sort ignores case; the id is package/class.
        assertEquals(Arrays.asList("com.alpha/com.alpha.Main", "com.alpha", "alpha"),
                Arrays.asList(first.get("id"), first.get("packageName"), first.get("label")));
        assertEquals("Zeta", ((Map<?, ?>) apps.get(1)).get("label"));

        byte[] png = (byte[]) call(CH, "getAppIcon", args("component", first.get("id"))).value;
        // The first four bytes are the PNG signature, so the icon comes back encoded as PNG; an
        // unknown component fails with the code launcher.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals("launcher", call(CH, "getAppIcon", args("component", "com.gone/.Main")).code);

        String pkg = activity.getPackageName();
        // Without shortcut host permission the list is empty rather than an error.
        assertEquals(Collections.emptyList(), call(CH, "getAppShortcuts", args("package", pkg)).value);
        LauncherApps launcherApps = activity.getSystemService(LauncherApps.class);
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(activity, "compose")
                .setShortLabel("Compose").setLongLabel("Compose a message").build());
        // Each shortcut becomes a map of its id, short label and long label.
        assertEquals(Collections.singletonList(args("id", "compose", "label", "Compose", "longLabel", "Compose a message")),
                call(CH, "getAppShortcuts", args("package", pkg)).value);
    }

    @Test
    public void launchStartsTheComponentWithScaleUpBounds() {
        // A launch without a component is an error.
        assertEquals("launcher", call(CH, "launch", args()).code);
        // A 320 x 470 root: the left edge is kept inside the view and the width at least 1 pixel.
        Map<String, Object> origin = args("left", 0.9995, "top", 0.5, "right", 0.9999, "bottom", 1);
        assertNull(call(CH, "launch", args("component", "com.alpha/.Main", "origin", origin)).code);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.alpha", "com.alpha.Main"), started.intent.getComponent());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.ACTION_MAIN, started.intent.getAction());
        // The exact flag set is asserted, so adding a flag to the launch intent breaks this check.
        assertEquals(0x10200000, started.intent.getFlags());
        Bundle options = started.options;
        // Left 0.9995 of 320 is 319.84, expected as 319; the right edge at 319.97 is under a pixel
        // away, so the width becomes 1; top 0.5 of 470 is 235, and bottom 1 leaves a height of
        // 235.
        assertEquals(Arrays.asList(319, 235, 1, 235), Arrays.asList(options.getInt("android:activity.animStartX"),
                options.getInt("android:activity.animStartY"), options.getInt("android:activity.animWidth"),
                options.getInt("android:activity.animHeight")));
        // An empty range starts the app without an animation.
        call(CH, "launch", args("component", "com.alpha/.Main", "origin", args("left", 0.5, "top", 0, "right", 0.5, "bottom", 1)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult().options);
    }

    @Test
    public void preferencesAreSavedAndReadBack() {
        // Preferences are stored as the JSON string given and returned unchanged.
        call(CH, "savePreferences", args("json", "{\"a\":1}"));
        assertEquals("{\"a\":1}", call(CH, "getPreferences", null).value);
    }

    @Test
    public void batteryUsesLevelAndScaleOrCapacityAndPushesChanges() {
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // Before any broadcast, the capacity property of 57 answers, and charging is false.
        assertEquals(args("percent", 57, "charging", false), call(CH, "getBattery", null).value);
        call(CH, "ready", null);
        // After ready, a battery broadcast is pushed once: 37 on a scale of 50 is 74 percent, and
        // status 2 is BatteryManager's charging status. The same values then answer getBattery.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 37).putExtra("scale", 50).putExtra("status", 2));
        Map<String, Object> expected = args("percent", 74, "charging", true);
        assertEquals(Collections.singletonList(expected), pushes("batteryChanged"));
        assertEquals(expected, call(CH, "getBattery", null).value);
    }

    @Test
    public void bluetoothAccessIsAskedWithRequest4207AndGrantedOnce() {
        Map<?, ?> status = (Map<?, ?>) call(CH, "getSystemStatus", null).value;
        // The status map has nine entries, so adding a field means changing this count.
        assertEquals(9, status.size());
        assertEquals(false, status.get("bluetoothGranted"));
        // send leaves the reply open, and the permission is requested with request code 4207.
        Reply reply = send(CH, "requestBluetoothAccess", null);
        assertEquals(4207, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second request while the first is still open fails at once with permission_pending.
        assertEquals("permission_pending", call(CH, "requestBluetoothAccess", null).code);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // The granted result completes the first reply with true, exactly once.
        activity.onRequestPermissionsResult(4207, new String[]{"android.permission.BLUETOOTH_CONNECT"}, new int[]{0});
        assertEquals(true, reply.value);
        assertEquals(1, reply.count);
        assertEquals(true, ((Map<?, ?>) call(CH, "getSystemStatus", null).value).get("bluetoothGranted"));
    }

    @Test
    public void connectivityAndBluetoothChangesPushTheStatusWhileActive() {
        // The activity registers the network callback during start-up, and the test calls it
        // directly.
        ConnectivityManager.NetworkCallback callback = shadowOf(activity.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().iterator().next();
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), wifi);
        // Before ready, the change is not pushed.
        assertEquals(0, pushes("systemStatusChanged").size());
        call(CH, "ready", null);
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), wifi);
        List<Object> status = pushes("systemStatusChanged");
        assertEquals(true, ((Map<?, ?>) status.get(0)).get("wifiConnected"));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // With the permission granted and the adapter on, each ACL broadcast pushes a status whose
        // bluetoothConnected follows the latest event.
        activity.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        assertEquals(true, ((Map<?, ?>) pushes("systemStatusChanged").get(1)).get("bluetoothConnected"));
        activity.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        assertEquals(false, ((Map<?, ?>) pushes("systemStatusChanged").get(2)).get("bluetoothConnected"));
        activity.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        assertEquals(true, ((Map<?, ?>) pushes("systemStatusChanged").get(3)).get("bluetoothConnected"));
        // After a full stop and restart, the connected flag reads false again rather than the last
        // pushed value.
        controller.pause().stop().restart().start().resume();
        assertEquals(false, ((Map<?, ?>) call(CH, "getSystemStatus", null).value).get("bluetoothConnected"));
    }

    @Test
    public void aNewSignalLevelPushesTheStatusOnce() {
        // Telephony is switched on and the activity cycled so that the signal listener is set up
        // on the next start.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        controller.pause().stop().restart().start().resume();
        call(CH, "ready", null);
        SignalStrength strong = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build())).build();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(strong);
        // The same strength twice pushes only once because the level is unchanged, and an LTE RSRP
        // of -80 comes out as level 4.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(strong);
        List<Object> status = pushes("systemStatusChanged");
        assertEquals(1, status.size());
        assertEquals(4, ((Map<?, ?>) status.get(0)).get("cellularSignalLevel"));
    }

    @Test
    public void systemActions() {
        call(CH, "setSystemStatusBar", args("visible", true));
        int statusBars = WindowInsets.Type.statusBars();
        assertEquals(0, activity.getWindow().getInsetsController().getRequestedVisibleTypes() & statusBars);
        call(CH, "setSystemStatusBar", args("visible", false));
        assertEquals(statusBars, activity.getWindow().getInsetsController().getRequestedVisibleTypes() & statusBars);
        // A missing visible argument fails with the code launcher.
        assertEquals("launcher", call(CH, "setSystemStatusBar", args()).code);

        assertEquals(true, call(CH, "isDefaultHome", null).value);
        call(CH, "openAppInfo", args("package", "com.alpha"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        // App info opens the application details settings with a package: Uri.
        assertEquals("package:com.alpha", started.getDataString());
        call(CH, "requestDefaultHome", null);
        // requestDefaultHome opens the home settings screen.
        assertEquals("android.settings.HOME_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void destroyAnswersThePendingRequestAndDetachesEveryHandler() {
        Reply pending = send(CH, "requestBluetoothAccess", null);
        // Destroy answers the open request with activity_destroyed, exactly once.
        controller.pause().stop().destroy();
        assertEquals("activity_destroyed", pending.code);
        assertEquals(1, pending.count);
        // After destroy the channel no longer handles methods.
        assertTrue(call(CH, "getBattery", null).notImplemented);
        for (Object channel : activity.messenger.channels.values()) {
            Object handler = channel instanceof HostChannel ? ((HostChannel) channel).handler : ((EventChannel) channel).handler;
            // The channel name is the assertion message, so a failure names the channel that kept
            // its handler.
            assertNull(channel instanceof HostChannel ? ((HostChannel) channel).name : ((EventChannel) channel).name, handler);
        }
    }
}
