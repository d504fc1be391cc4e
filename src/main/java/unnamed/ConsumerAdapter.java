/*
 * Forwards each received value, cast to WindowLayoutInfoWrapper, to one of two targets chosen by
 * ordinal. Ordinal 0 passes it to setWindowInfoListenerDisplayFeatures on a WindowComponentHolder,
 * and any other ordinal passes it to update on a LayoutInfoAdapter.
 */
package unnamed;

/**
 *
 * @see WindowComponentHolder#setWindowInfoListenerDisplayFeatures(WindowLayoutInfoWrapper) 
 * @see LayoutInfoAdapter#update(WindowLayoutInfoWrapper) 
 */

public final class ConsumerAdapter implements Consumer {

    public final Object any;
    public final int ordinal;

    public ConsumerAdapter(final int ordinal,  final Object obj) {
        super();
        this.ordinal = ordinal;
        this.any = obj;
    }

    @Override
    public final void accept(final Object obj) {
        final Object any = this.any;
        final WindowLayoutInfoWrapper arg = (WindowLayoutInfoWrapper) obj;
        // The object in any must match the ordinal's branch, or the cast throws ClassCastException
        // only when a value arrives.
        switch (ordinal) {
            case 0:
                ((WindowComponentHolder)any).setWindowInfoListenerDisplayFeatures(arg);
                break;

            default:
                ((LayoutInfoAdapter)any).update(arg);
                break;
        }
    }
}
