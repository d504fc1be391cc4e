/*
 * Copies the elements from startIndex up to, but not including, endIndex into another array,
 * starting at destinationOffset.
 */
package unnamed;

public abstract class ArrayUtils {
	public static final void copyRange(Object[] from, Object[] to, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(from, startIndex, to, destinationOffset, endIndex - startIndex);
    }
}
