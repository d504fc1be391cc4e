/*
 * Exception handler element that, only on API 26 and 27, finds a public static
 * getUncaughtExceptionPreHandler method declared on Thread by reflection, caches the lookup, and
 * passes each throwable to the UncaughtExceptionHandler that method returns.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends ContextElement implements ExceptionHandlerElement {
    /**
     * Holds this while the lookup has not run, then the found Method or null; using this as the
     * marker lets a failed lookup be cached as null so it is never retried.
     */
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(DocumentFiles.handlerKey);
    }

    // Forwards the exception to the platform's uncaught exception pre-handler on API 26-27.
    public final void handleUncaught(Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        int sdk = Build.VERSION.SDK_INT;
        if (!(26 <= sdk && sdk < 28)) {
            return;
        }
        Object cachedHandler = this._preHandler;
        Method method = null;
        if (cachedHandler != this) {
            method = (Method) cachedHandler;
        } else {
            try {
                Method preHandlerMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
                // The method is kept only if it is public and static, which allows invoking it
                // below with a null receiver.
                if (Modifier.isPublic(preHandlerMethod.getModifiers()) && Modifier.isStatic(preHandlerMethod.getModifiers())) {
                    method = preHandlerMethod;
                }
            } catch (Throwable ignored) {
            }
            this._preHandler = method;
        }
        // When the lookup failed or the method returns something other than an
        // UncaughtExceptionHandler, the throwable is not forwarded anywhere.
        Object preHandler = method != null ? method.invoke(null, null) : null;
        Thread.UncaughtExceptionHandler handler = preHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) preHandler : null;
        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
