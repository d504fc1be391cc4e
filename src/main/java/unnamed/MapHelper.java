package unnamed;

import java.util.LinkedHashMap;

public abstract class MapHelper {
    /** Keeps the order of the fields and their null values; a later field wins over an earlier one. */
    public static LinkedHashMap toMap(DataField... fields) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(fields.length));
        for (DataField field : fields) {
            map.put(field.first, field.second);
        }
        return map;
    }

    /** A hash map capacity that holds expectedSize entries without growing. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < 1073741824 ? (int) (expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE;
    }
}
