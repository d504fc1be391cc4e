package unnamed;

import java.util.Random;

public abstract class Randoms {
    public static final RandomSource source = new RandomSource(new Random());
}
