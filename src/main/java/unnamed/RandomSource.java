package unnamed;

import java.util.Random;

/**
 * A source of random indexes.
 */
public final class RandomSource {
    public final Random random;

    public RandomSource(Random random) {
        this.random = random;
    }

    /** A value from 0 up to, but not including, bound. */
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
