/*
 * An integer rectangle whose right edge is left + width and whose bottom edge is top + height.
 */
package unnamed;

/** A rectangle in pixels, by its top-left corner and size. */
public final class ScreenRect {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public ScreenRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
