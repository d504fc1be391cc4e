/*
 * Limits the memory of an ImageDecoder decode: once the header gives the size, it rejects empty or
 * oversized images and picks a power-of-two sample size so the longer side ends up at most
 * maxSize. It also asks for a software allocation.
 */
package unnamed;

import android.graphics.ImageDecoder;
import android.util.Size;

/**
 * Checks the decoded header and samples the image down until its longer side is at most maxSize.
 */
public final class HeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int maxSize;

    public HeaderListener(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Size size = info.getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // Same bounds as the BitmapFactory path: no empty image and at most 120 M pixels.
        if (width <= 0 || height <= 0 || (long) width * (long) height > 120_000_000L) {
            Assertions.require("Failed requirement.");
        }
        // The sample size doubles until the reduced side fits: a 5000 × 3000 image with maxSize
        // 1080 tries 5000, 2500 and 1250, then stops at 625, so sampleSize is 8.
        int sampleSize = 1;
        int maxDimension = Math.max(width, height);
        while (maxDimension / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        decoder.setTargetSampleSize(sampleSize);
        // A software bitmap, so it can be compressed and recycled like the BitmapFactory one.
        PlatformHelper.useSoftwareAllocator(decoder);
    }
}
