/*
 * A base window-insets holder that wraps one WindowInsetsWrapper and answers each query with a
 * neutral default: no system, gesture or cutout insets, not round, not consumed, and every type
 * visible. The getters for insets, insets ignoring visibility and stable insets all return the
 * same wrapped object. The three setters and applyTo do nothing. When the class loads, the static
 * initializer picks a builder by SDK level (30 and up, 29, or the plain one) and walks the built
 * result once.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class InsetsHolder {
	public final WindowInsetsWrapper insets;
	public static final int DEFAULT_FLAGS;
	static {
		DEFAULT_FLAGS = 0;
		int sdk = Build.VERSION.SDK_INT;
		// Builds an empty insets instance and consumes it once.
		(sdk >= 30 ? new InsetsBuilder30() : sdk >= 29 ? new InsetsBuilder29() : new InsetsBuilder()).build().impl.getInsets().impl.getInsetsIgnoringVisibility().impl.getStableInsets();
	}
	public InsetsHolder(WindowInsetsWrapper inInsets) {
		this.insets = inInsets;
	}
	public boolean isRound() {
		return false;
	}
	public boolean isConsumed() {
		return false;
	}
	public WindowInsetsWrapper getInsets() {
		return this.insets;
	}
	public WindowInsetsWrapper getInsetsIgnoringVisibility() {
		return this.insets;
	}
	public WindowInsetsWrapper getStableInsets() {
		return this.insets;
	}
	public CutoutInfo getDisplayCutout() {
		return null;
	}
	public boolean isTypeVisible(int type) {
		return true;
	}
	public void applyTo(View view) {
	}
	/**
	 * equals and hashCode use the same five values, read through their getters: consumed, round,
	 * system window insets, mandatory gesture insets and cutout. An override of any of those
	 * getters therefore changes both methods consistently.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		} else if(!(o instanceof InsetsHolder)) {
			return false;
		}
		InsetsHolder insets = (InsetsHolder) o;
		return isConsumed() == insets.isConsumed() && isRound() == insets.isRound() && Objects.equals(getSystemWindowInsets(), insets.getSystemWindowInsets()) && Objects.equals(getMandatorySystemGestureInsets(), insets.getMandatorySystemGestureInsets()) && Objects.equals(getDisplayCutout(), insets.getDisplayCutout());
	}
    /**
     * Gesture, tappable and waterfall insets all fall back to the system window insets.
     */
    public InsetValues getSystemGestureInsets() {
		return getSystemWindowInsets();
	}
    public InsetValues getMandatorySystemGestureInsets() {
		return InsetValues.NONE;
	}
    public InsetValues getTappableElementInsets() {
		return getSystemWindowInsets();
	}
    @Override
	public int hashCode() {
		return Objects.hash(isConsumed(), isRound(), getSystemWindowInsets(), getMandatorySystemGestureInsets(), getDisplayCutout());
	}
    public InsetValues getSystemWindowInsets() {
		return InsetValues.NONE;
	}
    public InsetValues getWaterfallInsets() {
		return getSystemWindowInsets();
	}
    public void setInsetsArray(InsetValues[] insetsArray) {
	}
    public void setRootInsets(WindowInsetsWrapper rootInsets) {
	}
    public void setSystemInsets(InsetValues systemInsets) {
	}
}
