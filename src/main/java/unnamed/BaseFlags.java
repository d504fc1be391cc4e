/*
 * Holds one shared integer constant, NONE, whose value is zero.
 */
package unnamed;

public abstract class BaseFlags {
    public static final int NONE = 0;
}
