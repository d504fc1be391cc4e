package unnamed;

/**
 * An immutable triple of values.
 */
public final class Holder {
    public final Object first;
    public final Object second;
    public final Object third;

    public Holder(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
