package unnamed;

import java.nio.ByteOrder;

/**
 * One EXIF tag value as the platform reader formats it.
 */
public final class ExifTag {
    public final String value;

    public ExifTag(String value) {
        this.value = value;
    }

    /** Throws NumberFormatException when the value is no integer. */
    public final int getIntValue(ByteOrder byteOrder) {
        return Integer.parseInt(value);
    }
}
