/*
 * Keeps wallpaper images in a "wallpapers" folder under the app's files directory and records the
 * current file name in a private preferences file. The constructor wires a host channel, a
 * carousel that shares that channel, and a single-thread executor, and it installs the channel's
 * message handler last. decodeScaledBitmap loads an image file as a downsized bitmap.
 * getWallpaperFile turns the stored name back into an existing file, or null.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.belvarel.launcher.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class WallpaperStore {
    public final Activity activity;

    public final HostChannel channel;
    public final WallpaperCarousel carousel;
    public final ExecutorService executor;
    public ProgressCallback pendingCallback;
    /**
     * Being volatile, a write from one thread is seen by reads on any other thread.
     */
    public volatile boolean cancelled;
    public final File wallpaperDir;
    public final SharedPreferences preferences;

    public WallpaperStore(MainActivity activity, BinaryMessenger messenger) {
        activity.getClass();
        messenger.getClass();
        this.activity = activity;
        this.channel = new HostChannel(messenger, "axial/wallpaper");
        this.carousel = new WallpaperCarousel(activity, this.channel);
        // A single-thread executor runs the tasks it is given one at a time, in the order they
        // were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        File wallpaperDir = new File(activity.getFilesDir(), "wallpapers");
        // mkdirs creates the folder and any missing parents. It does nothing when the folder
        // already exists.
        wallpaperDir.mkdirs();
        this.wallpaperDir = wallpaperDir;
        // Mode 0 is Context.MODE_PRIVATE, so the preferences file is private to this app.
        this.preferences = activity.getSharedPreferences("wallpaper", 0);
        // The handler receives this object only after every final field has been assigned.
        this.channel.setHandler(new ChannelMessageHandler(8, this));
    }

    public static Bitmap decodeScaledBitmap(File file, int maxSize) throws IOException {
        // API 28+: decode with ImageDecoder
        if (Build.VERSION.SDK_INT >= 28) {
            ImageDecoder.Source source = ImageDecoder.createSource(file);
            Bitmap decoded = ImageDecoder.decodeBitmap(source, new HeaderListener(maxSize));
            // This is a null check: getClass throws NullPointerException if the decoder returned
            // null.
            decoded.getClass();
            return decoded;
        } else {
            // Fallback: use BitmapFactory with inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeFile(file.getPath(), options);

            // Reject images without bounds or with too many pixels
            if (options.outWidth <= 0 || options.outHeight <= 0 || (long) options.outWidth * (long) options.outHeight > 120_000_000L) {
                Assertions.require("Failed requirement.");
                return null;
            }

            // Double inSampleSize until the longer side is at most maxSize px
            options.inSampleSize = 1;
            // Example: with maxSize 1600, 4000×3000 tries 1, 2, 4. 4000/4 = 1000 ≤ 1600, so the
            // sample size is 4.
            int maxDimension = Math.max(options.outWidth, options.outHeight);
            while (maxDimension / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            // The bounds-only flag must be cleared, or the next decodeFile would again return no
            // pixels.
            options.inJustDecodeBounds = false;

            Bitmap srcBitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (srcBitmap == null) {
                // decodeFile returns null when it cannot decode the file, and that case is turned
                // into an exception here.
                throw new IllegalArgumentException();
            }

            // Handle EXIF rotation
            Matrix matrix = new Matrix();
            ExifInterface exif = new ExifInterface(file.getPath());
            String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            // A missing or non-numeric tag keeps NORMAL. NORMAL, and any value the switch does not
            // list, leaves the matrix as identity.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (orientationTag != null) {
                try {
                    orientation = Integer.parseInt(orientationTag);
                } catch (NumberFormatException e) {
                    // Keep the default orientation
                }
            }

            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    // postScale mirrors the already rotated image, so rotation happens first and
                    // the flip second.
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
            }

            // With filter set to true, scaling and rotation are smoothed. For an identity matrix,
            // createBitmap may return the source bitmap itself.
            Bitmap finalBitmap = Bitmap.createBitmap(
                    srcBitmap,
                    0, 0,
                    srcBitmap.getWidth(), srcBitmap.getHeight(),
                    matrix,
                    true
            );
            finalBitmap.getClass();
            // The source is recycled only when a new bitmap was made, so the returned bitmap is
            // never freed here.
            if (finalBitmap != srcBitmap) {
                srcBitmap.recycle();
            }

            return finalBitmap;
        }
    }

    public final File getWallpaperFile() {
        String name = this.preferences.getString("file", null);
        // Only names of the form wallpaper-<digits>.jpg are kept. For example, "wallpaper-17.jpg"
        // passes, while "../x.jpg" or "wallpaper-a.jpg" becomes null.
        if (name != null && !Pattern.compile("wallpaper-[0-9]+\\.jpg").matcher(name).matches()) {
            name = null;
        }
        if (name != null) {
            File f = new File(this.wallpaperDir, name);
            // isFile is false for a missing path or a directory, and both cases give null.
            if (f.isFile()) {
                return f;
            }
            return null;
        }
        return null;
    }
}
