/*
 * A reply posted to the UI thread after a carousel image load runs out of memory.
 */
package unnamed;

/**
 * Kind 2, the only kind: the reply on the UI thread after a carousel import ran out of memory.
 */
public final class CarouselUiRunnable implements Runnable {
    public final WallpaperCarousel carousel;
    public final ProgressCallback callback;
    public final int kind;

    public CarouselUiRunnable(WallpaperCarousel carousel, ProgressCallback callback, int kind) {
        this.carousel = carousel;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // busy is cleared before the cancel check, so a cancelled carousel is not left busy.
        carousel.busy = false;
        // After cancellation the reply is dropped.
        if (carousel.cancelled) {
            return;
        }
        callback.error("memory", "Not enough memory to load the image", null);
    }
}
