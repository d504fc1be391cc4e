/*
 * Converts between Java strings and ByteBuffers using UTF-8, mapping null to null in both
 * directions. decode and encode only delegate to the static helpers, and encode casts its argument
 * to String.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class StringCodec implements MessageCodec {
    public static final Charset utf8 = Charset.forName("UTF8");
    public static final StringCodec INSTANCE = new StringCodec();

    public static String decodeString(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        int remaining = byteBuffer.remaining();
        byte[] bytes;
        int offset;
        // Read straight from the backing array when there is one
        if (byteBuffer.hasArray()) {
            bytes = byteBuffer.array();
            offset = byteBuffer.arrayOffset();
        } else {
            // A buffer without an accessible array, such as a direct buffer, is copied out; this
            // moves its position forward by remaining.
            bytes = new byte[remaining];
            byteBuffer.get(bytes);
            offset = 0;
        }
        return new String(bytes, offset, remaining, utf8);
    }

    public static ByteBuffer encodeString(String str) {
        if (str == null) {
            return null;
        }
        byte[] bytes = str.getBytes(utf8);
        // The buffer is sized to the encoded byte count, so "é", which takes 2 UTF-8 bytes, gives
        // a 2-byte buffer. After put, its position equals its length.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    @Override // unnamed.MessageCodec
    public final Object decode(ByteBuffer byteBuffer) {
        return decodeString(byteBuffer);
    }

    @Override // unnamed.MessageCodec
    public final ByteBuffer encode(Object obj) {
        // An argument that is not a String makes this cast throw ClassCastException.
        return encodeString((String) obj);
    }
}
