/*
 * Immutable holder that pairs an integer format code with a byte payload and a flag marking the
 * payload complete.
 */
package unnamed;

public final class EncodedResult {
    public final boolean complete;
    public final int format;
    public final byte[] payload;

    public EncodedResult(int format, byte[] payload, boolean complete) {
      this.format = format;
      this.payload = payload;
      this.complete = complete;
    }
}
