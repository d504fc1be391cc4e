/*
 * One receiver class for four broadcasts, chosen by kind; each case casts target to the object it
 * needs. The Bluetooth and screen cases first change shared flags: the link mark on the activity,
 * or the carousel's sleeping and armed state. Only then do they notify, so the refresh or state
 * event sees the new values.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvarel.launcher.MainActivity;

import java.io.File;

/**
 * kind 0: battery changes, sent to the launcher channel as "batteryChanged". kind 1: display
 * events refresh the system status. kind 2: Bluetooth connection changes, then a status refresh.
 * kind 3 (target a WallpaperCarousel): screen off, screen on and unlock.
 */
public final class BroadcastReceiverAdapter extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public BroadcastReceiverAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                HostChannel channel = activity.methodChannel;
                // Battery events go out only while the activity is active and its channel is set;
                // otherwise they are dropped, not queued.
                if (activity.active && channel != null) {
                    channel.invoke("batteryChanged", activity.readBatteryStatus(intent), null);
                }
                return;
            }
            case 1:
                ((MainActivity) this.target).refreshUiIfActive();
                return;
            case 2: {
                MainActivity activity = (MainActivity) this.target;
                // A new link, or CONNECTION_STATE 2 (STATE_CONNECTED), marks Bluetooth connected. A
                // lost link, CONNECTION_STATE 0, or an adapter state other than 12 (STATE_ON)
                // clears the mark, so the snapshot asks the profiles again.
                if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)
                        || "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(action)
                        && intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", -1) == 2) {
                    activity.bluetoothLinkConnected = Boolean.TRUE;
                } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)
                        || "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(action)
                        && intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", -1) == 0
                        || "android.bluetooth.adapter.action.STATE_CHANGED".equals(action)
                        && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) != 12) {
                    activity.bluetoothLinkConnected = null;
                }
                // The refresh runs for every action, even one that changed nothing.
                activity.refreshUiIfActive();
                return;
            }
            // Any kind other than 0, 1 and 2 lands here.
            default: {
                WallpaperCarousel carousel = (WallpaperCarousel) this.target;
                // Every action other than SCREEN_OFF, screen on and unlock alike, goes to
                // onScreenEvent.
                if (!"android.intent.action.SCREEN_OFF".equals(action)) {
                    carousel.onScreenEvent();
                    return;
                }
                carousel.state.sleeping = true;
                // The flag is also saved to preferences. apply writes asynchronously, so the
                // in-memory state is updated first.
                carousel.prefs.edit().putBoolean("carousel_sleeping", true).apply();
                // A staged standby with both files on disk is armed, so the next unlock commits it,
                // but only while the carousel is enabled in unlock mode.
                File standbyFile = carousel.standbyFile;
                File standbyRoundFile = carousel.standbyRoundFile;
                if (carousel.staged && standbyFile != null && standbyFile.isFile() && standbyRoundFile != null && standbyRoundFile.isFile()
                        && carousel.prefs.getBoolean("carousel_enabled", false) && carousel.prefs.getBoolean("carousel_unlock", false)) {
                    carousel.state.armed = true;
                }
                // Mask 6 resets unlocked and committed but not screenOff, so screenOff is sent as
                // true.
                WallpaperCarousel.emitState(carousel, false, false, 6);
                return;
            }
        }
    }
}
