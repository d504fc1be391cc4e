/*
 * The timeout of a carousel import, posted with the generation the import started under. When it
 * fires, compareAndSet advances the shared counter only if that generation is still current, which
 * makes the running import stale. The import's query signal is then cancelled and its open
 * descriptor closed, so blocked work stops and the task reaches its own reply.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.os.CancellationSignal;

/**
 * Kind 1, the only kind: the 30-second timeout of a carousel import. If the import of generation
 * gen still runs, it is made stale, its query is cancelled and its open document is closed. No
 * reply is sent here; the task itself answers once it stops.
 */
public final class ImportListener implements Runnable {
    public final WallpaperCarousel carousel;
    public final int generation;
    public final int kind;

    public ImportListener(WallpaperCarousel carousel, int generation, int kind) {
        this.carousel = carousel;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WallpaperCarousel carousel = this.carousel;
        // compareAndSet leaves a newer generation alone.
        if (carousel.generation.compareAndSet(generation, generation + 1)) {
            CancellationSignal cancelSignal = carousel.cancelSignal;
            if (cancelSignal != null) {
                cancelSignal.cancel();
            }
            try {
                AssetFileDescriptor descriptor = carousel.openDescriptor;
                if (descriptor != null) {
                    // A failing close is swallowed, so the timeout still completes; the counter
                    // has already moved on.
                    descriptor.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
