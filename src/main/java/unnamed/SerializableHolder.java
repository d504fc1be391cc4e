/*
 * An empty marker class whose only property is being Serializable.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableHolder implements Serializable {}
