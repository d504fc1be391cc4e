/*
 * Builds the HandlerDispatcher bound to the main looper once, in the static initializer. The
 * factories come from a list built here with a single MainDispatcherFactory, and the first one is
 * kept. Failures.illegalState is called when no factory is present or when Looper.getMainLooper
 * returns null.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherHolder {
    /**
     * Assigned only by the static initializer below; reading this field triggers that
     * initialization.
     */
    public static final HandlerDispatcher mainDispatcher;

    static {
        int marker = SystemProps.INIT_MARKER;
        Object first = null;
        String s = null;
        try {
            s = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException ignore) {
        }
        if (s != null) {
            Boolean.parseBoolean(s);
        }
        Iterator iterator;
        try {
            iterator = Arrays.asList(new MainDispatcherFactory[]{new MainDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            // Any failure while building the factory list is rethrown as
            // ServiceConfigurationError, with the original as its cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        // The first factory is used; the remaining ones are only touched
        Iterator factories = Sequences.toList(Sequences.asSequence(iterator)).iterator();
        if (factories.hasNext()) {
            first = factories.next();
            if (factories.hasNext()) {
                ((MainDispatcherFactory) first).getClass();
                do {
                    ((MainDispatcherFactory) factories.next()).getClass();
                } while (factories.hasNext());
            }
        }
        // With no factory, the message points to the missing kotlinx-coroutines-android module.
        if ((MainDispatcherFactory) first != null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainDispatcher = new HandlerDispatcher(Handlers.create(mainLooper), false);
            } else {
                Failures.illegalState("The main looper is not available");
                throw null;
            }
        } else {
            Failures.illegalState("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            throw null;
        }
    }
}
