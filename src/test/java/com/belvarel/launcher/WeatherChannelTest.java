/*
 * Robolectric tests of the "axial/weather" channel. They cover saving settings with the API key
 * kept encoded in SharedPreferences, and a locate call that can request location permission and
 * then answers with a fix. They also check that stopping the activity cancels a pending locate and
 * that openLink accepts only certain https URLs.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class WeatherChannelTest extends ChannelTestBase {
    private static Map<String, Object> settings(String key) {
        // A LinkedHashMap keeps "units" before "key" in the saved map.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("units", "metric");
        map.put("key", key);
        return map;
    }

    @Test
    public void saveLoadKeepsTheKeyEncoded() {
        call("axial/weather", "save", settings("abc123"));
        Map loaded = (Map) call("axial/weather", "load", null).value;
        assertEquals("metric", loaded.get("units"));
        assertEquals("abc123", loaded.get("key"));
        SharedPreferences prefs = activity.getSharedPreferences("weather", Context.MODE_PRIVATE);
        // Neither the "key" preference nor the "settings" preference holds the plain key. Load
        // decodes it back to "abc123".
        assertNotEquals("abc123", prefs.getString("key", null));
        assertFalse(prefs.getString("settings", "").contains("abc123"));

        // An empty key removes the "key" preference, and load returns "".
        call("axial/weather", "save", settings(""));
        assertEquals("", ((Map) call("axial/weather", "load", null).value).get("key"));
        assertFalse(prefs.contains("key"));
        // An argument that is not a map fails with "weather".
        assertEquals("weather", call("axial/weather", "save", "not a map").code);
    }

    @Test
    public void locateAsksPermissionThenAnswersTheFix() {
        // Without permission, and without "requestPermission", locate fails with "permission" and
        // starts no request.
        assertEquals("permission", call("axial/weather", "locate", null).code);
        Reply located = send("axial/weather", "locate", Collections.singletonMap("requestPermission", true));
        // The permission request uses code 725 and leaves the reply pending. A second locate
        // meanwhile fails with "busy".
        assertEquals(725, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("busy", call("axial/weather", "locate", null).code);

        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // The network provider must be enabled and coarse location granted before the permission
        // result arrives, so the channel can request a fix.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(725, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        locations.simulateLocation(fix);
        Map answer = (Map) waitFor(located).value;
        assertEquals(48.85, (Double) answer.get("latitude"), 0.0);
        assertEquals(2.35, (Double) answer.get("longitude"), 0.0);
        // A count of 1 shows the reply was sent once.
        assertEquals(1, located.count);
    }

    @Test
    public void stopCancelsAPendingLocate() {
        Reply located = send("axial/weather", "locate", Collections.singletonMap("requestPermission", true));
        // Pausing and stopping the activity ends the pending locate with the code "cancelled".
        controller.pause().stop();
        assertEquals("cancelled", waitFor(located).code);
    }

    @Test
    public void openLinkOnlyOpensTrustedHttps() {
        // Plain http, another host and a URL with user info are each rejected with "weather", and
        // none starts an activity.
        assertEquals("weather", call("axial/weather", "openLink", Collections.singletonMap("url", "http://openweathermap.org")).code);
        assertEquals("weather", call("axial/weather", "openLink", Collections.singletonMap("url", "https://example.com/")).code);
        assertEquals("weather", call("axial/weather", "openLink", Collections.singletonMap("url", "https://u@openweathermap.org/")).code);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        Reply opened = call("axial/weather", "openLink", Collections.singletonMap("url", "https://home.openweathermap.org/api_keys"));
        assertEquals(null, opened.code);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("home.openweathermap.org", view.getData().getHost());
    }
}
