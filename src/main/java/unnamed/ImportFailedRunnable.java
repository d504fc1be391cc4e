/*
 * Reports a failed carousel import on the UI thread: it always frees the carousel, stays silent
 * after cancellation, and otherwise answers "stale" when a newer generation started meanwhile, or
 * "folder" when the failure belongs to the current one.
 */
package unnamed;

/**
 * Runs on the UI thread when a carousel import of generation gen ended with an exception.
 */
public final class ImportFailedRunnable implements Runnable {
    public final WallpaperCarousel carousel;
    public final ProgressCallback callback;
    public final int generation;

    public ImportFailedRunnable(WallpaperCarousel carousel, ProgressCallback callback, int generation) {
        this.carousel = carousel;
        this.callback = callback;
        this.generation = generation;
    }

    @Override
    public final void run() {
        carousel.busy = false;
        // After cancellation the reply is dropped.
        if (carousel.cancelled) {
            return;
        }
        if (carousel.generation.get() != generation) {
            callback.error("stale", "Wallpaper changed", null);
        } else {
            callback.error("folder", "The image folder could not be read", null);
        }
    }
}
