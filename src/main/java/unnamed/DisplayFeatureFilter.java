/*
 * Predicate over sidecar display features, shared as INSTANCE. invoke casts its argument and
 * delegates to isIgnored.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;

public final class DisplayFeatureFilter extends LambdaBase implements Function1 {
    public static final DisplayFeatureFilter INSTANCE = new DisplayFeatureFilter(1);

    // True for features that are not of type 1 or whose bounds have no width or height.
    public final Boolean isIgnored(SidecarDisplayFeature feature) {
        feature.getClass();
        boolean ignored = true;
        // Any type other than 1 is ignored at once.
        if (feature.getType() != 1) {
            return true;
        }
        // A type-1 feature is kept only if its rect has both sides non-zero; e.g. width 0, height
        // 800 is ignored.
        if (feature.getRect().width() != 0 && feature.getRect().height() != 0) {
            ignored = false;
        }
        return Boolean.valueOf(ignored);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return isIgnored((SidecarDisplayFeature) obj);
    }

    public DisplayFeatureFilter(int i) {
        super(i);
    }
}
