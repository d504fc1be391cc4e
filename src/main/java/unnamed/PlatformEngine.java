/*
 * Declares the engine operations a host can call: adding, updating and resizing views, pointer
 * dispatch, viewport sizing, accessibility and semantics switches, texture creation and release,
 * and message sending.
 */
package unnamed;

public interface PlatformEngine {
    void setAccessibilityFeatures(int flags);
    boolean isRunning();
    void addView(ViewConfig config);
    void updateView(ViewUpdate update);
    void setSemanticsEnabled(boolean enabled);
    void dispatchPointerEvent(int action, double x, double y);
    void setViewportSize(int widthPx, int heightPx);
    void resizeView(ViewConfig config);
    long createTexture(ViewConfig config);
    void releaseTexture(int id);
    void sendPlatformMessage(PlatformMessage message, Assertions result);
}
