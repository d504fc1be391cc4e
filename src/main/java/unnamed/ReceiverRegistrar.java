/*
 * Wraps registerReceiver with the RECEIVER_EXPORTED flag, a constant added in API 33.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverRegistrar {
    /**
     * API 33 registration. RECEIVER_EXPORTED, because the Bluetooth broadcasts come from the
     * Bluetooth process, not from the system server.
     */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
