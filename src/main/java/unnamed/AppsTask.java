/*
 * Runs the app-list query of a channel call, and also serves as the shared failure reply. Kind 0
 * queries the apps and hands the list to a StorageTask. The error kind is reused by AppCallTask
 * and by this class's own catch.
 */
package unnamed;

import com.belvarel.launcher.MainActivity;

import java.util.List;

/**
 * kind 0 runs on the background executor: it lists the launchable apps and replies on the UI
 * thread. kind 1 runs on the UI thread and answers with the "launcher" error, unless the activity
 * is destroyed.
 */
public final class AppsTask implements Runnable {
    public final MainActivity activity;
    public final ProgressCallback callback;
    public final int kind;

    public AppsTask(MainActivity activity, ProgressCallback callback, int kind) {
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Only kind 0 is matched; every other kind is the error reply.
        switch (this.kind) {
            case 0:
                try {
                    List apps = activity.queryLaunchableApps();
                    activity.runOnUiThread(new StorageTask(activity, this.callback, apps, 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new AppsTask(activity, this.callback, 1));
                }
                return;
            default:
                // A destroyed activity gets no reply at all.
                if (!activity.isDestroyed()) {
                    this.callback.error("launcher", "The requested application or system action is unavailable", null);
                }
                return;
        }
    }
}
