/*
 * Checks QuickAppIconCache against Robolectric's package manager: install registers one package
 * and activity icon, and each load goes through a new cache and decodes the PNG bytes it returns.
 * The first test covers the pixel size each quality gives and which adaptive icon layers are
 * drawn. The second covers reuse of the stored PNG files in cacheDir, their tie to the package
 * version, and the trim to the 96 most recently used.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.QuickAppIconCache;

/** QuickAppIconCache: icon size by quality, the layer drawn, and the disk cache with its trim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppIconCacheTest {
    private static final String PKG = "com.alpha";
    private static final String COMP = "com.alpha/com.alpha.Main";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installing again with another version code replaces the package and its icon; this is how
     * the tests change the version the cache sees.
     */
    private void install(long version, Drawable icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.setLongVersionCode(version);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIcon(ComponentName.unflattenFromString(COMP), icon);
    }

    private byte[] bytes(String quality) throws Exception {
        // Each load builds a new cache, as the disk test needs to show a file written by one
        // instance being read by another.
        return new QuickAppIconCache(app).loadIconBytes(COMP, quality);
    }

    private Bitmap load(String quality) throws Exception {
        byte[] png = bytes(quality);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The centre pixel has about this colour (decoding unpremultiplies, off by 1 at most). */
    private static void assertCentre(int r, int g, int b, Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The hex colour is the failure message; each channel may be off by one.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - r) <= 1 && Math.abs(Color.green(c) - g) <= 1
                && Math.abs(Color.blue(c) - b) <= 1);
    }

    @Test
    public void qualityPicksTheSizeAndAdaptiveIconsDrawOneLayer() throws Exception {
        install(1, new ColorDrawable(Color.BLUE));
        assertEquals(256, load("bestAppearance").getWidth());
        assertEquals(128, load("performance").getHeight());
        assertEquals(192, load("automatic").getWidth());
        // sharp is not a size of its own: it gives the same 192 pixels as automatic.
        assertEquals(192, load("sharp").getWidth());
        // An id without a slash gives null rather than an exception.
        assertNull(new QuickAppIconCache(app).loadIconBytes("no-slash", "automatic"));
        // A plain icon is tinted by its luminance: blue gives shade 2.
        assertCentre(218, 219, 221, load("automatic"));
        // Kept to compare with the adaptive icon below, whose blue foreground must give the very
        // same PNG.
        byte[] plain = bytes("performance");

        // Without a monochrome layer only the foreground is drawn, not the white background.
        install(2, new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        assertArrayEquals(plain, bytes("performance"));
        // A monochrome layer is drawn untinted, in the fixed near-white.
        install(3, new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE),
                new ColorDrawable(Color.RED)));
        assertCentre(242, 244, 247, load("performance"));
    }

    @Test
    public void diskCacheIsReusedUntilTheAppIsUpdatedAndTrimmedToThe96RecentlyUsed() throws Exception {
        install(1, new ColorDrawable(Color.RED));
        QuickAppIconCache first = new QuickAppIconCache(app);
        byte[] red = first.loadIconBytes(COMP, "automatic");
        File[] stored = first.cacheDir.listFiles();
        assertEquals(1, stored.length);
        File redFile = stored[0];
        assertTrue(redFile.getName().endsWith(".png"));

        // A new cache reads the stored file instead of drawing the changed icon.
        shadowOf(app.getPackageManager()).addActivityIcon(ComponentName.unflattenFromString(COMP), new ColorDrawable(Color.GREEN));
        // The quality other hits the entry that automatic wrote, so it maps to the same stored
        // size.
        assertArrayEquals(red, bytes("other"));
        // A new version misses the cache and draws the new icon.
        install(2, new ColorDrawable(Color.GREEN));
        assertFalse(Arrays.equals(red, bytes("automatic")));
        // Back to version 1, so the next automatic load matches the red file again.
        install(1, new ColorDrawable(Color.GREEN));

        // Ages: tmp is at t0 - 1 s, red at t0, and old0 to old95 at t0 + 1 s to t0 + 96 s. The
        // version 2 file was written now and is newer than all of them.
        long t0 = 1_600_000_000_000L;
        redFile.setLastModified(t0);
        File[] old = new File[96];
        for (int i = 0; i < old.length; i++) {
            old[i] = new File(first.cacheDir, "old" + i + ".png");
            old[i].createNewFile();
            old[i].setLastModified(t0 + (i + 1) * 1000L);
        }
        File tmp = new File(first.cacheDir, "part.png.tmp");
        tmp.createNewFile();
        tmp.setLastModified(t0 - 1000);
        // A disk hit marks the red file as used; the write of a new icon then trims 99 .png files to 96.
        assertArrayEquals(red, bytes("automatic"));
        bytes("bestAppearance");
        // Red, the version 2 icon, 96 old files and the new 256-pixel icon make 99. The three
        // oldest .png files, old0 to old2, are deleted. Red survives because the hit refreshed it,
        // and the .tmp file is not counted although it is the oldest.
        assertEquals(Arrays.asList(false, false, false, true, true, true),
                Arrays.asList(old[0].exists(), old[1].exists(), old[2].exists(), old[3].exists(), redFile.exists(), tmp.exists()));
        // new.png brings the count back to 97 .png files, so a direct trim drops one more, old3,
        // leaving 96 .png files plus the .tmp file: 97 entries.
        new File(first.cacheDir, "new.png").createNewFile();
        first.trimDiskCache();
        assertFalse(old[3].exists());
        assertEquals(97, first.cacheDir.list().length);
    }
}
