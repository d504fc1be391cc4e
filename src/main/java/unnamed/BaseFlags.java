package unnamed;

public abstract class BaseFlags extends BaseConstants {
    /**
     * Zero, the value with no flag bits set.
     */
    public static final int NONE = 0;
}
