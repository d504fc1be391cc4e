package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Context of elements looked up by ElementKey, foldable through apply with a Function2.
 */
public interface ElementContext {
    Object apply(Object initial, Function2 operation);

    ElementContext then(ElementKey key);

    ContextElement transform(ElementKey key);

    ElementContext compose(ElementContext other);
}
