/*
 * Imports one image for a wallpaper carousel from a document tree on a worker thread. It takes ids
 * from a fresh tree listing or from the given list, builds or merges a round, then tries each
 * remaining id in turn: copy to a temp file, decode scaled to maxSize, save as JPEG. The first
 * success ends the loop, and failed ids are marked skipped in the round. The round is written back
 * and the outcome posted to the UI thread. Cancellation is detected through importer.generation
 * versus requestId or importer.cancelled.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref;

public final class CarouselImportTask implements Runnable {
    public final ProgressCallback callback;
    public final List documentIds;
    /**
     * Excluded from the ids tried, and passed to createRound and shuffleFirst.
     */
    public final String currentId;
    /**
     * Passed to decodeScaledBitmap as the scaling bound.
     */
    public final int maxSize;
    public final WallpaperCarousel importer;
    /**
     * Saved round read at the start; with no saved round a fresh one is built.
     */
    public final File roundFile;
    /**
     * Removed from importer.handler when run ends, whatever the outcome.
     */
    public final ImportListener timeout;
    public final String uriString;
    /**
     * When true, ids come from listing the tree and documentIds is not read.
     */
    public final boolean rescan;
    /**
     * A mismatch with importer.generation aborts the import before each file and before each read.
     */
    public final int requestId;

    public CarouselImportTask(String uriString, boolean rescan, WallpaperCarousel importer, int requestId, List documentIds, File roundFile, String currentId, int maxSize, ImportListener timeout, ProgressCallback callback) {
        this.uriString = uriString;
        this.rescan = rescan;
        this.importer = importer;
        this.requestId = requestId;
        this.documentIds = documentIds;
        this.roundFile = roundFile;
        this.currentId = currentId;
        this.maxSize = maxSize;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Holds the JPEG written for the chosen id; deleted on any failure, otherwise handed to
        // the UI.
        File destination = null;
        // Round file written near the end; deleted if a later step throws.
        File finalRound = null;
        try {
            try {
                Uri source = Uri.parse(this.uriString);
                List ids;
                if (this.rescan) {
                    source.getClass();
                    // A rescan lists ids from the tree; otherwise the given list is used and must
                    // be non-null.
                    ids = this.importer.listImageIds(source, this.requestId);
                }
                else {
                    ids = this.documentIds;
                    ids.getClass();
                }
                // Copy of the ids, fed to the round builders and later to FinishImportRunnable.
                final ArrayList pool = new ArrayList(ids);
                CarouselRound round = DocumentFiles.loadRound(this.roundFile);
                CarouselRound nextRound;
                // With no saved round in roundFile, start a fresh one from the pool; otherwise
                // merge the saved round with the pool.
                if (round == null) {
                    nextRound = DocumentFiles.createRound(pool, this.currentId);
                }
                else {
                    nextRound = CarouselRound.mergeWith(round, pool);
                }
                CarouselRound currentRound = CarouselRound.shuffleFirst(nextRound, this.currentId);
                // Holder so the chosen id can be passed to FinishImportRunnable by reference.
                Ref.ObjectRef result = new Ref.ObjectRef();
                // Set when any id fails, so the round with its skip marks is saved even if no id
                // succeeds.
                boolean rechargeRound = false;
                // currentId is never tried in this pass.
                Iterator iter = currentRound.remainingExcept(this.currentId).iterator();
                while (iter.hasNext()) {
                    String documentId = (String) iter.next();
                    if (this.importer.generation.get() != this.requestId || this.importer.cancelled) {
                        throw new InterruptedException();
                    }
                    File tempFile = null;
                    try {
                        try {
                            // Raw bytes for this id go to a temp file in wallpaperDir, deleted in
                            // the finally for every id.
                            tempFile = File.createTempFile("carousel-import-", ".tmp", this.importer.wallpaperDir);
                            final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(source, documentId);
                            final CancellationSignal cancelSignal = new CancellationSignal();
                            // Stored on the importer; cleared after the copy only if it is still
                            // this same signal.
                            this.importer.cancelSignal = cancelSignal;
                            final ContentResolver contentResolver = this.importer.activity.getContentResolver();
                            AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(documentUri, "r", cancelSignal);
                            // A null descriptor counts as a failure for this id, so it is skipped.
                            if (descriptor == null) {
                                throw new IllegalArgumentException();
                            }
                            // Kept on the importer so the finally at the end of run can close it
                            // if copying throws.
                            this.importer.openDescriptor = descriptor;
                            try {
                                final FileInputStream input = descriptor.createInputStream();
                                try {
                                    final FileOutputStream output = new FileOutputStream(Objects.requireNonNull(tempFile));
                                    try {
                                        // Copies in 32 KiB chunks, rechecking cancellation before
                                        // every read.
                                        final byte[] buffer = new byte[32768];
                                        int total = 0;
                                        while (true) {
                                            if (this.importer.generation.get() != this.requestId || this.importer.cancelled) {
                                                throw new InterruptedException();
                                            }
                                            int bytesRead = input.read(buffer);
                                            if (bytesRead < 0) {
                                                break;
                                            }
                                            total += bytesRead;
                                            // Caps the source at 33,554,432 bytes; e.g. a 40 MiB
                                            // image throws once the running total passes the cap,
                                            // and the id is then marked skipped.
                                            if (total > 32 * 1024 * 1024) {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                            output.write(buffer, 0, bytesRead);
                                        }
                                    }
                                    catch (Throwable t) {
                                        // Closes the stream without hiding t, then rethrows so the
                                        // outer handlers still run.
                                        CloseUtils.closeFinally(output, t);
                                        throw t;
                                    }
                                    output.close();
                                }
                                catch (Throwable t) {
                                    CloseUtils.closeFinally(input, t);
                                    throw t;
                                }
                                input.close();
                            }
                            catch (Throwable t) {
                                CloseUtils.closeFinally(descriptor, t);
                                throw t;
                            }
                            descriptor.close();
                            // Closed normally, so the field is cleared and the final block does
                            // not close it again.
                            this.importer.openDescriptor = null;
                            if (this.importer.cancelSignal == cancelSignal) {
                                this.importer.cancelSignal = null;
                            }
                            final Bitmap decoded = WallpaperStore.decodeScaledBitmap(tempFile, this.maxSize);
                            destination = new File(this.importer.wallpaperDir, "carousel-" + System.nanoTime() + ".jpg");
                            try {
                                final FileOutputStream encodedOutput = new FileOutputStream(destination);
                                try {
                                    // compress returning false counts as a failure of this id.
                                    if (!decoded.compress(Bitmap.CompressFormat.JPEG, 90, encodedOutput)) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                }
                                catch (Throwable t) {
                                    CloseUtils.closeFinally(encodedOutput, t);
                                    throw t;
                                }
                                encodedOutput.close();
                            }
                            catch (Throwable t) {
                                // The bitmap is recycled on both the error and the success path.
                                decoded.recycle();
                                throw t;
                            }
                            decoded.recycle();
                            // A non-null value marks success, and the break below ends the
                            // loop.
                            result.element = documentId;
                        }
                        catch (Exception e) {
                            // A partial JPEG from this id is removed and destination reset before
                            // the id is skipped or the error rethrown.
                            if (destination != null) {
                                destination.delete();
                            }
                            destination = null;
                            // Cancellation aborts the whole import; other failures only skip this document.
                            if (e instanceof InterruptedException || this.importer.generation.get() != this.requestId) {
                                throw e;
                            }
                            // Records the id as skipped and moves on to the next id.
                            currentRound = currentRound.markSkipped(documentId);
                            rechargeRound = true;
                            continue;
                        }
                        // Reached only after a success; leaves the loop with destination and
                        // result set.
                        break;
                    }
                    finally {
                        // Runs on success, continue and rethrow alike, so no temp file is left
                        // behind.
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                    }
                }
                if (result.element != null) {
                    // On success the chosen id is also passed to skip before the round is saved.
                    finalRound = this.importer.writeRoundFile(currentRound.skip((String) result.element));
                }
                else if (rechargeRound) {
                    // With no success but some failures the round is still saved; if nothing was
                    // tried, no file is written and finalRound stays null.
                    finalRound = this.importer.writeRoundFile(currentRound);
                }
                // Destination, round file, pool and chosen id go to the UI thread through
                // FinishImportRunnable.
                this.importer.activity.runOnUiThread(new FinishImportRunnable(this.importer, this.requestId, destination, finalRound, this.callback, pool, this.rescan, this.roundFile, result));
            }
            catch (OutOfMemoryError e) {
                if (destination != null) {
                    destination.delete();
                }
                if (finalRound != null) {
                    finalRound.delete();
                }
                // An out-of-memory error deletes any outputs and reports through
                // CarouselUiRunnable with the value 2.
                this.importer.activity.runOnUiThread(new CarouselUiRunnable(this.importer, this.callback, 2));
            }
            catch (Exception e) {
                if (destination != null) {
                    destination.delete();
                }
                if (finalRound != null) {
                    finalRound.delete();
                }
                // Any other exception, including InterruptedException from cancellation, deletes
                // outputs and posts ImportFailedRunnable.
                this.importer.activity.runOnUiThread(new ImportFailedRunnable(this.importer, this.callback, this.requestId));
            }
        }
        finally {
            // Runs on every exit path, so a pending timeout is dropped once run ends.
            this.importer.handler.removeCallbacks(this.timeout);
            try {
                // Closes a descriptor still held after a throw during copying; errors from close
                // are ignored.
                AssetFileDescriptor openDescriptor = this.importer.openDescriptor;
                if (openDescriptor != null) {
                    openDescriptor.close();
                }
            }
            catch (Exception ignored) {
            }
            this.importer.openDescriptor = null;
        }
    }
}
