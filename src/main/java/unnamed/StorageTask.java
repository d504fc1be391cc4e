/*
 * Runs one of seven jobs on three untyped slots: kind picks the job, and the casts in each branch
 * fix what each slot must hold. Kinds 0 to 2 pass a ready result to a ProgressCallback unless the
 * MainActivity has been destroyed. Kind 3 serves a load, save or query request, then posts a kind
 * 4 task to the UI thread to deliver the reply, or posts a ReplyTask on failure. Kind 5 copies a
 * picked Uri into a temp file and re-encodes it as a JPEG. It then posts a default-branch task
 * that commits the new file name and answers the callback.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belvarel.launcher.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class StorageTask implements Runnable {

    /**
     * Values 0 to 5 select their own branch, and any other value, such as the 6 posted by the
     * import path, runs the default branch.
     */
    public final int kind;

    /**
     * What each slot holds depends on kind; a slot of the wrong type fails with ClassCastException
     * only when run executes.
     */
    public final Object any;
    public final Object any2;
    public final Object any3;

    /**
     * Kind 3 stores the result in any2 and the handler in any3, unlike the order of the
     * parameters.
     */
    public StorageTask(final ChannelHolder request, final UsageAccessHandler handler, final ProgressCallback result) {
        super();
        this.kind = 3;
        this.any = request;
        this.any3 = handler;
        this.any2 = result;
    }

    /**
     * Stores the slots as given without checking them, so the caller must match them to the casts
     * of the chosen kind.
     */
    public StorageTask(final Object any, final Object any2, final Object any3, final int kind) {
        super();
        this.kind = kind;
        this.any = any;
        this.any2 = any2;
        this.any3 = any3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final MainActivity activity = (MainActivity) any;
                final ProgressCallback shortcutsCallback = (ProgressCallback) any2;
                final ArrayList shortcuts = (ArrayList) any3;
                // If the activity is destroyed, the result is dropped and the callback receives
                // neither success nor error.
                if (!activity.isDestroyed()) {
                    shortcutsCallback.success(shortcuts);
                }
                return;

            case 1:
                final MainActivity activity1 = (MainActivity) any;
                final ProgressCallback appsCallback = (ProgressCallback) any2;
                final List items = (List) any3;
                if (!activity1.isDestroyed()) {
                    appsCallback.success(items);
                }
                return;

            case 2:
                final MainActivity activity3 = (MainActivity) any;
                final ProgressCallback iconCallback = (ProgressCallback) any2;
                final byte[] bytes = (byte[]) any3;
                if (!activity3.isDestroyed()) {
                    iconCallback.success(bytes);
                }
                return;

            case 3:
                final ChannelHolder call = (ChannelHolder) any;
                final UsageAccessHandler handler = (UsageAccessHandler) any3;
                final Activity activity4 = handler.activity;
                final SharedPreferences prefs = handler.preferences;
                final ProgressCallback usageCallback = (ProgressCallback) any2;
                try {
                    // The request name must be a String. Any other type throws ClassCastException,
                    // which the catch below turns into an error reply.
                    final String state = (String) call.value;
                    final Object reply;

                    // The hash picks a branch and equals confirms it, so a different string with a
                    // colliding hash still ends in IllegalArgumentException.
                    switch (state.hashCode()) {
                        case 3327206:
                            if (state.equals("load")) {
                                // Falls back to "{}" when nothing is saved or the stored value is
                                // null, so parseState receives an empty JSONObject.
                                final String saved = prefs.getString("state", "{}");
                                reply = UsageAccessHandler.parseState(new JSONObject(saved != null ? saved : "{}"));
                                break;
                            }
                            throw new IllegalArgumentException();

                        case 3522941:
                            if (state.equals("save")) {
                                final Object arguments = call.arguments;
                                // Null or non-Map arguments are rejected, which sends the error
                                // reply.
                                final Map map = arguments instanceof Map ? (Map) arguments : null;
                                if (map == null) {
                                    throw new IllegalArgumentException();
                                }
                                // commit writes synchronously and returns false on failure. That
                                // failure becomes IllegalStateException and so an error reply.
                                if (!prefs.edit().putString("state", new JSONObject(map).toString()).commit()) {
                                    throw new IllegalStateException();
                                }
                                reply = null;
                                break;
                            }
                            throw new IllegalArgumentException();

                        case 107944136:
                            if (state.equals("query")) {
                                // A missing "since" counts as 0, and an Integer 12 becomes 12L. A
                                // value that is not a Number throws ClassCastException and gives
                                // the error reply.
                                final Number val = (Number) call.argument("since");
                                reply = handler.query((val == null ? Integer.valueOf(0) : val).longValue());
                                break;
                            }
                            throw new IllegalArgumentException();

                        default:
                            throw new IllegalArgumentException();
                    }
                    // The reply, which is null for save, reaches the callback only through kind 4
                    // on the UI thread.
                    activity4.runOnUiThread(new StorageTask(handler, usageCallback, reply, 4));
                } catch (Exception ex2) {
                    // Any Exception from the cast, parsing, preferences or the query lands here.
                    // The ReplyTask with mode 0 then answers on the UI thread.
                    activity4.runOnUiThread(new ReplyTask(handler, usageCallback, 0));
                }
                return;

            case 4:
                final UsageAccessHandler replyHandler = (UsageAccessHandler) any;
                final ProgressCallback replyCallback = (ProgressCallback) any2;
                final Object result = any3;
                // The reply is sent only while destroyed is false and is otherwise dropped.
                if (!replyHandler.destroyed) {
                    replyCallback.success(result);
                    // After the success call, break and return have the same effect here.
                    break;
                }
                break;

            case 5:
                final WallpaperStore store = (WallpaperStore) any;
                final Uri source = (Uri) any2;
                final ProgressCallback callback = (ProgressCallback) any3;
                // Both start as null so that the cleanup code below can tell which files were
                // actually created.
                File tempFile = null;
                File file = null;
                try {
                    try {
                        final Activity hostActivity = store.activity;
                        // The temp copy lives in wallpaperDir and is deleted on every path out of
                        // this branch.
                        tempFile = File.createTempFile("import-", ".tmp", store.wallpaperDir);
                        final InputStream input = hostActivity.getContentResolver().openInputStream(source);
                        // A null stream from the content resolver counts as bad input and goes to
                        // the error reply.
                        if (input == null) {
                            throw new IllegalArgumentException();
                        }
                        try {
                            final FileOutputStream output = new FileOutputStream(Objects.requireNonNull(tempFile));
                            try {
                                // The content is copied in chunks of 32 KiB.
                                final byte[] buffer = new byte[0x8000];
                                int count = 0;
                                int read;
                                // Copy the picked content, refusing anything above 32 MiB
                                while ((read = input.read(buffer)) >= 0) {
                                    // The running total is checked after each read and before the
                                    // write, so exactly 33554432 bytes pass and one byte more
                                    // fails. The check stops the copy long before the int count
                                    // could overflow.
                                    count += read;
                                    if (count > 33554432) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    output.write(buffer, 0, read);
                                }
                            } catch (final Throwable t) {
                                // closeFinally closes the stream while keeping t as the failure
                                // that is rethrown.
                                CloseUtils.closeFinally(output, t);
                                throw t;
                            }
                            output.close();
                        } catch (final Throwable t) {
                            CloseUtils.closeFinally(input, t);
                            throw t;
                        }
                        input.close();
                        // The bitmap is decoded from the local copy, so the source Uri is read
                        // only once.
                        final Bitmap bitmap = WallpaperStore.decodeScaledBitmap(tempFile, 1600);
                        // nanoTime gives each import a new name, so the file currently in use is
                        // not overwritten before the preferences switch over.
                        file = new File(store.wallpaperDir, "wallpaper-" + System.nanoTime() + ".jpg");
                        try {
                            final FileOutputStream output = new FileOutputStream(file);
                            try {
                                // If compress reports failure, the exception handler below deletes
                                // the partly written JPEG and sends the error reply.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            } catch (final Throwable t) {
                                CloseUtils.closeFinally(output, t);
                                throw t;
                            }
                            output.close();
                        } finally {
                            // The bitmap is recycled whether or not the JPEG was written.
                            bitmap.recycle();
                        }
                        // The swap to the new file happens in the default branch on the UI thread.
                        hostActivity.runOnUiThread(new StorageTask(store, file, callback, 6));
                    } catch (final Exception ex) {
                        // Only the output JPEG is removed here. The temp copy is removed after
                        // this try, on both the success and the failure path.
                        if (file != null) {
                            file.delete();
                        }
                        store.activity.runOnUiThread(new ReplyTask(store, callback, 1));
                    }
                } catch (final Throwable throwable) {
                    // Throwables that are not Exceptions escape the inner handler, so the temp
                    // copy is deleted here before they propagate.
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    throw throwable;
                }
                if (tempFile != null) {
                    tempFile.delete();
                }
                return;

            default:
                // Reached for any kind other than 0 to 5; the import path posts this task with
                // kind 6.
                final WallpaperStore wallpaper = (WallpaperStore) any;
                final File temp = (File) any2;
                final ProgressCallback pickCallback = (ProgressCallback) any3;

                // Once cancelled, the new file is discarded and no reply is sent from here.
                if (wallpaper.cancelled) {
                    temp.delete();
                    return;
                }

                // The current file is read before the new name is committed, so it still refers to
                // the previous wallpaper.
                final File oldFile = wallpaper.getWallpaperFile();
                // If the commit fails, the new file is deleted, the old one stays, and the
                // callback gets the "save" error.
                if (!wallpaper.preferences.edit().putString("file", temp.getName()).commit()) {
                    temp.delete();
                    wallpaper.pendingCallback = null;
                    pickCallback.error("save", "Wallpaper could not be saved", null);
                    return;
                }

                // The old file is deleted only after the new name has been committed, so a failed
                // commit leaves it in place.
                if (oldFile != null) {
                    oldFile.delete();
                }
                // pendingCallback is cleared on both outcomes before the reply.
                wallpaper.pendingCallback = null;
                pickCallback.success(temp.getAbsolutePath());
                return;
        }
    }

}
