/*
 * Immutable description of a fold's bounds, type and state, checked in the constructor and
 * compared by value.
 */
package unnamed;

public final class FoldFeature {
    public final Bounds bounds;
    public final Marker type;
    public final Marker state;

    public FoldFeature(Bounds bounds, Marker type, Marker state) {
        this.bounds = bounds;
        this.type = type;
        this.state = state;
        // Rejects only when width and height are both zero; a strip 0 wide and 10 tall passes.
        if (this.bounds.right - this.bounds.left == 0 && this.bounds.bottom - this.bounds.top == 0) {
            Failures.illegalArgument("Bounds must be non zero");
            throw null;
        }
        // Rejects only when neither left nor top is zero, so bounds with left 0 and top 50 pass.
        if (this.bounds.left != 0 && this.bounds.top != 0) {
            Failures.illegalArgument("Bounding rectangle must start at the top or left window edge for folding features");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Class<?> cls = obj != null ? obj.getClass() : null;
        if (!FoldFeature.class.equals(cls)) {
            return false;
        }
        obj.getClass();
        FoldFeature other = (FoldFeature) obj;
        // Bounds compare with equals, while type and state compare by reference.
        return !this.bounds.equals(other.bounds) ? false : this.type != other.type ? false : this.state == other.state;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.bounds.hashCode();
        // This is the usual 31-multiplier chain, which works out to bounds*961 + type*31 + state.
        int typeHash = this.type.hashCode() + (hashCode * 31);
        return this.state.hashCode() + (typeHash * 31);
    }

    @Override
    public final String toString() {
        return FoldFeature.class.getSimpleName() + " { " + this.bounds + ", type=" + this.type + ", state=" + this.state + " }";
    }
}
