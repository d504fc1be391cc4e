/*
 * Holds a simple name, a qualified name built by putting a prefix in front, and an enabled flag.
 * Both shorter constructors use the io.flutter.embedding.android. prefix and differ only in that
 * flag.
 */
package unnamed;

public final class FlutterClassRef {

    public final String simpleName;
    public final String qualifiedName;
    public final boolean enabled;

    public FlutterClassRef(final String simple, final String qualified, final String prefix, boolean enabled) {
        super();
        this.simpleName = simple;
        // concat joins prefix and qualified name as given: a qualified value of "X" becomes
        // "io.flutter.embedding.android.X".
        this.qualifiedName = prefix.concat(qualified);
        this.enabled = enabled;
    }

    public FlutterClassRef(final String simple, final String qualified) {
        this(simple, qualified, "io.flutter.embedding.android.", true);
    }

    // The int parameter only selects this overload, which creates a disabled reference.
    public FlutterClassRef(final int marker, final String simple, final String qualified) {
        this(simple, qualified, "io.flutter.embedding.android.", false);
    }

}
