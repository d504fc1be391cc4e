/*
 * Singleton state whose string form is "Active", shared through INSTANCE.
 */
package unnamed;

public final class ActiveState {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}
