// Stand-in for the Flutter engine's MessageCodec.
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCodec {
    ByteBuffer encode(Object value);

    Object decode(ByteBuffer buffer);
}
