/*
 * Serves method-channel calls for several platform features. kind decides how owner is cast and
 * which methods apply: 0 is a session clock, 3 the launcher activity, 4 notification access, 5
 * usage statistics, 6 wallpaper picking, and any other value the weather handler. Each request is
 * answered through the MethodResultWrapper in one of three ways: directly, by a background task
 * that receives the wrapper, or later through a pending result stored on the owner. Unknown method
 * names get successWithoutValue. The same class also serves as a ResultListener for key-event
 * replies and unpacks their handled flag.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;

import com.belvarel.launcher.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class LauncherMethodHandler implements MethodCallHandler, ResultListener {

	/**
	 * Picks the branch of onMethodCall and the type that owner is cast to. Any unlisted value
	 * falls through to the weather branch.
	 */
	public final int kind;
	/**
	 * The feature object this handler works on. For onResult it must be another
	 * LauncherMethodHandler whose own owner is the key event callback.
	 */
	public final Object owner;

	public LauncherMethodHandler(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	/**
	 * A null reply or a JSON error leaves handled false, so the callback is still told about the
	 * event and treats it as not handled.
	 */
	@Override
	public void onResult(Object result) {
		LauncherMethodHandler self = (LauncherMethodHandler) owner;
		boolean handled = false;
		if (result != null) {
			try {
				handled = ((JSONObject) result).getBoolean("handled");
			} catch (JSONException e) {
				Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
			}
		}
		((KeyEventCallback) self.owner).onKeyEventHandled(handled);
	}

	@Override
	public void onMethodCall(Request request, MethodResultWrapper result) throws PackageManager.NameNotFoundException {
		// Shared defaults: an empty list stands in for missing list arguments, an empty string for
		// missing text, and false for the IME answer.
		List emptyList = EmptyList.INSTANCE;
		String text = "";
		boolean fallback = false;
		switch(this.kind) {
		case 0: {
			SessionClock clock = (SessionClock) this.owner;
			switch((String) request.method) {
			case "start":
				// start resets the count and records the start time in elapsed realtime. That
				// clock keeps counting through sleep and does not change when the wall clock is
				// adjusted.
				clock.startedAt = SystemClock.elapsedRealtime();
				clock.count = 0;
				clock.running = true;
				result.success(clock.metadata());
				return;
			case "stop":
				clock.running = false;
				result.success(null);
				return;
			case "metadata":
				result.success(clock.metadata());
				return;
			default:
				break;
			}
			result.successWithoutValue();
			return;
		}
		case 3: {
			MainActivity activity = (MainActivity) this.owner;
			WeakReference activityRef = MainActivity.instanceRef;
			// Any exception in the launcher methods becomes the single launcher error, including
			// the IllegalArgumentException and SecurityException thrown for bad arguments. The
			// caller cannot tell these causes apart.
			try {
				switch((String) request.method) {
				// Resolves which activity currently answers the HOME intent and reports whether
				// its package is this app's. If no handler resolves, null is compared with the
				// package name and the answer is false.
				case "isDefaultHome": {
					Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
					ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 65536);
					ActivityInfo activityInfo;
					String packageName;
					if (info != null && (activityInfo = info.activityInfo) != null) {
						packageName = activityInfo.packageName;
					} else {
						packageName = null;
					}
					result.success(Intrinsics.areEqual(packageName, activity.getPackageName()));
					return;
				}
				case "launch": {
					String component = (String) request.argument("component");
					// The component string has the form package/class; for example "a.b/.Main"
					// resolves to package a.b and class a.b.Main. A missing argument is parsed as
					// an empty string, which has no slash and yields null, so it ends in the
					// Invalid application error.
					ComponentName name = ComponentName.unflattenFromString(component != null ? component : text);
					if (name == null) {
						throw new IllegalArgumentException("Invalid application");
					}
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setComponent(name);
					intent.setFlags(270532608);
					activity.startActivity(intent);
					result.success(null);
					return;
				}
				case "openAppInfo": {
					String packageName = (String) request.argument("package");
					if (packageName == null) {
						throw new IllegalArgumentException("Missing package");
					}
					activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null)));
					result.success(null);
					return;
				}
				// Stores the JSON string unchanged under state. A missing json argument passes
				// null, which removes the entry. apply writes asynchronously, so success is sent
				// before the write reaches disk.
				case "savePreferences":
					((SharedPreferences) activity.preferences.getValue()).edit().putString("state", (String) request.argument("json")).apply();
					result.success(null);
					return;
				case "launchShortcut": {
					String packageName = (String) request.argument("package");
					if (packageName == null) {
						throw new IllegalArgumentException("Missing package");
					}
					String shortcutId = (String) request.argument("id");
					if (shortcutId == null) {
						throw new IllegalArgumentException("Missing shortcut id");
					}
					ShortcutHelper helper = (ShortcutHelper) activity.shortcutHelper.getValue();
					// Shortcut launching needs API 25 and the shortcut host permission. Without
					// either, the SecurityException thrown here becomes the launcher error.
					if (Build.VERSION.SDK_INT < 25 || !helper.launcherApps().hasShortcutHostPermission()) {
						throw new SecurityException("Nimbus is not the active shortcut host");
					}
					ShortcutLauncher.startShortcut(helper.launcherApps(), packageName, shortcutId, android.os.Process.myUserHandle());
					result.success(null);
					return;
				}
				// getApps, getAppIcon and getAppShortcuts run on the activity's executor and
				// return at once. The task receives result and must answer it itself.
				case "getApps":
					activity.executor.execute(new ActivityTask(activity, result, 0));
					return;
				case "requestDefaultHome":
					activity.openHomeSettings();
					result.success(null);
					return;
				case "ready":
					// ready marks the UI visible. When launchedFromHome is set, it clears the flag
					// and sends homePressed once on the event channel, if that channel exists.
					activity.visible = true;
					if (activity.launchedFromHome) {
						activity.launchedFromHome = false;
						BinaryChannel channel = activity.eventChannel;
						if (channel != null) {
							channel.invokeMethod("homePressed", null, null);
						}
					}
					result.success(null);
					return;
				case "prefersImeInput": {
					// The IME is preferred when only non-alphabetic physical keyboards are attached.
					int[] deviceIds = InputDevice.getDeviceIds();
					int length = deviceIds.length;
					int hasAlphabetic = 0;
					int hasNonAlphabetic = 0;
					// Only non-virtual devices whose sources contain both bits of 0x101 are
					// counted. Keyboard type 1 sets hasNonAlphabetic, type 2 sets hasAlphabetic,
					// and other types are ignored. Example: one type 1 device alone gives true,
					// adding a type 2 device gives false, and having no qualifying device gives
					// false.
					for (int index = 0; index < length; index++) {
						InputDevice device = InputDevice.getDevice(deviceIds[index]);
						if (device != null && !device.isVirtual() && (device.getSources() & 0x101) == 257) {
							int keyboardType = device.getKeyboardType();
							if (keyboardType != 1) {
								if (keyboardType == 2) {
									hasAlphabetic = 1;
								}
							} else {
								hasNonAlphabetic = 1;
							}
						}
					}
					result.success(hasAlphabetic == 0 && hasNonAlphabetic != 0 ? true : fallback);
					return;
				}
				case "getAppIcon":
					activity.executor.execute(new RequestTask(request, activity, result, 0));
					return;
				case "openSupportPage": {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/donate"));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					activity.startActivity(intent);
					result.success(null);
					return;
				}
				case "getBattery":
					result.success(activity.getBatteryStatus(null));
					return;
				case "getSystemStatus":
					result.success(activity.getConnectivityStatus());
					return;
				case "requestBluetoothAccess":
					// requestBluetoothAccess receives result and is responsible for answering it.
					activity.requestBluetoothAccess(result);
					return;
				case "getAppShortcuts":
					activity.executor.execute(new RequestTask(request, activity, result, 1));
					return;
				case "getPreferences":
					result.success(((SharedPreferences) activity.preferences.getValue()).getString("state", null));
					return;
				case "pinAppShortcuts": {
					String packageName = (String) request.argument("package");
					if (packageName == null) {
						throw new IllegalArgumentException("Missing package");
					}
					List ids = (List) request.argument("ids");
					// A missing ids argument pins an empty list instead of failing.
					List shortcutIds = ids != null ? ids : emptyList;
					((ShortcutHelper) activity.shortcutHelper.getValue()).pinShortcuts(packageName, shortcutIds);
					result.success(null);
					return;
				}
				default:
					break;
				}
				result.successWithoutValue();
			} catch (Exception e) {
				result.error("launcher", "The requested application or system action is unavailable", null);
			}
			return;
		}
		// getState either reads icon state from NotificationStore or uses a stub with no icons and
		// a total of 0, and then adds granted. openAccessSettings opens the per-listener settings
		// page on API 30 and later, and the general listener list on older devices.
		case 4: {
			NotificationAccess access = (NotificationAccess) this.owner;
			try {
				String method = (String) request.method;
				if (method.equals("getState")) {
					Object readIcons = request.argument("readIcons");
					Boolean yes = Boolean.TRUE;
					Map state;
					// readIcons and includeQuiet count only when they are exactly Boolean.TRUE.
					// Any other value, including a missing argument, is read as false.
					if (Intrinsics.areEqual(readIcons, yes)) {
						WeakReference storeRef = NotificationStore.instanceRef;
						state = NotificationStore.readState(Intrinsics.areEqual(request.argument("includeQuiet"), yes));
					} else {
						KeyValue[] entries = new KeyValue[2];
						entries[0] = new KeyValue("icons", emptyList);
						Integer zero = 0;
						entries[1] = new KeyValue("totalApps", zero);
						state = Maps.mapOf(entries);
					}
					Boolean granted = access.isGranted();
					Map response;
					// An empty state map yields a one-entry map that holds only granted. Otherwise
					// a copy keeps the order of state and adds granted, replacing any granted
					// entry already in it.
					if (state.isEmpty()) {
						response = Collections.singletonMap("granted", granted);
					} else {
						AbstractMap merged = new LinkedHashMap<>(state);
						merged.put("granted", granted);
						response = merged;
					}
					result.success(response);
				} else if (method.equals("openAccessSettings")) {
					Intent intent;
					if (Build.VERSION.SDK_INT >= 30) {
						intent = new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
						intent.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", access.listenerComponent.flattenToString());
					} else {
						intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					}
					access.activity.startActivity(intent);
					result.success(null);
				} else {
					result.successWithoutValue();
				}
			} catch (Exception e) {
				result.error("notifications", "Notification access is unavailable", null);
			}
			return;
		}
		case 5: {
			Storage storage = (Storage) this.owner;
			Activity activity = storage.activity;
			// Only openAccessSettings is handled here. Every other method goes to a UsageStatsTask
			// on the storage executor, which must answer result.
			if (((String) request.method).equals("openAccessSettings")) {
				try {
					Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
					// The package-specific settings page is tried first. If starting it throws,
					// the plain usage access screen is opened instead, and only a failure of that
					// second launch reaches the access error.
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
						activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
					}
					result.success(null);
				} catch (Exception e) {
					result.error("access", "Usage access settings unavailable", null);
				}
			} else {
				storage.executor.execute(new UsageStatsTask(request, storage, result));
			}
			return;
		}
		case 6: {
			WallpaperStore store = (WallpaperStore) this.owner;
			try {
				switch((String) request.method) {
				case "pick": {
					// pendingResult also serves as a busy flag, so only one picker can be open. A
					// second pick is answered with busy instead of overwriting the stored result.
					if (store.pendingResult != null) {
						result.error("busy", "Image selection is already open", null);
						return;
					}
					Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
					intent.setType("image/*");
					intent.addCategory("android.intent.category.OPENABLE");
					intent.addFlags(1);
					// The result is stored before launching and is answered later, not here. If
					// launching throws, the result is cleared again so later picks are not
					// blocked, and the rethrown exception becomes the wallpaper error.
					store.pendingResult = result;
					try {
						store.activity.startActivityForResult(intent, 726);
						return;
					} catch (Exception e) {
						store.pendingResult = null;
						throw e;
					}
				}
				case "load": {
					File file = store.wallpaperFile();
					result.success(file != null ? file.getAbsolutePath() : null);
					return;
				}
				case "remove": {
					File file = store.wallpaperFile();
					// Deletes the file if there is one, then clears the stored file entry, even
					// when there was no file.
					if (file != null) {
						file.delete();
					}
					store.preferences.edit().remove("file").apply();
					result.success(null);
					return;
				}
				default:
					break;
				}
				result.successWithoutValue();
			} catch (Exception e) {
				result.error("wallpaper", "Wallpaper action unavailable", null);
			}
			return;
		}
		default: {
			WeatherHandler weather = (WeatherHandler) this.owner;
			Activity activity = weather.activity;
			SharedPreferences preferences = weather.preferences;
			String emptyJson = "{}";
			try {
				switch((String) request.method) {
				case "locate":
					// Only one locate request can run at a time. pendingResult is set before the
					// permission check, so every path below leaves it stored.
					if (weather.pendingResult != null) {
						result.error("busy", "Location request already in progress", null);
						return;
					}
					weather.pendingResult = result;
					// Without coarse location permission, there are two outcomes. If
					// requestPermission is exactly TRUE, permission is requested with code 725 and
					// the result stays pending. Otherwise the request finishes at once through
					// complete with a permission reason.
					if (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
						if (Intrinsics.areEqual(request.argument("requestPermission"), Boolean.TRUE)) {
							activity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 725);
							return;
						}
						weather.complete(null, "permission");
						return;
					}
					weather.requestLocation();
					return;
				case "openLink": {
					String url = (String) request.argument("url");
					Uri uri = Uri.parse(url != null ? url : text);
					Collection allowedHosts = Utils.setOf(new String[]{"openweathermap.org",
							"home.openweathermap.org", "docs.openweather.co.uk", "openweather.co.uk",
							"creativecommons.org", "opendatacommons.org"});
					// Only https URLs on the fixed host set, with no user info, are opened.
					// Anything else throws and becomes the weather error: an http URL, a URL with
					// user info before an allowed host, or a missing url parsed as empty.
					if (!Intrinsics.areEqual(uri.getScheme(), "https") || !allowedHosts.contains(uri.getHost())
							|| uri.getUserInfo() != null) {
						throw new IllegalArgumentException("Failed requirement.");
					}
					activity.startActivity(new Intent("android.intent.action.VIEW", uri));
					result.success(null);
					return;
				}
				case "load": {
					String settings;
					// Settings are stored as one JSON object string. A missing entry parses as an
					// empty object and yields an empty map before the key is added.
					LinkedHashMap stored = WeatherHandler.jsonToMap(new JSONObject((settings = preferences.getString("settings", "{}"))
							!= null ? settings : emptyJson));
					Map response = new LinkedHashMap<>(stored);
					String key = preferences.getString("key", null);
					// The key is stored encoded and returned decoded. With no stored key, the
					// response carries an empty string.
					response.put("key", key != null ? weather.decodeKey(key) : text);
					result.success(response);
					return;
				}
				case "save": {
					// save needs a map payload and throws otherwise. key is removed from the copy
					// so that it is stored separately from the settings JSON.
					Object arguments = request.payload;
					Map values;
					if (arguments instanceof Map) {
						values = (Map) arguments;
					} else {
						values = null;
					}
					if (values == null) {
						throw new IllegalArgumentException();
					}
					Map settings = new LinkedHashMap<>(values);
					Object keyValue = settings.remove("key");
					String key;
					if (keyValue instanceof String) {
						key = (String) keyValue;
					} else {
						key = null;
					}
					if (key != null) {
						text = key;
					}
					SharedPreferences.Editor editor = preferences.edit()
							.putString("settings", new JSONObject(settings).toString());
					// A missing, non-string or empty key removes the stored key instead of saving
					// an empty one. For example, a key of "" and a key of 5 both remove it.
					if (text.length() == 0) {
						editor.remove("key");
					} else {
						editor.putString("key", weather.encodeKey(text));
					}
					// commit is synchronous, and a false return is turned into an exception, so
					// the caller gets success only after the write is stored.
					if (!editor.commit()) {
						throw new IllegalStateException();
					}
					result.success(null);
					return;
				}
				default:
					break;
				}
				result.successWithoutValue();
			} catch (Exception e) {
				result.error("weather", "Weather action unavailable", null);
			}
			return;
		}
		}
	}
}
