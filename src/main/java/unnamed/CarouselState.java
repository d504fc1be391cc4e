package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class CarouselState {
    /** The shared immutable empty list. */
    public static final List EMPTY = Collections.emptyList();
}
