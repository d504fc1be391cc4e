package unnamed;

import android.media.ExifInterface;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Reads the EXIF tags of an image file through the platform ExifInterface.
 */
public final class ExifReader {
    /**
     * ExifInterface already decodes values in the file's byte order, so this is only handed back to
     * ExifTag.getIntValue.
     */
    public final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    public final ExifInterface exif;

    public ExifReader(String path) throws IOException {
        this.exif = new ExifInterface(path);
    }

    /** The tag with the given name, or null when the file has none. */
    public final ExifTag getTag(String name) {
        String value = exif.getAttribute(name);
        return value != null ? new ExifTag(value) : null;
    }
}
