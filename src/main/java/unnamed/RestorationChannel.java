/*
 * Creates a binary channel named flutter/restoration that uses StandardCodec and hands incoming
 * messages to a RestorationHandler bound to this object. The object holds restoration bytes, a
 * listener and flags that the handler and callers share. encodeRestoration wraps bytes in the map
 * form with enabled set to true.
 */
package unnamed;

import java.util.HashMap;

public final class RestorationChannel {
    public final BinaryChannel channel;
    public byte[] restorationData;
    public final boolean enabled;
    public boolean pendingRestore;
    public MethodResultWrapper listener;
    public boolean restored;

    public RestorationChannel(ChannelMessenger messenger, boolean enabled) {
        BinaryChannel binaryChannel = new BinaryChannel(messenger, "flutter/restoration", StandardCodec.INSTANCE);
        this.restored = false;
        this.pendingRestore = false;
        RestorationHandler restorationHandler = new RestorationHandler(24, this);
        this.channel = binaryChannel;
        this.enabled = enabled;
        // Installing the handler last means that messages only reach it after the channel and
        // enabled fields are assigned.
        binaryChannel.setHandler(restorationHandler);
    }

    public static HashMap encodeRestoration(byte[] data) {
        HashMap map = new HashMap();
        map.put("enabled", Boolean.TRUE);
        map.put("data", data);
        return map;
    }
}
