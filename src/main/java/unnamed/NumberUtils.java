package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class NumberUtils {
    /** value within 0..max. */
    public static int clamp(int value, int max) {
        return value < 0 ? 0 : value > max ? max : value;
    }

    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }
}
