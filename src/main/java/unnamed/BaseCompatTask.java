/*
 * Abstract, empty subclass of CloseUtils that adds no members.
 */
package unnamed;

public abstract class BaseCompatTask extends CloseUtils {
}
