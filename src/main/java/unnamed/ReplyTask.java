/*
 * Sends one failure reply from a background task after checking its owner's lifecycle flag. A
 * usage call is answered only while its handler is not destroyed. A wallpaper import is answered
 * after the store's pending callback is cleared, unless the store was cancelled.
 */
package unnamed;

/**
 * The failure reply of a background task, posted to the UI thread. Kind 0 answers a usage call
 * (target UsageAccessHandler), kind 1 a wallpaper import (target WallpaperStore).
 */
public final class ReplyTask implements Runnable {
    public final Object target;
    public final ProgressCallback callback;
    public final int kind;

    public ReplyTask(Object target, ProgressCallback callback, int kind) {
        this.target = target;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every kind other than 0 is treated as a wallpaper import, and target is cast to
        // WallpaperStore.
        if (kind == 0) {
            // A destroyed handler has already answered, so nothing is sent.
            if (!((UsageAccessHandler) target).destroyed) {
                callback.error("usage", "Usage data is unavailable", null);
            }
            return;
        }
        WallpaperStore store = (WallpaperStore) target;
        // onDestroy answers the pending pick itself once cancelled is set.
        if (store.cancelled) {
            return;
        }
        // Cleared before replying, so the store no longer holds a callback that has already been
        // answered.
        store.pendingCallback = null;
        callback.error("import", "The image could not be imported", null);
    }
}
