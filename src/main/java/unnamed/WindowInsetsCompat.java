/*
 * Wraps platform WindowInsets and picks an implementation by SDK level: Api30Insets on 30 and up,
 * Api29Insets on 29, Api28Insets on 28, BaseInsets below. Equality and hashing delegate to that
 * implementation. The no-argument constructor uses a plain InsetsImpl.
 */
package unnamed;

import android.os.Build;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsCompat {
    public final InsetsImpl impl;

    // Initialises the implementation class used on this platform version.
    static {
        if (Build.VERSION.SDK_INT >= 30) {
            int consumed = Api30Insets.flag30;
        } else {
            int consumed = InsetsImpl.flag;
        }
    }

    public WindowInsetsCompat(WindowInsets insets) {
        // Checks run from newest to oldest, so e.g. SDK 29 fails the first test and gets
        // Api29Insets.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            impl = new Api30Insets(this, insets);
        }
        else {
            if (Build.VERSION.SDK_INT >= 29) {
                impl = new Api29Insets(this, insets);
            }
            else {
                if (Build.VERSION.SDK_INT >= 28) {
                    impl = new Api28Insets(this, insets);
                }
                else {
                    impl = new BaseInsets(this, insets);
                }
            }
        }
    }

    public static WindowInsetsCompat wrap(WindowInsets insets) {
        // A null insets throws NullPointerException here and never reaches an implementation.
        return new WindowInsetsCompat(Objects.requireNonNull(insets));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WindowInsetsCompat)) {
            return false;
        } else {
            WindowInsetsCompat otherInsets = (WindowInsetsCompat)other;
            // Two wrappers are equal when their implementations are equal, whichever platform
            // class they hold.
            return Objects.equals(impl, otherInsets.impl);
        }
    }

    @Override
    public int hashCode() {
        InsetsImpl insetsImpl = this.impl;
        // Matches equals, which compares impl with Objects.equals and so treats two null impls as
        // equal.
        if (insetsImpl == null) {
            return 0;
        } else {
            return insetsImpl.hashCode();
        }
    }

    public WindowInsetsCompat() {
        impl = new InsetsImpl(this);
    }
}
