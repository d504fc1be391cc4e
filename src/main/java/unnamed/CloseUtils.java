/*
 * Mixes stream and value helpers used by the background tasks with the abstract system-bar
 * operations that concrete controllers implement. The static helpers share no state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The base of the system bar controllers, plus the stream and value helpers shared by the tasks.
 */
public abstract class CloseUtils {
    /** Closes the stream; a close failure is added to an earlier failure instead of hiding it. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        // With no earlier failure, an IOException from close is rethrown wrapped in a
        // RuntimeException.
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        // try-with-resources closes the file even when reading fails.
        try (FileInputStream input = new FileInputStream(file)) {
            return readBytes(input);
        }
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads in chunks of 32768 bytes.
        byte[] buffer = new byte[0x8000];
        int read;
        // read returns -1 at the end; a 0-byte read keeps the loop going.
        while ((read = input.read(buffer)) >= 0) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /** A number under the key as a double, or null for a missing or non-numeric value. */
    public static Double getDouble(Map map, String key) {
        Object value = map.get(key);
        // Any Number converts, so an Integer 3 gives 3.0, while a String "3" gives null.
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /** Bars shown by a swipe stay transient. */
    public abstract void applySystemBarsBehavior();

    public abstract void setLightStatusBars(boolean light);

    public abstract void hideStatusBars();

    /** types: 1 status bars, 2 navigation bars, 4 caption bar. */
    public abstract void show(int types);
}
