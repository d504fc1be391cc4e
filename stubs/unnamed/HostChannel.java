// Stand-in for the Flutter embedding's MethodChannel: calls from the Dart UI arrive through
// dispatch, and invoke sends a method call to the UI through the messenger's listener.
package unnamed;

public class HostChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public CallHandler handler;

    public HostChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        messenger.channels.put(name, this);
    }

    public void setHandler(CallHandler handler) {
        this.handler = handler;
    }

    /**
     * Unlike Flutter's MethodChannel, this stub ignores the callback, so no reply from Dart ever
     * reaches it.
     */
    public void invoke(String method, Object arguments, ProgressCallback callback) {
        if (messenger.listener != null) {
            messenger.listener.onMessage(name, method, arguments);
        }
    }

    /** Delivers a call from the UI; without a handler it is not implemented, as in Flutter. */
    public void dispatch(String method, Object arguments, ProgressCallback callback) {
        if (handler == null) {
            callback.notImplemented();
        } else {
            handler.onMethodCall(new ChannelHolder(method, arguments), callback);
        }
    }
}
