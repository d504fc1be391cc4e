/*
 * Receives signal strength changes through the TelephonyCallback listener interface and passes
 * each one, with the activity given at construction, to the static
 * MainActivity.onSignalStrengthChanged. It keeps no other state.
 */
package unnamed;

import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

import com.belvarel.launcher.MainActivity;

/** Signal strength updates from API 31. */
public final class TelephonyCallbackImpl extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
    public final MainActivity activity;

    public TelephonyCallbackImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        MainActivity.onSignalStrengthChanged(this.activity, signalStrength);
    }
}
