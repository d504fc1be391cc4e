/*
 * Orders files so the most recently modified comes first.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/** kind 0: files by lastModified, newest first. */
public final class LastModifiedComparator implements Comparator {
    public final int kind;

    public LastModifiedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped to sort descending: modification times 200 and 100 put the 200
        // file first.
        return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
    }
}
