/*
 * Holds two FlagOwner objects: one built with no arguments, and one bound to the given messenger
 * with a named channel and the standard codec.
 */
package unnamed;

public final class SettingsChannels {
    public final FlagOwner platformChannel = new FlagOwner();
    public final FlagOwner settingsChannel;

    public SettingsChannels(BinaryMessenger messenger) {
        this.settingsChannel = new FlagOwner(messenger, "flutter/settings", StandardCodec.INSTANCE);
    }
}
