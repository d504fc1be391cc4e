/*
 * Always sets MAIN_DELAY to zero, then reads the kotlinx.coroutines.main.delay system property to
 * choose which classes to initialize. A SecurityException leaves the value null. A missing value,
 * or one not parsing as true, loads the fallback executor. Otherwise the dispatcher provider and
 * holder load, plus the fallback executor when the holder has no main dispatcher.
 */
package unnamed;

public abstract class MainDispatchers {
    public static final int MAIN_DELAY;

    static {
        MAIN_DELAY = 0;
        int flags = DebugFlags.FLAGS;
        String str = null;
        try {
            str = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
        }
        // The field reads below only force their classes to initialize
        if (str != null ? !Boolean.parseBoolean(str) : true) {
            FallbackExecutor executor = FallbackExecutor.INSTANCE;
        } else {
            DispatcherBase dispatcher = DispatcherProvider.dispatcher;
            MainDispatcherBase mainDispatcher = DispatcherHolder.MAIN_DELAY;
            MainDispatcherBase delegate = mainDispatcher != null ? mainDispatcher.delegate : null;
            if (mainDispatcher == null) {
                FallbackExecutor executor = FallbackExecutor.INSTANCE;
            }
        }
    }
}
