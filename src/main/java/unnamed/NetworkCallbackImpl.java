/*
 * Tracks the default network for the activity: each capabilities change stores the new
 * NetworkCapabilities on it, a loss sets them to null, and both ask the activity to refresh its UI
 * if active.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.belvarel.launcher.MainActivity;

/** Keeps the default network's capabilities for the connectivity snapshot and refreshes the UI. */
public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkCallbackImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // The latest capabilities replace the previous ones.
        this.activity.networkCapabilities = capabilities;
        this.activity.refreshUiIfActive();
    }

    @Override
    public final void onLost(Network network) {
        this.activity.networkCapabilities = null;
        this.activity.refreshUiIfActive();
    }
}
