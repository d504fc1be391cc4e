/*
 * Predicate, shared as INSTANCE, that keeps sidecar display features whose rectangle is not 0 by
 * 0.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;

public final class NonEmptyFeaturePredicate extends LambdaBase implements Function1 {
    public static final NonEmptyFeaturePredicate INSTANCE = new NonEmptyFeaturePredicate(1);

    public NonEmptyFeaturePredicate(int arity) {
        super(arity);
    }

    public final Boolean hasArea(SidecarDisplayFeature feature) {
        ((Object) feature).getClass();
        // Either dimension is enough: a feature 0 wide and 40 tall yields true.
        return feature.getRect().width() != 0 || feature.getRect().height() != 0;
    }

    @Override
    public final Object invoke(Object obj) {
        return hasArea((SidecarDisplayFeature) obj);
    }
}
