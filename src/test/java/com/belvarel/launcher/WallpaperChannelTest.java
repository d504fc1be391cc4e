/*
 * Robolectric tests of the "axial/wallpaper" channel. Each test registers a
 * FolderDocumentsProvider that serves the cache directory, and writes pictures into its "Trips"
 * folder. Requests that start a picker are answered through answer(), which checks request code
 * 726 for picks and 727 for the carousel folder and feeds back a document URI; replies from send
 * are awaited with waitFor. The carousel test also sends screen broadcasts and memory trims and
 * reads the resulting pushes. roundFileRoundTrips covers the CarouselRound file format on its own.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import unnamed.CarouselRound;
import unnamed.DocumentFiles;

/** The wallpaper channel: picks, the carousel over a document tree, and its screen events. */
public class WallpaperChannelTest extends ChannelTestBase {
    private static final String W = "axial/wallpaper";
    private FolderDocumentsProvider documents;
    private File dir;

    @Before
    public void serveFolder() {
        // Rooting the provider at the cache directory makes a URI such as "Trips/big.png" resolve
        // to a file under dir.
        documents = FolderDocumentsProvider.register();
        documents.root = activity.getCacheDir();
        dir = new File(documents.root, "Trips");
        dir.mkdirs();
    }

    @Test
    public void pickImportsScaledJpegThenLoadAndRemove() throws IOException {
        // The 2400x1200 PNG is imported as a JPEG whose longest side is 1200, giving 1200x600.
        image("big.png", 2400, 1200);
        Reply pick = send(W, "pick", null);
        answer(726, Activity.RESULT_OK, documents.uri("Trips/big.png"));
        waitFor(pick);
        String path = (String) pick.value;
        assertEquals(path, call(W, "load", null).value);
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // Read as a little-endian short, 0xd8ff means the file starts with the bytes FF D8, the
        // JPEG start-of-image marker.
        assertEquals(0xd8ff, (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
        BitmapFactory.Options bounds = bounds(path);
        assertEquals(1200, Math.max(bounds.outWidth, bounds.outHeight));
        // A second import replaces the first file.
        Reply again = send(W, "pick", null);
        answer(726, Activity.RESULT_OK, documents.uri("Trips/big.png"));
        // The re-import gets a new path, and the earlier file is deleted.
        assertNotEquals(path, waitFor(again).value);
        assertFalse(new File(path).exists());
        assertNull(call(W, "remove", null).value);
        assertNull(call(W, "load", null).value);
        assertFalse(new File((String) again.value).exists());
    }

    @Test
    public void cancelledOrFailedPickFreesThePicker() throws IOException {
        Reply pick = send(W, "pick", null);
        // While a pick is waiting for the picker, a second pick fails with "busy".
        assertEquals("busy", call(W, "pick", null).code);
        answer(726, Activity.RESULT_CANCELED, null);
        assertTrue(pick.done);
        assertNull(pick.value);
        // Three bytes that no decoder accepts make the import fail with the code "import".
        Files.write(new File(dir, "bad.png").toPath(), new byte[]{1, 2, 3});
        Reply bad = send(W, "pick", null);
        assertFalse(bad.done);
        answer(726, Activity.RESULT_OK, documents.uri("Trips/bad.png"));
        assertEquals("import", waitFor(bad).code);
        // A new pick stays pending instead of failing with "busy", which shows the failed pick
        // released the picker.
        assertFalse(send(W, "pick", null).done);
    }

    @Test
    public void carouselShowsFolderPicturesAndFollowsTheScreen() throws IOException {
        // The three pictures have distinct sizes so picture() can tell them apart. notes.txt is
        // not counted, so "count" is 3.
        image("a.jpg", 300, 200);
        image("b.png", 200, 300);
        image("c.jpg", 400, 100);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        // carouselNext fails with "folder" until a folder is chosen.
        assertEquals("folder", call(W, "carouselNext", null).code);
        Reply folder = send(W, "carouselFolder", null);
        answer(727, Activity.RESULT_OK, documents.uri("Trips"));
        assertEquals("Trips", ((Map) waitFor(folder).value).get("folder"));
        assertNull(call(W, "carouselConfigure", args("enabled", true, "unlock", true, "value", 5)).value);

        Map next = (Map) call(W, "carouselNext", null).value;
        assertEquals(3, next.get("count"));
        String first = (String) next.get("path");
        String source = picture(first);
        // An intact standby is answered again without a new import.
        assertEquals(first, ((Map) call(W, "carouselNext", null).value).get("path"));
        assertNull(call(W, "carouselStage", args("path", first)).value);
        assertNull(call(W, "carouselCommit", args("path", first, "nextAt", 5L)).value);
        assertEquals(first, call(W, "load", null).value);

        // The next picture comes from the rest of the round; an unlock after sleep commits it.
        String second = (String) ((Map) call(W, "carouselNext", null).value).get("path");
        // The next picture comes from a different source file than the first.
        assertNotEquals(source, picture(second));
        call(W, "carouselStage", args("path", second));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen-off with a staged standby pushes "armed" as true. The later user-present push
        // reports the standby as committed, and load then returns it.
        Map off = lastPush("carouselActivity");
        assertEquals(true, off.get("screenOff"));
        assertEquals(true, off.get("armed"));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Map on = lastPush("carouselActivity");
        assertEquals(Arrays.asList(false, true, true, second),
                Arrays.asList(on.get("screenOff"), on.get("unlocked"), on.get("committed"), on.get("path")));
        assertEquals(second, call(W, "load", null).value);
        // The replaced pair waits for carouselRelease.
        assertEquals("busy", call(W, "carouselNext", null).code);
        assertNull(call(W, "carouselRelease", null).value);
        assertFalse(new File(first).exists());

        // A trim level of 20 pushes nothing. Level 80 pushes the current wallpaper path.
        activity.onTrimMemory(20);
        assertTrue(pushes("carouselMemoryPressure").isEmpty());
        activity.onTrimMemory(80);
        assertEquals(second, ((Map) pushes("carouselMemoryPressure").get(0)).get("path"));
    }

    @Test
    public void configureRejectsBadIntervalAndMissingFolder() {
        // With hours set, 24 is accepted and 25 is rejected. Without hours, 2 fails the interval
        // check, while 30 passes it but fails with "folder" because none is chosen.
        assertEquals("interval", call(W, "carouselConfigure", args("hours", true, "value", 25)).code);
        assertEquals("interval", call(W, "carouselConfigure", args("value", 2)).code);
        assertEquals("folder", call(W, "carouselConfigure", args("enabled", true, "value", 30)).code);
        assertNull(call(W, "carouselConfigure", args("hours", true, "value", 24)).value);
    }

    @Test
    public void roundFileRoundTrips() throws IOException {
        File file = new File(activity.getCacheDir(), "round.bin");
        // The é entry checks that non-ASCII names survive the round file.
        CarouselRound round = new CarouselRound(Arrays.asList("a", "\u00e9", "c"), Arrays.asList("c", "a"), Arrays.asList("\u00e9"));
        round.writeTo(file);
        assertEquals(round, DocumentFiles.loadRound(file));
        // The file is cut to 20 bytes, or zero-padded if it is shorter. loadRound then returns
        // null instead of throwing.
        Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 20));
        assertNull(DocumentFiles.loadRound(file));
    }

    private void answer(int requestCode, int resultCode, Uri uri) {
        // This takes the next activity started for result and checks its request code. It then
        // delivers the result with the URI as data, or with no intent when uri is null.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, uri == null ? null : new Intent().setData(uri));
    }

    private Map lastPush(String method) {
        List<Object> found = pushes(method);
        // This returns the payload of the newest push for the method.
        return (Map) found.get(found.size() - 1);
    }

    /** The name of the folder picture with the same size as the decoded carousel file. */
    private String picture(String path) {
        // Matching relies on the carousel file keeping the source dimensions. A file that cannot
        // be decoded, such as notes.txt, reports -1 and never matches; no match throws.
        BitmapFactory.Options decoded = bounds(path);
        for (File file : dir.listFiles()) {
            BitmapFactory.Options options = bounds(file.getPath());
            if (options.outWidth == decoded.outWidth && options.outHeight == decoded.outHeight) {
                return file.getName();
            }
        }
        throw new AssertionError(path);
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills in only the size and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private void image(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The extension picks PNG or JPEG, at quality 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // The arguments are key, value pairs. An odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
