package unnamed;

/**
 * Context of elements looked up by ElementKey, foldable through apply with a BinaryFunction.
 */
public interface ElementContext {
    Object apply(Object initial, BinaryFunction operation);

    ElementContext then(ElementKey key);

    ContextElement transform(ElementKey key);

    ElementContext compose(ElementContext other);
}
