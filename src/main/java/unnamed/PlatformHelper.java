/*
 * Static helpers that build a task description from a label and color with a zero icon resource,
 * and set an image decoder's allocator.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.ImageDecoder;

public abstract class PlatformHelper {
    public static ActivityManager.TaskDescription createTaskDescription(String label, int color) {
        return new ActivityManager.TaskDescription(label, 0, color);
    }

    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(1);
    }
}
