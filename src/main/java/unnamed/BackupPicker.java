/*
 * Owns the backup channel and a one-thread executor. Channel calls arrive through a
 * ChannelMessageHandler, and commits queue a BackupPickRunnable whose result returns through
 * finishPick as a BackupReplyRunnable on the UI thread. A file pick takes two steps:
 * startFilePicker stores the callback and name, then hands control to the system picker, whose
 * result goes to the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvarel.launcher.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the "axial/backup" channel: applies a backup to the launcher "state" preference, and
 * exports or imports that state as a JSON document picked by the user.
 */
public final class BackupPicker {
    public final Activity activity;
    /** The launcher preferences file, the same object the hub locks around "state". */
    public final SharedPreferences preferences;
    public final HostChannel channel;
    public final ExecutorService executor;
    /**
     * Set by commit and cleared by every reply runnable.
     */
    public volatile boolean busy;
    /**
     * When true, replies are dropped, though busy is still cleared.
     */
    public boolean cancelled;
    /**
     * The callback and name of the last started pick, kept for its result; a second pick replaces
     * both.
     */
    public ProgressCallback pendingFile;
    public String pendingLabel;

    public BackupPicker(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        // Mode 0 is MODE_PRIVATE.
        this.preferences = activity.getSharedPreferences("launcher", 0);
        this.channel = new HostChannel(messenger, "axial/backup");
        // A single thread, so backup reads and writes run one at a time.
        this.executor = Executors.newSingleThreadExecutor();
        this.channel.setHandler(new ChannelMessageHandler(0, this));
    }

    /**
     * Replaces "state" with the "json" argument; the old state is kept as "backup_previous", so the
     * change can be undone. Replies TRUE once the write is committed.
     */
    public final void commit(ChannelHolder call, ProgressCallback callback) {
        String json = (String) call.argument("json");
        this.busy = true;
        // A null uri is acceptable here because request code 0 never opens a document.
        this.executor.execute(new BackupPickRunnable(0, this, null, callback, json));
    }

    /**
     * Opens the system picker: 4310 creates a JSON document named by the "name" argument for an
     * export, 4311 opens one for an import. The result comes back to the activity.
     */
    public final void startFilePicker(ChannelHolder call, ProgressCallback callback, int requestCode) {
        String label = (String) call.argument("name");
        Intent intent = new Intent(requestCode == MainActivity.BACKUP_SAVE_REQUEST ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        // Only an export suggests a file name; the open dialog takes none.
        if (requestCode == MainActivity.BACKUP_SAVE_REQUEST) {
            intent.putExtra(Intent.EXTRA_TITLE, label);
        }
        this.pendingFile = callback;
        this.pendingLabel = label;
        this.activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Replies on the UI thread and clears busy. The reply is dropped once the activity is gone.
     */
    public static void finishPick(BackupPicker picker, ProgressCallback callback, Object value, String error, int mask) {
        // error decides the reply: a non-null error is answered as an error, otherwise value is
        // sent.
        picker.activity.runOnUiThread(new BackupReplyRunnable(picker, callback, value, error));
    }
}
