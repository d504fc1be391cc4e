/*
 * Function0 reference to SystemClock.elapsedRealtime, shared as INSTANCE. Each invoke reads the
 * clock afresh and returns the milliseconds boxed as a Long.
 */
package unnamed;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeFunction extends FunctionReferenceImpl implements Function0 {
    /**
     * Arity 0 and the signature elapsedRealtime()J describe the referenced static method to the
     * Kotlin reference base.
     */
    public static final ElapsedRealtimeFunction INSTANCE = new ElapsedRealtimeFunction(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
