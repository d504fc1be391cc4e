/*
 * Declares a single callback that receives one result object.
 */
package unnamed;

public interface ResultListener {
    void onResult(Object obj);
}
