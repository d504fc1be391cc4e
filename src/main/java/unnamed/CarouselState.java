/*
 * Plain mutable flags; the screen-off receiver sets sleeping and may set armed.
 */
package unnamed;

/**
 * The carousel's screen state: sleeping is set while the screen is off and armed while a staged
 * standby waits for the next unlock.
 */
public final class CarouselState {
    public boolean sleeping;
    public boolean armed;
}
