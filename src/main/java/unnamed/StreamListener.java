/*
 * Callback with a cancel hook and a result hook that receives a StreamSink.
 */
package unnamed;

public interface StreamListener {
    void onCancel();

    void onResult(StreamSink sink);
}
