/*
 * Forwards signal strength changes from the PhoneStateListener callback to MainActivity's static
 * handler, together with the activity it was built with.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.belvarel.launcher.MainActivity;

/** Signal strength updates before API 31. */
public final class PhoneStateListenerImpl extends PhoneStateListener {
    public final MainActivity activity;

    public PhoneStateListenerImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        MainActivity.onSignalStrengthChanged(this.activity, signalStrength);
    }
}
