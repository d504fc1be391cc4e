/*
 * Does the slow half of every backup call on the backup executor. It branches on request code to
 * commit, export or import the launcher state. It then hands either a value or an error message to
 * BackupPicker.finishPick, which replies on the UI thread. Reads and writes of the preferences
 * take the preferences object's lock.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belvarel.launcher.MainActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs on the backup executor after a pick. 4310 writes the launcher "state" to the created
 * document and replies TRUE; 4311 reads the opened document and replies its text. Request code 0
 * is a commit: label is the new "state", the old one is kept as "backup_previous", and it replies
 * TRUE once the write is committed. Every path ends in BackupPicker.finishPick.
 */
public final class BackupPickRunnable implements Runnable {
    public final int requestCode;
    public final BackupPicker picker;
    public final Uri uri;
    public final ProgressCallback callback;
    /** The document name asked for in the picker; for a commit, the new state. */
    public final String label;

    public BackupPickRunnable(int requestCode, BackupPicker picker, Uri uri, ProgressCallback callback, String label) {
        this.requestCode = requestCode;
        this.picker = picker;
        this.uri = uri;
        this.callback = callback;
        this.label = label;
    }

    @Override
    public final void run() {
        BackupPicker picker = this.picker;
        // The resolver comes from the activity; the commit path uses neither it nor the uri, which
        // is null there.
        ContentResolver resolver = picker.activity.getContentResolver();
        try {
            if (this.requestCode == 0) {
                SharedPreferences prefs = picker.preferences;
                // The lock keeps the read of the old state and the write of both keys together, so
                // no other holder of this lock sees them half done.
                synchronized (prefs) {
                    String previous = prefs.getString("state", null);
                    // commit() writes synchronously and returns false on failure, and the throw
                    // turns that into the apply error. A null previous removes backup_previous
                    // rather than storing a value.
                    if (!prefs.edit().putString("backup_previous", previous).putString("state", this.label).commit()) {
                        throw new IllegalStateException();
                    }
                }
                BackupPicker.finishPick(picker, this.callback, Boolean.TRUE, null, 4);
            } else if (this.requestCode == MainActivity.BACKUP_SAVE_REQUEST) {
                String state;
                synchronized (picker.preferences) {
                    // A missing state is null here; getBytes then throws, and the catch gives the
                    // save error.
                    state = picker.preferences.getString("state", null);
                }
                // "wt" truncates, so an existing document is replaced rather than partly overwritten.
                try (OutputStream output = resolver.openOutputStream(this.uri, "wt")) {
                    if (output == null) throw new FileNotFoundException();
                    output.write(state.getBytes(StandardCharsets.UTF_8));
                }
                BackupPicker.finishPick(picker, this.callback, Boolean.TRUE, null, 4);
            } else {
                byte[] bytes;
                try (InputStream input = resolver.openInputStream(this.uri)) {
                    if (input == null) throw new FileNotFoundException();
                    bytes = CloseUtils.readBytes(input);
                }
                // Bytes that are not valid UTF-8 are replaced rather than rejected.
                BackupPicker.finishPick(picker, this.callback, new String(bytes, StandardCharsets.UTF_8), null, 4);
            }
        } catch (Exception e) {
            // The message is chosen by request code, and the callback gets this error in place of
            // a value.
            BackupPicker.finishPick(picker, this.callback, null, this.requestCode == 0 ? "The backup could not be applied."
                    : this.requestCode == MainActivity.BACKUP_SAVE_REQUEST ? "The backup could not be saved." : "The backup could not be read.", 0);
        }
    }
}
