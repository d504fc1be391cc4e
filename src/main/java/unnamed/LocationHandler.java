/*
 * Answers the weather channel's location calls with one coarse fix, with at most one pending reply
 * in pendingResult. requestLocation picks the network provider, or fused on API 31+. It answers at
 * once from a recent last known fix or, on API 30+, starts getCurrentLocation with a
 * CancellationSignal stored in request and a timeout posted on the main looper. Every path ends in
 * complete, which clears pendingResult and request, cancels the signal and the timeout, and sends
 * either the value or an error code with its message. The file also stores the API key in a
 * prefixed Base64 form and converts JSON trees into maps and lists.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.belvarel.launcher.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the weather channel "axial/weather": the settings in the "weather" preferences and one
 * coarse location request at a time.
 */
public final class LocationHandler {
    /** A last known fix younger than this is used without asking for a new one. */
    private static final long FRESH_NANOS = 10L * 60L * 1000000000L;
    /**
     * Twenty seconds after a current-location request starts, the timeout runnable answers
     * "timeout" unless complete removed it first.
     */
    private static final long TIMEOUT_MS = 20000L;

    public final Activity activity;
    public final SharedPreferences preferences;
    public final HostChannel channel;
    public ProgressCallback pendingResult;
    /**
     * The timeout runs on the main looper, the same thread as the location callback delivered
     * through getMainExecutor, so the two never enter complete at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public CancellationSignal request;
    /**
     * One shared runnable with a null signal, so removeCallbacks in complete finds it by identity.
     */
    private final Runnable timeout = new LocationTask(this, null);

    public LocationHandler(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("weather", 0);
        this.channel = new HostChannel(messenger, "axial/weather");
        this.channel.setHandler(new ChannelMessageHandler(9, this));
    }

    /**
     * Answers the pending call with a fresh last known fix, or asks for a current one (API 30+)
     * with a timeout. Below API 30 any last known fix is used.
     */
    public final void requestLocation() {
        // A null manager leaves provider null, which is treated like a disabled provider.
        LocationManager manager = (LocationManager) this.activity.getSystemService("location");
        try {
            String provider = null;
            if (manager != null) {
                // Network is tried first; fused is checked only when network is off and only on
                // API 31+.
                if (manager.isProviderEnabled("network")) {
                    provider = "network";
                } else if (Build.VERSION.SDK_INT >= 31 && manager.isProviderEnabled("fused")) {
                    provider = "fused";
                }
            }
            if (provider == null) {
                complete(null, "unavailable");
                return;
            }
            Location last = manager.getLastKnownLocation(provider);
            // Ages are compared on the elapsed-realtime clock in nanoseconds: a fix 9 minutes old
            // is used directly, one 11 minutes old leads to a new request. Below API 30 any age
            // passes.
            if (last != null && (Build.VERSION.SDK_INT < 30
                    || SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos() <= FRESH_NANOS)) {
                complete(toFix(last), null);
                return;
            }
            // Here last is null; without getCurrentLocation below API 30 no new fix can be asked
            // for.
            if (Build.VERSION.SDK_INT < 30) {
                complete(null, "unavailable");
                return;
            }
            final CancellationSignal signal = new CancellationSignal();
            // request is stored before the call, so LocationTask.accept can tell whether its own
            // signal is still the current one.
            this.request = signal;
            this.handler.postDelayed(this.timeout, TIMEOUT_MS);
            manager.getCurrentLocation(provider, signal, this.activity.getMainExecutor(), new LocationTask(this, signal));
        } catch (SecurityException e) {
            // A SecurityException from any step becomes "permission"; if it comes after
            // postDelayed, complete still removes the timeout and cancels the signal.
            complete(null, "permission");
        }
    }

    public static Map toFix(Location location) {
        return MapHelper.toMap(
                new DataField("latitude", location.getLatitude()),
                new DataField("longitude", location.getLongitude()));
    }

    /**
     * Answers the pending call once: error code with a message, or value. Cancels the request in
     * flight and its timeout. Does nothing when no call is pending.
     */
    public final void complete(Object value, String error) {
        // Taking and clearing pendingResult first makes the reply happen once: a later timeout or
        // fix finds null and returns.
        ProgressCallback callback = this.pendingResult;
        if (callback == null) return;
        this.pendingResult = null;
        CancellationSignal signal = this.request;
        this.request = null;
        if (signal != null) {
            signal.cancel();
        }
        this.handler.removeCallbacks(this.timeout);
        if (error == null) {
            callback.success(value);
            return;
        }
        String message;
        switch (error) {
            case "permission":
                message = "Location permission was not granted";
                break;
            case "unavailable":
                message = "Location is unavailable";
                break;
            case "timeout":
                message = "Location request timed out";
                break;
            // Any other code keeps its own code in the reply and gets the cancelled message.
            default:
                message = "Location request was cancelled";
                break;
        }
        callback.error(error, message, null);
    }

    /** The stored form of the user's API key: "v1:" and the Base64 of its UTF-8 bytes. */
    public final String encodeKey(String key) {
        // Example: "abc" is stored as "v1:YWJj"; NO_WRAP keeps the Base64 free of line breaks.
        return "v1:" + Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The key from its stored form; "" for anything not written by encodeKey. */
    public final String decodeKey(String stored) {
        // substring(3) drops the prefix, and malformed Base64 raises IllegalArgumentException,
        // which the catch turns into "".
        if (!stored.startsWith("v1:")) return "";
        try {
            return new String(Base64.decode(stored.substring(3), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Converts recursively: objects become maps, arrays lists and JSONObject.NULL null. */
    public static Map toMap(JSONObject object) {
        // A LinkedHashMap keeps keys in the order object.keys() returns them.
        LinkedHashMap map = new LinkedHashMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        // JSONObject.NULL is a sentinel object compared by identity, so it becomes a real null in
        // the result.
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }
}
