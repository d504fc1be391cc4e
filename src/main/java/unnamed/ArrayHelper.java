package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ArrayHelper {
    /** A fixed-size list view over the array. */
    public static List asList(Object[] values) {
        return Arrays.asList(values);
    }

    public static List listOf(Object[] values) {
        return values.length == 0 ? CarouselState.EMPTY : Arrays.asList(values);
    }

    /** A new list with the items in an order drawn from random. */
    public static List shuffled(Iterable items, RandomSource random) {
        ArrayList list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        for (int i = list.size() - 1; i > 0; i--) {
            Collections.swap(list, i, random.nextInt(i + 1));
        }
        return list;
    }
}
