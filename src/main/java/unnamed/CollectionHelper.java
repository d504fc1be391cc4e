package unnamed;

import java.util.Collection;

public abstract class CollectionHelper {
    /** The size of a collection, or the default for any other iterable. */
    public static int sizeOrDefault(Iterable items, int defaultSize) {
        return items instanceof Collection ? ((Collection) items).size() : defaultSize;
    }
}
