/*
 * The static initializer reads the kotlinx.coroutines.main.delay property and takes
 * FallbackDelay.INSTANCE unless it parses as true. When it is true, it reads the default and main
 * dispatchers and falls back to that delay only when there is no main dispatcher.
 */
package unnamed;

public abstract class DelayHolder {
    public static final int INIT_MARKER;

    static {
        INIT_MARKER = 0;
        int marker = SystemProps.INIT_MARKER;
        String s = null;
        try {
            // A SecurityException leaves s null, which counts the same as false.
            s = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignore) {
        }
        // Picks the delay source depending on the main.delay property
        if (s != null ? !Boolean.parseBoolean(s) : true) {
            FallbackDelay delay = FallbackDelay.INSTANCE;
        } else {
            DefaultDispatcher defaultDispatcher = DispatcherHolder.DEFAULT;
            HandlerDispatcher mainDispatcher = MainDispatcherHolder.mainDispatcher;
            HandlerDispatcher immediate = mainDispatcher != null ? mainDispatcher.immediate : null;
            if (mainDispatcher == null) {
                FallbackDelay delay = FallbackDelay.INSTANCE;
            }
        }
    }
}
