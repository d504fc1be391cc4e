// Stand-in for the Flutter engine's BinaryMessenger: channels register here by name, and every
// message the Java side sends to the Dart UI goes to the listener that the host (the console or a
// test) sets.
package unnamed;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class BinaryMessenger {
    /** Receives what the Java side sends: a method call (method set) or a stream event (method null). */
    public interface Listener {
        void onMessage(String channel, String method, Object arguments);
    }

    public final Map<String, Object> channels = new LinkedHashMap<>();
    public Listener listener;

    /**
     * Flutter sends these raw bytes to Dart; this stub JSON-decodes them for the listener, or
     * drops them.
     */
    public void send(String channel, ByteBuffer message) {
        if (listener != null) {
            listener.onMessage(channel, null, EventChannel.CODEC.decode(message));
        }
    }
}
