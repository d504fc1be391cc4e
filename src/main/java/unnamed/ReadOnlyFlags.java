/*
 * Flag object whose isEnabled always returns true, whose isDisabled always returns false, and
 * whose self returns this same instance.
 */
package unnamed;

public final class ReadOnlyFlags extends FlagBase implements Flags {
    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isDisabled() {
        return false;
    }

    @Override
    public final ReadOnlyFlags self() {
        return this;
    }
}
