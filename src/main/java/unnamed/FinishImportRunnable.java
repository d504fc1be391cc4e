/*
 * Applies the outcome of a carousel import on the UI thread, after the background work has filled
 * result and may have rebuilt the image pool. It first frees the carousel, then compares the
 * import's generation with the carousel's shared counter; a mismatch or a cancellation discards
 * the files this import produced. Otherwise a rescan publishes pool and its time. A non-null
 * result installs destination, its id and roundFile as the standby and answers with the path and
 * an image count. Without a result, the rewritten round file is persisted before the old one is
 * deleted, and the call fails with "empty".
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

/**
 * Runs on the UI thread when a carousel import ends without an exception. A found image becomes
 * the standby pair; a stale import deletes its files.
 */
public final class FinishImportRunnable implements Runnable {
    public final WallpaperCarousel carousel;
    public final int generation;
    public final File destination;
    public final File roundFile;
    public final ProgressCallback callback;
    public final ArrayList pool;
    public final boolean rescanned;
    public final File oldRoundFile;
    public final Ref.ObjectRef result;

    public FinishImportRunnable(WallpaperCarousel carousel, int generation, File destination, File roundFile, ProgressCallback callback, ArrayList pool, boolean rescanned, File oldRoundFile, Ref.ObjectRef result) {
        this.carousel = carousel;
        this.generation = generation;
        this.destination = destination;
        this.roundFile = roundFile;
        this.callback = callback;
        this.pool = pool;
        this.rescanned = rescanned;
        this.oldRoundFile = oldRoundFile;
        this.result = result;
    }

    @Override
    public final void run() {
        WallpaperCarousel carousel = this.carousel;
        // busy is cleared before any early return, so every outcome frees the carousel for the
        // next import.
        carousel.busy = false;
        // A configure, disable or timeout since the start makes the result stale. After
        // cancellation the reply is dropped.
        if (carousel.cancelled || carousel.generation.get() != generation) {
            // These files were written only for this stale import, so they are deleted rather than
            // left in storage.
            if (destination != null) {
                destination.delete();
            }
            if (roundFile != null) {
                roundFile.delete();
            }
            if (!carousel.cancelled) {
                callback.error("stale", "Wallpaper changed", null);
            }
            return;
        }
        if (rescanned) {
            // Only a rescan replaces images; otherwise the existing list stays and its size feeds
            // the count below.
            carousel.images = pool;
            carousel.lastScanTime = System.currentTimeMillis();
        }
        if (result.element != null) {
            carousel.standbyFile = destination;
            carousel.standbyId = (String) result.element;
            carousel.standbyRoundFile = roundFile;
            carousel.staged = false;
            // The count is at least 1 even when images is empty, so a found image never reports 0:
            // with 0 images the reply carries 1, with 12 it carries 12.
            callback.success(MapHelper.toMap(new DataField("path", destination.getAbsolutePath()), new DataField("count", Math.max(1, carousel.images.size()))));
            return;
        }
        // Nothing could be imported. A round rewritten without the failed ids replaces the old one.
        if (roundFile != null) {
            // The new name is stored before the old file is deleted, so the preference names the
            // new round file by the time the old one goes.
            carousel.prefs.edit().putString("carousel_round_file", roundFile.getName()).apply();
            if (oldRoundFile != null) {
                oldRoundFile.delete();
            }
        }
        callback.error("empty", "No image in this folder could be loaded", null);
    }
}
