/*
 * Routes platform-channel method calls to one of several host objects chosen by channelId, and
 * relays key-event replies. onMethodCall switches on channelId, casts target to the matching type
 * (backup picker, input logger, main activity, notification host, usage access handler, update
 * holder, wallpaper store, or location handler for any other id), then switches on the method name
 * held in call.value. Each branch either answers the ProgressCallback with success, error or
 * notImplemented, or hands it to an executor task or a pending field that answers it later. Most
 * branches wrap their work in a try and turn any exception into one fixed error code for that
 * channel. onMessageReply treats target as another ChannelMessageHandler whose own target is a
 * KeyEventResponder.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.InputDevice;

import com.belvarel.launcher.AxialNotificationListener;
import com.belvarel.launcher.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one channel: channelId picks the branch in onMethodCall and the type that
 * target is cast to, so the two must agree or the cast throws ClassCastException, which in most
 * branches happens outside the try and reaches the caller.
 */
public final class ChannelMessageHandler implements CallHandler, ReplyHandler {
    public final int channelId;
    public final Object target;

    public ChannelMessageHandler(int channelId, Object target) {
        this.channelId = channelId;
        this.target = target;
    }

    /**
     * Serves channel 7 with target as a ChannelHolder: getInstallInfo's result or openUpdatePage
     * answers the call, and any exception from either, or from reading the method name, becomes
     * the single error code updates_unavailable.
     */
    private final void handleUpdateCall(ChannelHolder call, ProgressCallback callback) {
        ChannelHolder holder = (ChannelHolder) this.target;
        // Dereferences call so a null call throws NullPointerException before any work; this sits
        // outside the try, so it reaches the caller instead of becoming a channel error.
        call.getClass();
        
        try {
            // A non-String value makes this cast throw inside the try, and a null name makes
            // equals throw, so both end as the updates_unavailable error.
            String method = (String) call.value;
            if (method.equals("getInstallInfo")) {
                callback.success(holder.getInstallInfo());
                return;
            }
            if (method.equals("openUpdatePage")) {
                holder.openUpdatePage();
                callback.success(null);
                return;
            }
            // Unknown method names get notImplemented rather than an error, so the caller can tell
            // an unsupported call from a failed one.
            callback.notImplemented();
            return;
        } catch (Exception e) {
            callback.error("updates_unavailable", "Update information is unavailable", null);
            return;
        }
    }

