/*
 * Function1 whose mapping is chosen by kind. Kinds 0 and 1 both turn a StatusBarNotification into
 * its package name, and any other kind formats a Byte as two lowercase hex digits.
 */
package unnamed;

import android.service.notification.StatusBarNotification;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class KeyMapper implements Function1 {
    public final int kind;

    public KeyMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                StatusBarNotification statusBarNotification = (StatusBarNotification) obj;
                statusBarNotification.getClass();
                String packageName = statusBarNotification.getPackageName();
                // Calling getClass on a null package name throws NullPointerException instead of
                // returning null.
                packageName.getClass();
                return packageName;
            case 1:
                StatusBarNotification statusBarNotification2 = (StatusBarNotification) obj;
                statusBarNotification2.getClass();
                String packageName2 = statusBarNotification2.getPackageName();
                packageName2.getClass();
                return packageName2;
            // Masking with 255 maps byte -1 to 255, which formats as ff instead of a negative
            // value.
            default:
                // Two-digit lowercase hex of an unsigned byte
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
        }
    }
}
