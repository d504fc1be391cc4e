package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

/**
 * Singleton predicate that is true when a sidecar feature's rect has non-zero width or height.
 */
public final class NonEmptyFeaturePredicate extends LambdaBase implements UnaryFunction {
    public static final NonEmptyFeaturePredicate INSTANCE = new NonEmptyFeaturePredicate(1);

    public NonEmptyFeaturePredicate(int arity) {
        super(arity);
    }

    public final Boolean hasArea(SidecarDisplayFeature feature) {
        ((Object) feature).getClass();
        return feature.getRect().width() != 0 || feature.getRect().height() != 0;
    }

    @Override
    public final Object apply(Object obj) {
        return hasArea((SidecarDisplayFeature) obj);
    }
}
