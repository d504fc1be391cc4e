package unnamed;

public interface UnaryFunction {
    Object apply(Object value);
}
