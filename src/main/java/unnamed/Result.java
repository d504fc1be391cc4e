package unnamed;

import java.util.regex.Pattern;

/**
 * kind 0 is an empty holder whose value is set later; kind 1 holds the pattern for runs of white
 * space.
 */
public final class Result {
    public Object value;

    public Result(int kind) {
        if (kind == 1) {
            value = Pattern.compile("\\s+");
        }
    }
}
