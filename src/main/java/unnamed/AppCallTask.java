/*
 * A background job for one channel call. It reads the arguments, does the slow icon or shortcut
 * lookup off the UI thread, and posts a StorageTask with the result to the UI thread. Any
 * exception, including a failed argument cast, becomes an AppsTask of kind 1 posted to the UI
 * thread, which answers with the error.
 */
package unnamed;

import com.belvarel.launcher.MainActivity;

import java.util.ArrayList;

/**
 * Runs on the background executor and replies on the UI thread. kind 0 renders the icon of
 * "component" at "quality" as PNG bytes; kind 1 lists the shortcuts of "package". A failure ends
 * in the "launcher" error.
 */
public final class AppCallTask implements Runnable {
    public final ChannelHolder call;
    public final MainActivity activity;
    public final ProgressCallback callback;
    public final int kind;

    public AppCallTask(ChannelHolder call, MainActivity activity, ProgressCallback callback, int kind) {
        this.call = call;
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        try {
            // Only kind 0 is matched; any other kind lists shortcuts.
            switch (this.kind) {
                case 0:
                    String component = (String) this.call.argument("component");
                    String quality = (String) this.call.argument("quality");
                    // A missing component gives a null icon; a missing quality is "automatic".
                    byte[] bytes = ((QuickAppIconCache) activity.iconCache.getValue()).loadIconBytes(component != null ? component : "", quality != null ? quality : "automatic");
                    // The result goes back through StorageTask, with kind 2 here and kind 0 for
                    // shortcuts, so the callback is answered on the UI thread.
                    activity.runOnUiThread(new StorageTask(activity, this.callback, bytes, 2));
                    return;
                default:
                    // A missing package argument is passed on as null.
                    ArrayList shortcuts = ((ShortcutHelper) activity.shortcutHelper.getValue()).getShortcuts((String) this.call.argument("package"));
                    activity.runOnUiThread(new StorageTask(activity, this.callback, shortcuts, 0));
                    return;
            }
        } catch (Exception e) {
            // The callback is never answered from this thread; even the failure is posted.
            activity.runOnUiThread(new AppsTask(activity, this.callback, 1));
        }
    }
}
