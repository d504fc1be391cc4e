/*
 * Runs on the UI thread as the last step of every backup call, so the callback is answered and
 * busy is cleared on one thread.
 */
package unnamed;

/**
 * The reply of a backup call, posted to the UI thread by BackupPicker.finishPick: clears busy, then
 * answers error when there is one, else value. The reply is dropped once the activity is gone.
 */
public final class BackupReplyRunnable implements Runnable {
    public final BackupPicker picker;
    public final ProgressCallback callback;
    public final Object value;
    public final String error;

    public BackupReplyRunnable(BackupPicker picker, ProgressCallback callback, Object value, String error) {
        this.picker = picker;
        this.callback = callback;
        this.value = value;
        this.error = error;
    }

    @Override
    public final void run() {
        BackupPicker picker = this.picker;
        // busy is cleared before the cancel check, so a cancelled picker is not left busy.
        picker.busy = false;
        if (picker.cancelled) {
            return;
        }
        if (error != null) {
            callback.error("backup", error, null);
        } else {
            callback.success(value);
        }
    }
}
