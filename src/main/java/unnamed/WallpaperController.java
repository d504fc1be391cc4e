/*
 * Connects a named wallpaper channel on the given messenger to a WallpaperDelegate and a call
 * handler. It also keeps a single-thread executor, a wallpapers folder in app storage and a
 * private preferences file. getWallpaperFile returns the stored name as a File only when the name
 * fits the expected pattern and a regular file by that name exists.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.belvarel.launcher.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class WallpaperController {

    public ProgressCallback pendingCallback;

    public volatile boolean busy;

    public final Activity activity;

    public final Channel channel;

    public final WallpaperDelegate delegate;

    public final ExecutorService executor;

    public final File wallpaperDir;

    public final SharedPreferences preferences;

    public WallpaperController(MainActivity activity, MessageHandler messenger) {
        activity.getClass();
        messenger.getClass();
        this.activity = activity;
        this.channel = new Channel(messenger, "axial/wallpaper");
        this.delegate = new WallpaperDelegate(activity, this.channel);
        this.executor = Executors.newSingleThreadExecutor();
        File file = new File(activity.getFilesDir(), "wallpapers");
        file.mkdirs();
        this.wallpaperDir = file;
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = activity.getSharedPreferences("wallpaper", 0);
        this.channel.setHandler(new CallHandler(8, this));
    }

    public final File getWallpaperFile() {
        String string = this.preferences.getString("file", null);
        if (string == null) {
            return null;
        }
        // Only accept file names written by this controller
        Pattern pattern = Pattern.compile("wallpaper-[0-9]+\\.jpg");
        pattern.getClass();
        // matches requires the whole name to fit, so wallpaper-12.jpg passes, while a name with a
        // path prefix or no digits is rejected.
        if (!pattern.matcher(string).matches()) {
            string = null;
        }
        if (string == null) {
            return null;
        }
        File file = new File(this.wallpaperDir, string);
        // A missing entry, or a directory by that name, gives null.
        if (file.isFile()) {
            return file;
        }
        return null;
    }
}
