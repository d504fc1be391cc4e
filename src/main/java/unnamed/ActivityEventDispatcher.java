/*
 * Hands an event to the event handler of an activity that implements EventSource, and does nothing
 * otherwise.
 */
package unnamed;

import android.app.Activity;

public abstract class ActivityEventDispatcher {
    public static void dispatch(Activity activity, Event event) {
        // A null event throws NullPointerException even when the activity is not an EventSource.
        event.getClass();
        if (!(activity instanceof EventSource)) {
            return;
        }
        GlobalEventDispatcherImpl eventHandler = ((EventSource)activity).getEventHandler();
        if (eventHandler != null) {
            eventHandler.handleMessage(event);
        }
    }
}
