// Stand-in for the Flutter engine's BinaryMessenger reply callback.
package unnamed;

public interface ReplyHandler {
    void onMessageReply(Object reply);
}
