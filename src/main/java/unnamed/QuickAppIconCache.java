/*
 * Produces PNG bytes of a recolored, re-centered activity icon, cached in memory and in a capped
 * directory of files. loadIconBytes builds a key from the component, package version, quality and
 * pixel size. It checks the in-memory LRU, then a disk file named by the key's SHA-256. Only when
 * both miss does it render the icon, pass it through processIcon, compress it and store it in both
 * caches. processIcon strips a detected background, recolors the pixels through tintColor and
 * rescales the visible area. trimDiskCache runs after each successful disk write.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

public final class QuickAppIconCache {
    /**
     * Number of PNG files trimDiskCache keeps: after sorting with LastModifiedComparator, files
     * from index 96 onward are deleted.
     */
    private static final int MAX_DISK_ENTRIES = 96;
    public final Context context;
    public final File cacheDir;
    /**
     * Maps each cache key to encoded PNG bytes; 2097152 is passed to BitmapLruCache as its limit,
     * and how entries are measured against it is up to that class.
     */
    public final BitmapLruCache memoryCache = new BitmapLruCache(2097152);

    public QuickAppIconCache(Context context) {
        this.context = context;
        File file = new File(context.getCacheDir(), "quick_app_icons");
        // The mkdirs result is ignored; if the directory cannot be created, disk reads simply miss
        // and disk writes fail inside the best-effort block.
        file.mkdirs();
        this.cacheDir = file;
    }

    /**
     * Returns PNG bytes for the activity named in ComponentName's flattened form, or null when the
     * string does not parse. Package lookup, icon lookup, hashing and encoding errors propagate to
     * the caller; disk read and write errors do not.
     */
    public final byte[] loadIconBytes(String componentString, String quality) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        long versionCode;
        PackageInfo packageInfo;
        int size;
        ComponentName componentName = ComponentName.unflattenFromString(componentString);
        if (componentName == null) {
            return null;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        Context context = this.context;
        // From API 33 the PackageInfoFlags overload is used; older releases use the int-flags
        // overload. Both pass no flags.
        if (sdkInt >= 33) {
            packageInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), PackageManager.PackageInfoFlags.of(0));
        } else {
            packageInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
        }
        // Long version codes exist from API 28; before that the int versionCode is widened.
        // Because the version is part of the key, an app update yields a new key and the old
        // entries are no longer hit.
        if (sdkInt >= 28) {
            versionCode = packageInfo.getLongVersionCode();
        } else {
            versionCode = packageInfo.versionCode;
        }
        // Unknown quality strings become automatic so they share one key and one size:
        // bestAppearance draws at 256 px, performance at 128 px, anything else at 192 px.
        if (!quality.equals("bestAppearance") && !quality.equals("performance")) {
            quality = "automatic";
        }
        if (quality.equals("bestAppearance")) {
            size = 256;
        } else {
            if (quality.equals("performance")) {
                size = 128;
            } else {
                size = 192;
            }
        }
        // For example, component pkg/.Main at version 5 with quality performance gives
        // layered-monochrome-v4|pkg/.Main|5|performance|128; any change to the fixed prefix misses
        // every existing entry.
        String key = "layered-monochrome-v4|" + componentString + "|" + versionCode + "|" + quality + "|" + size;
        BitmapLruCache bitmapLruCache = this.memoryCache;
        byte[] cached = bitmapLruCache.get(key);
        if (cached != null) {
            return cached;
        }
        // Hashing the key gives a fixed-length file name: 32 digest bytes become 64 hex characters
        // plus .png, whatever characters the component string holds.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] digest = messageDigest.digest(bytes);
        // Hex-encoded digest used as the disk file name
        StringBuilder sb = new StringBuilder("");
        int count = 0;
        for (byte digestByte : digest) {
            count++;
            // The separators appended here and at the end are empty, so the hex pairs run together
            // with no delimiter.
            if (count > 1) {
                sb.append("");
            }
            // For a Byte argument, %02x prints negative values as their unsigned form, so a byte
            // of -1 becomes ff and 10 becomes 0a.
            sb.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(digestByte)}, 1)));
        }
        sb.append("");
        String fileName = sb.toString().concat(".png");
        File file = this.cacheDir;
        File cacheFile = new File(file, fileName);
        // Disk hit path: a failed read or a zero-length file counts as a miss and falls through to
        // re-rendering, which then overwrites the file.
        if (cacheFile.isFile()) {
            Object readResult;
            try {
                readResult = CloseUtils.readBytes(cacheFile);
            } catch (Throwable th) {
                readResult = ResultKt.createFailure(th);
            }
            // A failure result from the catch above maps to null; any other result is the file's
            // bytes.
            byte[] stored = (byte[]) (readResult instanceof Result.Failure ? null : readResult);
            if (stored != null) {
                if (stored.length == 0) {
                    stored = null;
                }
                if (stored != null) {
                    // A disk hit refills the memory cache and refreshes the file's modification
                    // time before returning.
                    bitmapLruCache.put(key, stored);
                    cacheFile.setLastModified(System.currentTimeMillis());
                    return stored;
                }
            }
        }
        // Throws NameNotFoundException if the activity no longer exists, even when the package
        // lookup above succeeded.
        Drawable activityIcon = context.getPackageManager().getActivityIcon(componentName);
        Drawable monochrome;
        Bitmap processed;
        // On API 33+, an adaptive icon with a monochrome layer is drawn from that layer with
        // tinted false, so every kept pixel becomes the same light gray at 76% of its alpha.
        if (sdkInt >= 33 && (activityIcon instanceof AdaptiveIconDrawable) && (monochrome = ((AdaptiveIconDrawable) activityIcon).getMonochrome()) != null) {
            Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            monochrome.setBounds(0, 0, size, size);
            monochrome.draw(new Canvas(source));
            processed = processIcon(source, quality, false);
        } else {
            // Otherwise an adaptive icon (API 26+) contributes only its foreground layer and drops
            // its background layer; other drawables are drawn whole, and this path uses
            // luminance-based tinting.
            if (sdkInt >= 26 && (activityIcon instanceof AdaptiveIconDrawable)) {
                activityIcon = ((AdaptiveIconDrawable) activityIcon).getForeground();
            }
            // The canvas is always size by size; processIcon relies on a square bitmap because it
            // reads only the width.
            Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            activityIcon.setBounds(0, 0, size, size);
            activityIcon.draw(new Canvas(source));
            processed = processIcon(source, quality, true);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] byteArray;
        try {
            // The PNG encoder is lossless and ignores the quality value of 100.
            processed.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
        } catch (Throwable th) {
            CloseUtils.closeFinally(byteArrayOutputStream, th);
            throw th;
        }
        byteArrayOutputStream.close();
        // Memory is filled before the disk write, so a failed disk write still leaves the result
        // cached.
        bitmapLruCache.put(key, byteArray);
        // Disk caching is best effort: any failure still returns the encoded icon
        try {
            // Writing to a .tmp sibling and renaming means the .png name appears only after all
            // bytes are written, when the rename succeeds. The .tmp name has extension tmp, so
            // trimDiskCache skips it.
            String tmpName = cacheFile.getName() + ".tmp";
            File tmpFile = new File(file, tmpName);
            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
            try {
                fileOutputStream.write(byteArray);
            } catch (Throwable th) {
                CloseUtils.closeFinally(fileOutputStream, th);
                throw th;
            }
            fileOutputStream.close();
            // If the rename fails, the bytes are written straight to the final file and the temp
            // file is deleted.
            if (!tmpFile.renameTo(cacheFile)) {
                FileOutputStream fileOutputStream2 = new FileOutputStream(cacheFile);
                try {
                    fileOutputStream2.write(byteArray);
                } catch (Throwable th) {
                    CloseUtils.closeFinally(fileOutputStream2, th);
                    throw th;
                }
                fileOutputStream2.close();
                tmpFile.delete();
            }
            // Trimming runs only after the new file has been written, so it counts the new entry.
            trimDiskCache();
        } catch (Throwable ignored) {
        }
        return byteArray;
    }

    /**
     * Expects a square bitmap and takes both dimensions from its width. It finds a dominant color
     * from a 15-bit histogram of opaque pixels and decides whether that color is a solid
     * background. It then derives a new alpha for each pixel and recolors it. If almost nothing
     * stays visible, it reverts to the original alpha. Finally it crops to the visible pixels,
     * scaled to half the side and centered.
     */
    public static Bitmap processIcon(Bitmap bitmap, String quality, boolean tinted) {
        int width = bitmap.getWidth();
        // For a 192 px icon this is 36864 pixels.
        int pixelCount = width * width;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, width);
        // Histogram over 15-bit colors, with per-bucket channel sums
        int[] bucketCounts = new int[32768];
        int[] redSums = new int[32768];
        int[] greenSums = new int[32768];
        int[] blueSums = new int[32768];
        // Pixels with alpha below 24 count as transparent; pixels with alpha of 96 or more are
        // opaque and go into the histogram; pixels from 24 to 95 are in neither count.
        int transparentCount = 0;
        int opaqueCount = 0;
        for (int p = 0; p < pixelCount; p++) {
            int pixel = pixels[p];
            int alpha = Color.alpha(pixel);
            if (alpha < 24) {
                transparentCount++;
            } else if (alpha >= 96) {
                opaqueCount++;
                // The bucket keeps the top five bits of each channel. For example, (200,100,50)
                // gives 25<<10 | 12<<5 | 6 = 25990.
                int bucket = Color.red(pixel) >> 3 << 10 | Color.green(pixel) >> 3 << 5 | Color.blue(pixel) >> 3;
                bucketCounts[bucket]++;
                redSums[bucket] += Color.red(pixel);
                greenSums[bucket] += Color.green(pixel);
                blueSums[bucket] += Color.blue(pixel);
            }
        }
        // The strict comparison keeps the lowest bucket on ties; with no opaque pixels every count
        // is zero and topCount ends as zero.
        int topBucket = 0;
        for (int bucket = 1; bucket < 32768; bucket++) {
            if (bucketCounts[bucket] > bucketCounts[topBucket]) {
                topBucket = bucket;
            }
        }
        int topCount = bucketCounts[topBucket];
        int dominantColor;
        if (topCount == 0) {
            dominantColor = 0;
        } else {
            // The dominant color is the average of the real pixels in the top bucket, not the
            // bucket's rounded value.
            dominantColor = Color.rgb(redSums[topBucket] / topCount, greenSums[topBucket] / topCount, blueSums[topBucket] / topCount);
        }
        int threshold;
        // This is the distance at or below which a pixel matches the dominant color: 38, 26 or 32
        // by quality.
        if (quality.equals("bestAppearance")) {
            threshold = 38;
        } else if (quality.equals("performance")) {
            threshold = 26;
        } else {
            threshold = 32;
        }
        int distinctCount;
        if (topCount > 0) {
            distinctCount = 0;
            for (int p = 0; p < pixelCount; p++) {
                int pixel = pixels[p];
                // Counts opaque pixels clearly unlike the dominant color, for example distance
                // above 44 for bestAppearance.
                if (Color.alpha(pixel) >= 96 && colorDistance(pixel, dominantColor) > threshold + 12) {
                    distinctCount++;
                }
            }
        } else {
            distinctCount = 0;
        }
        double total = pixelCount;
        // True when fewer than 5% of pixels are below alpha 24; for 192 px, at most 1843 such
        // pixels.
        boolean mostlyOpaque = transparentCount < 0.05 * total;
        double opaqueTotal = opaqueCount;
        // A solid background needs the top bucket to hold over 28% of opaque pixels while over 4%
        // of opaque pixels differ clearly from it.
        boolean hasSolidBackground = topCount > 0.28 * opaqueTotal && distinctCount > opaqueTotal * 0.04;
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        int[] outPixels = new int[pixelCount];
        // Corner squares sampled as background color references
        DataField[] corners = new DataField[4];
        // Corner squares are width/12 pixels wide but at least 2: 16 for 192 px, 10 for 128 px and
        // 21 for 256 px. far places them flush with the right and bottom edges.
        int cornerSize = Math.max(2, width / 12);
        Integer zero = 0;
        corners[0] = new DataField(zero, zero);
        int far = width - cornerSize;
        corners[1] = new DataField(Integer.valueOf(far), zero);
        corners[2] = new DataField(zero, Integer.valueOf(far));
        corners[3] = new DataField(Integer.valueOf(far), Integer.valueOf(far));
        ArrayList cornerColors = new ArrayList();
        for (int c = 0; c < 4; c++) {
            DataField corner = corners[c];
            int left = ((Number) corner.first).intValue();
            int top = ((Number) corner.second).intValue();
            int bottom = top + cornerSize;
            long redSum = 0L;
            long greenSum = 0L;
            long blueSum = 0L;
            int sampleCount = 0;
            for (int y = top; y < bottom; y++) {
                int right = left + cornerSize;
                for (int x = left; x < right; x++) {
                    int pixel = pixels[y * width + x];
                    if (Color.alpha(pixel) >= 96) {
                        sampleCount++;
                        redSum += Color.red(pixel);
                        greenSum += Color.green(pixel);
                        blueSum += Color.blue(pixel);
                    }
                }
            }
            Integer average;
            // A corner with no opaque pixel adds no color, so the list holds between zero and four
            // colors.
            if (sampleCount == 0) {
                average = null;
            } else {
                long samples = sampleCount;
                average = Color.rgb((int) (redSum / samples), (int) (greenSum / samples), (int) (blueSum / samples));
            }
            if (average != null) {
                cornerColors.add(average);
            }
        }
        for (int p = 0; p < pixelCount; p++) {
            int pixel = pixels[p];
            int alpha = Color.alpha(pixel);
            // Solid background: a pixel within threshold of the dominant color becomes fully
            // transparent, and the next 18 steps fade in linearly. For example, with threshold 32,
            // distance 41 and alpha 255, the result is 9*255/18 = 127.
            if (alpha >= 8 && hasSolidBackground) {
                int distance = colorDistance(pixel, dominantColor);
                if (distance <= threshold) {
                    alpha = 0;
                } else if (distance < threshold + 18) {
                    alpha = (distance - threshold) * alpha / 18;
                }
            } else if (alpha >= 8 && mostlyOpaque && topCount > 0) {
                Iterator iterator = cornerColors.iterator();
                Integer nearest;
                if (!iterator.hasNext()) {
                    nearest = null;
                } else {
                    nearest = colorDistance(pixel, ((Number) iterator.next()).intValue());
                    while (iterator.hasNext()) {
                        Integer candidate = colorDistance(pixel, ((Number) iterator.next()).intValue());
                        // Keeps the smallest distance among the corner colors.
                        if (nearest.compareTo(candidate) > 0) {
                            nearest = candidate;
                        }
                    }
                }
                int distance;
                if (nearest != null) {
                    distance = nearest;
                } else {
                    distance = colorDistance(pixel, dominantColor);
                }
                distance -= 12;
                // Distance 12 or less gives 0 and 74 or more gives full alpha, never above the
                // original. For example, distance 43 gives 31*255/62 = 127.
                alpha = RangesKt.coerceIn(distance * 255 / 62, 0, alpha);
            }
            outPixels[p] = tintColor(pixel, alpha, tinted);
        }
        // Counts pixels above alpha 18; if fewer than 0.8% remain (under 295 for 192 px), all
        // pixels are re-tinted with their original alpha.
        int visibleCount = 0;
        for (int p = 0; p < pixelCount; p++) {
            if (Color.alpha(outPixels[p]) > 18) {
                visibleCount++;
            }
        }
        // Too little left after background removal: keep the original alpha
        if (visibleCount < total * 0.008) {
            for (int p = 0; p < pixelCount; p++) {
                int pixel = pixels[p];
                outPixels[p] = tintColor(pixel, Color.alpha(pixel), tinted);
            }
        }
        output.setPixels(outPixels, 0, width, 0, 0, width, width);
        int outWidth = output.getWidth();
        int outHeight = output.getHeight();
        int[] outputPixels = new int[outWidth * outHeight];
        output.getPixels(outputPixels, 0, outWidth, 0, 0, outWidth, outHeight);
        // Bounds start inverted so that when no pixel is visible, maxX stays below minX and the
        // bitmap is returned unscaled.
        int maxX = -1;
        int minX = outWidth;
        int minY = outHeight;
        int maxY = -1;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                if (Color.alpha(outputPixels[y * outWidth + x]) > 18) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // Scale the visible bounds to half the icon size and center them
        if (maxX >= minX && maxY >= minY) {
            // The target is half the side, and both enlarging and shrinking keep the aspect ratio.
            // For example, on 192 px a 120x60 area scales by min(0.8,1.6) to 96x48 and is placed
            // at left 48, top 72.
            float target = (int) (Math.min(outWidth, outHeight) * 0.5f);
            float boundsWidth = maxX - minX + 1;
            float boundsHeight = maxY - minY + 1;
            float scale = Math.min(target / boundsWidth, target / boundsHeight);
            int scaledWidth = Math.max(1, (int) (boundsWidth * scale));
            int scaledHeight = Math.max(1, (int) (boundsHeight * scale));
            int left = (outWidth - scaledWidth) / 2;
            int top = (outHeight - scaledHeight) / 2;
            Bitmap centered = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            // Paint flags 3 combine anti-aliasing (1) and bitmap filtering (2) for smooth scaling.
            new Canvas(centered).drawBitmap(output, new Rect(minX, minY, maxX + 1, maxY + 1), new Rect(left, top, scaledWidth + left, scaledHeight + top), new Paint(3));
            return centered;
        }
        return output;
    }

    /**
     * Largest per-channel RGB difference, ignoring alpha. For example, (10,200,30) and (40,190,30)
     * are 30 apart.
     */
    public static int colorDistance(int first, int second) {
        return Math.max(Math.abs(Color.red(first) - Color.red(second)), Math.max(Math.abs(Color.green(first) - Color.green(second)), Math.abs(Color.blue(first) - Color.blue(second))));
    }

    public static int tintColor(int color, int alpha, boolean tinted) {
        if (!tinted) {
            // Untinted output is a fixed light gray at 76% of the given alpha; alpha 255 becomes
            // 193.
            return Color.argb(RangesKt.coerceIn((int) (alpha * 0.76f), 0, 255), 242, 244, 247);
        }
        // The weights 54, 183 and 19 sum to 256, so luminance stays within 0..255.
        int luminance = ((Color.red(color) * 54) + (Color.green(color) * 183) + (Color.blue(color) * 19)) / 256;
        float f = luminance / 255.0f;
        int shade = (luminance * 30) / 255;
        // Brighter sources get a lighter shade and more opacity. White gives rgb(246,247,249) at
        // 80% alpha; black gives rgb(216,217,219) at 68% alpha.
        int tintAlpha = RangesKt.coerceIn((int) (alpha * (0.68f + (0.12f * f))), 0, 255);
        return Color.argb(tintAlpha, shade + 216, shade + 217, Math.min(255, shade + 219));
    }

    /**
     * Keeps at most MAX_DISK_ENTRIES PNG files in the cache directory and does nothing if the
     * listing returns null. Only names whose text after the last dot is exactly png are counted,
     * so temp files are never removed here.
     */
    public final void trimDiskCache() {
        File[] files = this.cacheDir.listFiles();
        if (files != null) {
            ArrayList pngFiles = new ArrayList();
            for (File file : files) {
                String name = file.getName();
                int length = name.length();
                int lastDot = name.lastIndexOf('.', length - 1);
                String extension = "";
                if (lastDot != -1) {
                    extension = name.substring(lastDot + 1, length);
                }
                if (extension.equals("png")) {
                    pngFiles.add(file);
                }
            }
            // Deletion depends on this order: the files after the first 96 are removed.
            List sorted = kotlin.collections.CollectionsKt.sortedWith(pngFiles, new LastModifiedComparator(0));
            // For example, 100 PNG files give an excess of 4, and the files at sorted indices 96
            // to 99 are deleted.
            int excess = sorted.size() - MAX_DISK_ENTRIES;
            Iterable stale;
            if (excess <= 0) {
                stale = kotlin.collections.CollectionsKt.emptyList();
            } else if (excess == 1) {
                if (sorted.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                stale = kotlin.collections.CollectionsKt.listOf(sorted.get(sorted.size() - 1));
            } else {
                ArrayList staleList = new ArrayList(excess);
                if (sorted instanceof RandomAccess) {
                    int sortedSize = sorted.size();
                    for (int i = MAX_DISK_ENTRIES; i < sortedSize; i++) {
                        staleList.add(sorted.get(i));
                    }
                } else {
                    Iterator it = sorted.listIterator(MAX_DISK_ENTRIES);
                    while (it.hasNext()) {
                        staleList.add(it.next());
                    }
                }
                stale = staleList;
            }
            // Delete results are ignored; a file that cannot be removed is counted again on the
            // next trim.
            for (File file : (Iterable<File>) stale) {
                file.delete();
            }
        }
    }
}
