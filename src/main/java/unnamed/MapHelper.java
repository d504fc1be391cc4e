/*
 * Builds ordered maps from DataField pairs, the form used for channel replies throughout.
 */
package unnamed;

import java.util.LinkedHashMap;

import kotlin.collections.MapsKt;

public abstract class MapHelper {
    /** Keeps the order of the fields and their null values; a later field wins over an earlier one. */
    public static LinkedHashMap toMap(DataField... fields) {
        // mapCapacity sizes the map for fields.length entries, so filling it causes no resize.
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(fields.length));
        for (DataField field : fields) {
            map.put(field.first, field.second);
        }
        return map;
    }
}
