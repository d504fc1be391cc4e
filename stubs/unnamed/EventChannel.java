// Stand-in for the Flutter embedding's EventChannel: listen hands the stream handler a StreamSink
// that sends JSON-encoded events through the messenger, and cancel ends the stream.
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Triple;

import org.json.JSONObject;
import org.json.JSONTokener;

public class EventChannel {
    /** Events travel as UTF-8 JSON. */
    public static final MessageCodec CODEC = new MessageCodec() {
        @Override
        public ByteBuffer encode(Object value) {
            return StringCodec.encodeString(String.valueOf(JSONObject.wrap(value)));
        }

        @Override
        public Object decode(ByteBuffer buffer) {
            try {
                ByteBuffer copy = buffer.duplicate();
                copy.flip();
                return new JSONTokener(StringCodec.decodeString(copy)).nextValue();
            } catch (Exception e) {
                return null;
            }
        }
    };

    public final BinaryMessenger messenger;
    public final String name;
    public final AtomicReference<StreamSink> activeSink = new AtomicReference<>();
    public StreamListener handler;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        messenger.channels.put(name, this);
    }

    public void setStreamHandler(StreamListener handler) {
        this.handler = handler;
    }

    /**
     * Flutter hands the handler the arguments of Dart's listen call; this stub passes none.
     */
    public void listen() {
        StreamSink sink = new StreamSink(new Triple(handler, activeSink, new Triple(messenger, name, CODEC)));
        activeSink.set(sink);
        handler.onResult(sink);
    }

    public void cancel() {
        StreamSink sink = activeSink.getAndSet(null);
        if (sink != null) {
            sink.cancelled.set(true);
        }
        handler.onCancel();
    }
}
