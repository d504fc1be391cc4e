/*
 * Callback interface for memory trim notifications, with a single int argument.
 */
package unnamed;

public interface MemoryTrimListener {
    void onTrimMemory(int i);
}
