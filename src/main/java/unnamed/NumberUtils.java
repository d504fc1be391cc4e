package unnamed;

public abstract class NumberUtils {
    /** value within 0..max. */
    public static int clamp(int value, int max) {
        return value < 0 ? 0 : value > max ? max : value;
    }
}
