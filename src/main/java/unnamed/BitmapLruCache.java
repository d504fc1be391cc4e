/*
 * An LRU cache of encoded icon bytes whose capacity counts bytes, not entries.
 */
package unnamed;

import android.util.LruCache;

/** Encoded icons by key, sized by their byte count. */
public final class BitmapLruCache extends LruCache<String, byte[]> {
    public BitmapLruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected final int sizeOf(String key, byte[] value) {
        // Once the byte total exceeds maxBytes, the least recently used icons are evicted until
        // the total fits.
        return value.length;
    }
}