    /**
     * Serves channel 8: pick, load and remove are handled here, any other name is offered to the
     * carousel, and only when the carousel declines does the call get notImplemented.
     */
    private final void handleWallpaperCall(ChannelHolder call, ProgressCallback callback) {
        String method;
        WallpaperStore store = (WallpaperStore) this.target;
        // The carousel is read before the try, so a null store throws to the caller instead of
        // producing the wallpaper error.
        WallpaperCarousel carousel = store.carousel;
        call.getClass();
        try {
            method = (String) call.value;
            // Hash codes of "remove", "load" and "pick"
            int hashCode = method.hashCode();
            // A hash match alone does not select a branch; each branch also checks equals, and a
            // name whose hash matches but whose text differs falls past the chain to the carousel.
            if (hashCode != -934610812) {
                if (hashCode != 3327206) {
                    if (hashCode == 3440673 && method.equals("pick")) {
                        // A non-null pendingCallback means a picker is already open; only one pick
                        // may be in flight.
                        if (store.pendingCallback != null) {
                            callback.error("busy", "Image selection is already open", null);
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("image/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Stored before launching so the activity result, which arrives with
                        // request code WALLPAPER_PICKER_REQUEST, can complete this callback.
                        store.pendingCallback = callback;
                        try {
                            store.activity.startActivityForResult(intent, MainActivity.WALLPAPER_PICKER_REQUEST);
                            return;
                        } catch (Exception e) {
                            // Clears the pending slot when the picker cannot be launched so a
                            // later pick is not refused as busy, then rethrows so the outer catch
                            // sends the wallpaper error.
                            store.pendingCallback = null;
                            throw e;
                        }
                    }
                } else if (method.equals("load")) {
                    // The carousel's current path wins and the stored wallpaper file is only the
                    // fallback; when neither exists the reply is success(null).
                    String path = carousel.currentPath();
                    if (path == null) {
                        File file = store.getWallpaperFile();
                        path = file != null ? file.getAbsolutePath() : null;
                    }
                    callback.success(path);
                    return;
                }
            } else if (method.equals("remove")) {
                File file = store.getWallpaperFile();
                if (file != null) {
                    file.delete();
                }
                // The preference key is removed with apply, which writes asynchronously, so
                // success can be sent before the removal reaches storage.
                store.preferences.edit().remove("file").apply();
                callback.success(null);
                return;
            }
            // handleMethodCall returning true means the carousel took the call and answers the
            // callback itself; false leaves it to notImplemented below.
            if (carousel.handleMethodCall(call, callback)) {
                return;
            }
            callback.notImplemented();
            
        } catch (Exception e) {
            callback.error("wallpaper", "Wallpaper action unavailable", null);
            return;
        }
    }

    /**
     * Reports to the KeyEventResponder whether the event was handled: a null response, or one
     * whose "handled" value is missing or not a boolean, makes getBoolean fail or be skipped, so
     * onHandled receives false rather than the event going unreported.
     */
    @Override
    public void onMessageReply(Object response) {
        ChannelMessageHandler handler = (ChannelMessageHandler) this.target;
        boolean handled = false;
        if (response != null) {
            try {
                handled = ((JSONObject) response).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) handler.target).onHandled(handled);
    }

    /**
     * Each channel id has its own case; ids 7 and 8 delegate to the private helpers above, and ids
     * with no case, such as 2 and 3, fall to the location branch at the end.
     */
    @Override
    public void onMethodCall(ChannelHolder call, ProgressCallback callback) {
        String method;
        int channelId = this.channelId;

        switch (channelId) {
            case 0:
                BackupPicker picker = (BackupPicker) this.target;
                call.getClass();
                // The picker counts as busy while busy is set or a file is pending; in either
                // state every method, even the read-only previous, is refused with the busy error.
                if (!picker.busy && picker.pendingFile == null) {
                    try {
                        method = (String) call.value;
                        switch (method) {
                            case "previous":
                                // Returns null when no previous backup value has been stored,
                                // which the caller receives as a successful null reply.
                                String previous = picker.preferences.getString("backup_previous", null);
                                callback.success(previous);
                                return;
                            case "commit":
                                picker.commit(call, callback);
                                return;
                            case "import":
                                // Import and export share startFilePicker and differ only in the
                                // request code passed, so the activity result for each can be told
                                // apart.
                                picker.startFilePicker(call, callback, MainActivity.BACKUP_OPEN_REQUEST);
                                return;
                            case "export":
                                picker.startFilePicker(call, callback, MainActivity.BACKUP_SAVE_REQUEST);
                                return;
                        }
                        callback.notImplemented();
                    } catch (Exception e) {
                        // Clears the pending file and its label on failure so the busy check above
                        // does not block every later backup call.
                        picker.pendingFile = null;
                        picker.pendingLabel = null;
                        callback.error("backup", "Backup operation is unavailable.", null);
                    }
                } else {
                    callback.error("busy", "A backup operation is already running.", null);
                }
                return;

            case 1:
                // Unlike the other channels this branch has no try, so a non-String or null method
                // name throws to the caller instead of producing an error reply.
                InputEventLogger logger = (InputEventLogger) this.target;
                call.getClass();
                method = (String) call.value;
                // Hash codes of "metadata", "stop" and "start"
                int hashCode = method.hashCode();
                if (hashCode != -450004177) {
                    if (hashCode != 3540994) {
                        if (hashCode == 109757538 && method.equals("start")) {
                            // start resets startTime to the current elapsedRealtime and count to
                            // zero before setting running, then replies with metadata built from
                            // those fresh values.
                            logger.startTime = SystemClock.elapsedRealtime();
                            logger.count = 0;
                            logger.running = true;
                            callback.success(logger.metadata());
                            return;
                        }
                    } else if (method.equals("stop")) {
                        // stop only clears running; startTime and count keep their last values, so
                        // a later metadata call still sees the finished session's numbers.
                        logger.running = false;
                        callback.success(null);
                        return;
                    }
                } else if (method.equals("metadata")) {
                    callback.success(logger.metadata());
                    return;
                }
                callback.notImplemented();
                return;

            case 4:
                MainActivity mainActivity = (MainActivity) this.target;
                call.getClass();
                try {
                    switch ((String) call.value) {
                        case "ready":
                            // Marks the Flutter side active and replays at most one stored home
                            // event; homeState is cleared before the invoke so the event is sent
                            // once, and it is dropped if methodChannel is null at that moment.
                            mainActivity.active = true;
                            HomeEvent pendingEvent = mainActivity.homeState;
                            if (pendingEvent != null) {
                                mainActivity.homeState = null;
                                HostChannel channel = mainActivity.methodChannel;
                                if (channel != null) {
                                    channel.invoke(pendingEvent.key, null, null);
                                }
                            }
                            callback.success(null);
                            return;
                        case "getApps":
                            // These three calls hand the callback to tasks on the background
                            // executor, which must answer it; the shortcut and icon calls build
                            // the same task type and differ only in the last constructor argument.
                            mainActivity.backgroundExecutor.execute(new AppsTask(mainActivity, callback, 0));
                            return;
                        case "getAppShortcuts":
                            mainActivity.backgroundExecutor.execute(new AppCallTask(call, mainActivity, callback, 1));
                            return;
                        case "getAppIcon":
                            mainActivity.backgroundExecutor.execute(new AppCallTask(call, mainActivity, callback, 0));
                            return;
                        case "launch":
                            String component = (String) call.argument("component");
                            // A missing component becomes an empty string, which
                            // unflattenFromString cannot split and returns null for, so missing
                            // and malformed names both end as the launcher error.
                            ComponentName name = ComponentName.unflattenFromString(component != null ? component : "");
                            if (name == null) throw new IllegalArgumentException("Invalid application");
                            
                            Intent launchIntent = new Intent("android.intent.action.MAIN");
                            launchIntent.addCategory("android.intent.category.LAUNCHER");
                            launchIntent.setComponent(name);
                            launchIntent.setFlags(270532608);
                            // When no scale-up options can be built from the origin argument, the
                            // app is started without options instead of failing.
                            Bundle options = mainActivity.getScaleUpOptions(call.argument("origin"));
                            if (options == null) {
                                mainActivity.startActivity(launchIntent);
                            } else {
                                mainActivity.startActivity(launchIntent, options);
                            }
                            callback.success(null);
                            return;
                        case "launchShortcut":
                            String pkg = (String) call.argument("package");
                            if (pkg == null) throw new IllegalArgumentException("Missing package");
                            String id = (String) call.argument("id");
                            if (id == null) throw new IllegalArgumentException("Missing shortcut id");
                            ShortcutHelper shortcutHelper = (ShortcutHelper) mainActivity.shortcutHelper.getValue();
                            // The SDK check runs first so hasShortcutHostPermission is only
                            // queried from API 25, where it exists; either failing check throws
                            // SecurityException, which the catch turns into the launcher error.
                            if (Build.VERSION.SDK_INT < 25 || !shortcutHelper.launcherApps().hasShortcutHostPermission()) {
                                throw new SecurityException("Axial is not the active shortcut host");
                            }
                            LauncherAppsCompat.startShortcut(shortcutHelper.launcherApps(), pkg, id, android.os.Process.myUserHandle());
                            callback.success(null);
                            return;
                        case "pinAppShortcuts":
                            String targetPkg = (String) call.argument("package");
                            if (targetPkg == null) throw new IllegalArgumentException("Missing package");
                            List shortcutIds = (List) call.argument("ids");
                            // A missing ids argument becomes an empty list, so pinShortcuts is
                            // still called with the package.
                            if (shortcutIds == null) shortcutIds = CollectionsKt.emptyList();
                            ((ShortcutHelper) mainActivity.shortcutHelper.getValue()).pinShortcuts(targetPkg, shortcutIds);
                            callback.success(null);
                            return;
                        case "getPreferences":
                            SharedPreferences prefs = (SharedPreferences) mainActivity.launcherPreferences.getValue();
                            String state;
                            // Reads and writes of "state" both lock on the object returned by
                            // launcherPreferences.getValue().
                            synchronized (prefs) {
                                state = ((SharedPreferences) mainActivity.launcherPreferences.getValue()).getString("state", null);
                            }
                            callback.success(state);
                            return;
                        case "savePreferences":
                            prefs = (SharedPreferences) mainActivity.launcherPreferences.getValue();
                            synchronized (prefs) {
                                ((SharedPreferences) mainActivity.launcherPreferences.getValue()).edit().putString("state", (String) call.argument("json")).apply();
                            }
                            callback.success(null);
                            return;
                        case "requestBluetoothAccess":
                            mainActivity.requestBluetoothAccess(callback);
                            return;
                        case "prefersImeInput":
                            // Only physical devices whose source bits include all of SOURCE_KEYBOARD
                            // are looked at, and they are then sorted by keyboard type.
                            int[] deviceIds = InputDevice.getDeviceIds();
                            boolean hasAlphabeticKeyboard = false;
                            boolean hasDedicatedKeyboard = false;
                            // For example, one physical non-alphabetic keyboard plus one
                            // alphabetic keyboard gives false, and the non-alphabetic one alone
                            // gives true; devices of any other keyboard type set neither flag.
                            for (int deviceId : deviceIds) {
                                InputDevice device = InputDevice.getDevice(deviceId);
                                if (device != null && !device.isVirtual() && (device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                                    int keyboardType = device.getKeyboardType();
                                    if (keyboardType == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
                                        hasDedicatedKeyboard = true;
                                    } else if (keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
                                        hasAlphabeticKeyboard = true;
                                    }
                                }
                            }
                            // True only when at least one non-alphabetic keyboard is present and no
                            // alphabetic keyboard is; with no matching devices it is false.
                            callback.success(!hasAlphabeticKeyboard && hasDedicatedKeyboard);
                            return;
                        case "getBattery":
                            callback.success(mainActivity.readBatteryStatus(null));
                            return;
                        case "getSystemStatus":
                            callback.success(mainActivity.getConnectivitySnapshot());
                            return;
                        case "requestDefaultHome":
                            mainActivity.openHomeSettings();
                            callback.success(null);
                            return;
                        case "isDefaultHome":
                            Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
                            // A null resolve result or a null activityInfo leaves homePackage
                            // null, which never equals this package name, so the reply is false.
                            ResolveInfo info = mainActivity.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            ActivityInfo activityInfo;
                            String homePackage = info != null && (activityInfo = info.activityInfo) != null ? activityInfo.packageName : null;
                            callback.success(Intrinsics.areEqual(homePackage, mainActivity.getPackageName()));
                            return;
                        case "setSystemStatusBar":
                            Boolean visible = (Boolean) call.argument("visible");
                            if (visible == null) throw new IllegalArgumentException("Missing visibility");
                            // The style is reapplied whenever visible is true, and when visible is
                            // false only if fullscreen was true before; e.g. fullscreen true with
                            // visible false reapplies once, and a second false call does nothing
                            // because fullscreen now holds false.
                            boolean nowHidden = mainActivity.fullscreen && !visible;
                            mainActivity.fullscreen = visible;
                            if (visible || nowHidden) {
                                mainActivity.applyStatusBarStyle();
                            }
                            callback.success(null);
                            return;
                        case "openAppInfo":
                            String appPackage = (String) call.argument("package");
                            if (appPackage == null) throw new IllegalArgumentException("Missing package");
                            Intent appInfoIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", appPackage, null));
                            mainActivity.startActivity(appInfoIntent);
                            callback.success(null);
                            return;
                        case "openSupportPage":
                            Intent supportIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://ko-fi.com/example_creator"));
                            // BROWSABLE limits the match to activities that accept links opened
                            // from a browser; if none can handle it, startActivity throws and the
                            // catch sends the launcher error.
                            supportIntent.addCategory("android.intent.category.BROWSABLE");
                            mainActivity.startActivity(supportIntent);
                            callback.success(null);
                            return;
                    }
                    // Reached only for names with no case, since every case returns on its own.
                    callback.notImplemented();
                    
                } catch (Exception e) {
                    callback.error("launcher", "The requested application or system action is unavailable", null);
                    return;
                }
                return;

            case 5:
                NotificationHost host = (NotificationHost) this.target;
                MainActivity activity = host.activity;
                call.getClass();
                try {
                    method = (String) call.value;
                    switch (method) {
                        case "getState":
                            // Icons are read only when notification access is granted and
                            // readIcons is true, and in that case the listener is asked to rebind
                            // before the snapshot is built.
                            boolean access = ArrayContainsHelper.hasNotificationAccess(activity);
                            if (access && Intrinsics.areEqual(call.argument("readIcons"), true)) {
                                NotificationListenerHelper.requestListenerRebind(activity);
                            }
                            // includeQuiet is consulted only on the icon-reading path; otherwise
                            // quiet is true.
                            boolean quiet = access && Intrinsics.areEqual(call.argument("readIcons"), true) 
                                    ? Intrinsics.areEqual(call.argument("includeQuiet"), true) 
                                    : true;
                            // Previews also need readPreview plus an interactive, unlocked screen,
                            // so with a locked keyguard the snapshot is built with icons but
                            // without previews.
                            boolean readPreviews = access && Intrinsics.areEqual(call.argument("readIcons"), true) 
                                    && Intrinsics.areEqual(call.argument("readPreview"), true) 
                                    && activity.getSystemService(PowerManager.class).isInteractive() 
                                    && !activity.getSystemService(KeyguardManager.class).isKeyguardLocked();
                            
                            // Without reading, the reply carries an empty icons list and totalApps
                            // 0 in place of a snapshot.
                            Map snapshot = access && Intrinsics.areEqual(call.argument("readIcons"), true) 
                                    ? NotificationListenerHelper.buildNotificationSnapshot(quiet, readPreviews) 
                                    : MapHelper.toMap(new DataField[]{new DataField("icons", CollectionsKt.emptyList()), new DataField("totalApps", 0)});
                            
                            // connected is true while the weakly held listener instance is still
                            // reachable, independent of the granted flag.
                            Boolean connected = ((WeakReference) NotificationListenerHelper.rebindState.value).get() != null;
                            
                            Map finalState = MapHelper.toMap(new DataField[]{
                                    new DataField("granted", access),
                                    new DataField("connected", connected)
                            });
                            
                            // granted and connected are put after the snapshot, so they replace
                            // any same-named keys the snapshot carries.
                            Map mergedState = new LinkedHashMap(snapshot);
                            mergedState.putAll(finalState);
                            callback.success(mergedState);
                            return;

                        case "dismiss":
                            String notifyKey = (String) call.argument("key");
                            // A dismissal needs access, an interactive unlocked screen, a key of 1
                            // to 4096 characters, a live listener and a clearable notification;
                            // any other case replies false rather than an error.
                            boolean interactive = activity.getSystemService(PowerManager.class).isInteractive() 
                                    && !activity.getSystemService(KeyguardManager.class).isKeyguardLocked();
                            
                            StatusBarNotification sbn = null;
                            boolean dismissed = false;
                            
                            if (ArrayContainsHelper.hasNotificationAccess(activity) && interactive) {
                                if (notifyKey != null && notifyKey.length() != 0 && notifyKey.length() <= 4096) {
                                    AxialNotificationListener listener = (AxialNotificationListener) ((WeakReference) NotificationListenerHelper.rebindState.value).get();
                                    if (listener != null) {
                                        sbn = listener.findNotification(notifyKey);
                                        if (sbn != null && sbn.isClearable()) {
                                            // Cancels by the key of the notification the listener
                                            // found, not by the caller's string.
                                            listener.cancelNotification(sbn.getKey());
                                            dismissed = true;
                                        }
                                    }
                                }
                            }
                            callback.success(dismissed);
                            return;

                        case "openAccessSettings":
                            Intent accessIntent;
                            // From API 30 the detail screen for this app's own listener component
                            // is opened; older versions open the general listener settings list.
                            if (Build.VERSION.SDK_INT >= 30) {
                                accessIntent = new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
                                accessIntent.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", host.listenerComponent.flattenToString());
                            } else {
                                accessIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            }
                            activity.startActivity(accessIntent);
                            callback.success(null);
                            return;

                        case "openNotification":
                            String openKey = (String) call.argument("key");
                            Number postTimeNum = (Number) call.argument("postTime");
                            // postTime may arrive as any Number and is converted to long; a
                            // missing value keeps postTime null, which later blocks the open.
                            Long postTime = postTimeNum != null ? postTimeNum.longValue() : null;
                            
                            boolean isOpened = false;
                            interactive = activity.getSystemService(PowerManager.class).isInteractive() 
                                    && !activity.getSystemService(KeyguardManager.class).isKeyguardLocked();
                            
                            // Besides the checks dismiss uses, opening also needs window focus and
                            // an activity that is neither destroyed nor finishing; any failed
                            // check leaves isOpened false.
                            if (!ArrayContainsHelper.hasNotificationAccess(activity) || !interactive || !activity.hasWindowFocus() 
                                    || activity.isDestroyed() || activity.isFinishing()) {
                                // Fall through to false flag
                            } else if (openKey != null && openKey.length() != 0 && openKey.length() <= 4096 && postTime != null) {
                                AxialNotificationListener listener = (AxialNotificationListener) ((WeakReference) NotificationListenerHelper.rebindState.value).get();
                                if (listener != null) {
                                    sbn = listener.findNotification(openKey);
                                    // The live notification's post time must equal the one the
                                    // caller sent, so a notification posted again under the same
                                    // key after the caller's snapshot is not opened.
                                    if (sbn != null && sbn.getPostTime() == postTime) {
                                        PendingIntent contentIntent = sbn.getNotification().contentIntent;
                                        if (contentIntent != null) {
                                            int sdkVer = Build.VERSION.SDK_INT;
                                            Bundle launchOptions = null;
                                            // From API 34 the send carries ActivityOptions with a
                                            // background start mode whose value changes at API 36;
                                            // below 34 launchOptions stays null and plain send
                                            // options are used.
                                            if (sdkVer >= 34) {
                                                ActivityOptions options = ActivityOptions.makeBasic();
                                                int bgMode = sdkVer >= 36 ? 4 : 1;
                                                ActivityOptionsHelper.setBackgroundStartMode(options, bgMode);
                                                launchOptions = options.toBundle();
                                            }
                                            try {
                                                contentIntent.send(activity, 0, null, null, null, null, launchOptions);
                                                isOpened = true;
                                            } catch (PendingIntent.CanceledException e) {
                                                isOpened = false;
                                            }
                                        }
                                    }
                                }
                            }
                            callback.success(isOpened);
                            return;
                    }
                    callback.notImplemented();
                    
                } catch (Exception e) {
                    callback.error("notifications", "Notification access is unavailable", null);
                    return;
                }
                return;

            case 6:
                UsageAccessHandler usage = (UsageAccessHandler) this.target;
                Activity usageActivity = usage.activity;
                call.getClass();
                // Every method except openAccessSettings runs on the usage executor, and its
                // task completes the callback.
                if (!((String) call.value).equals("openAccessSettings")) {
                    usage.executor.execute(new StorageTask(call, usage, callback));
                    return;
                }
                try {
                    // The settings screen scoped to this package is tried first; if that start
                    // throws, the generic usage-access screen is opened, and only a failure of
                    // both gives the access error.
                    Intent usageIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS", Uri.parse("package:" + usageActivity.getPackageName()));
                    try {
                        usageActivity.startActivity(usageIntent);
                    } catch (Exception e) {
                        usageActivity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                    }
                    callback.success(null);
                    return;
                } catch (Exception e) {
                    callback.error("access", "Usage access settings unavailable", null);
                    return;
                }

            case 7:
                handleUpdateCall(call, callback);
                return;

            case 8:
                handleWallpaperCall(call, callback);
                return;

            default:
                // Every channel id without its own case lands here, so target must be a
                // LocationHandler for those ids.
                LocationHandler locator = (LocationHandler) this.target;
                Activity locActivity = locator.activity;
                SharedPreferences prefs = locator.preferences;
                call.getClass();
                try {
                    method = (String) call.value;
                    switch (method) {
                        case "load":
                            // Missing settings default to an empty JSON object; e.g. stored
                            // settings {"a":1} with no stored key reply {"a":1,"key":""}, and a
                            // stored key is decoded and replaces any settings entry named key.
                            String pref = prefs.getString("settings", "{}");
                            Map settings = LocationHandler.toMap(new JSONObject(pref != null ? pref : "{}"));
                            LinkedHashMap reply = new LinkedHashMap(settings);
                            String key = prefs.getString("key", null);
                            reply.put("key", key != null ? locator.decodeKey(key) : "");
                            callback.success(reply);
                            return;

                        case "save":
                            Map rawMap = call.arguments instanceof Map ? (Map) call.arguments : null;
                            // Arguments must be a Map; key is removed from the copy so it is
                            // stored separately through encodeKey and never written into the
                            // settings JSON.
                            if (rawMap == null) throw new IllegalArgumentException();
                            
                            LinkedHashMap arguments = new LinkedHashMap(rawMap);
                            Object keyVal = arguments.remove("key");
                            String rawKey = keyVal instanceof String ? (String) keyVal : null;
                            String safeKey = rawKey != null ? rawKey : "";
                            
                            String json = new JSONObject(arguments).toString();
                            SharedPreferences.Editor editor = prefs.edit().putString("settings", json);
                            
                            // A missing, non-string or empty key removes the stored key rather
                            // than saving an encoded empty value.
                            if (safeKey.length() == 0) {
                                editor.remove("key");
                            } else {
                                editor.putString("key", locator.encodeKey(safeKey));
                            }
                            
                            // commit writes synchronously and returns whether it succeeded, so a
                            // failed write becomes the weather error instead of a false success.
                            if (!editor.commit()) {
                                throw new IllegalStateException();
                            }
                            callback.success(null);
                            return;

                        case "locate":
                            // The callback is parked in pendingResult before the permission check,
                            // so a second locate is refused with busy while the first is
                            // unresolved.
                            if (locator.pendingResult != null) {
                                callback.error("busy", "Location request already in progress", null);
                                return;
                            }
                            locator.pendingResult = callback;
                            boolean hasPermission = locActivity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                            
                            if (!hasPermission) {
                                // Without permission, the system dialog is shown only when
                                // requestPermission is true, under request code 725, and the
                                // callback stays pending; otherwise complete is called with the
                                // "permission" reason.
                                boolean requestPerm = Intrinsics.areEqual(call.argument("requestPermission"), true);
                                if (requestPerm) {
                                    locActivity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 725);
                                    return;
                                }
                                locator.complete(null, "permission");
                                return;
                            }
                            locator.requestLocation();
                            return;

                        case "openLink":
                            String linkUrl = (String) call.argument("url");
                            // A missing url becomes an empty string, whose parsed scheme is null,
                            // so it is refused by the check below.
                            if (linkUrl == null) linkUrl = "";
                            Uri uri = Uri.parse(linkUrl);
                            Collection trustedHosts = SetsKt.mutableSetOf(new String[]{
                                "openweathermap.org", "home.openweathermap.org", 
                                "docs.openweather.co.uk", "openweather.co.uk", 
                                "creativecommons.org", "opendatacommons.org"
                            });
                            
                            // A link opens only when the scheme is exactly https, the host equals
                            // one of the six listed names (a subdomain of a listed host is refused
                            // unless listed itself), and no user info precedes the host.
                            boolean refused = !Intrinsics.areEqual(uri.getScheme(), "https") || !trustedHosts.contains(uri.getHost()) || uri.getUserInfo() != null;
                            
                            // The refusal is thrown and caught below, so a rejected link produces
                            // the weather error.
                            if (refused) throw new IllegalArgumentException("Failed requirement.");
                            
                            locActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            callback.success(null);
                            return;
                    }
                    callback.notImplemented();
                    
                } catch (Exception e) {
                    callback.error("weather", "Weather action unavailable", null);
                    return;
                }
        }
    }
}
