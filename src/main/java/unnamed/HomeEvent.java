/*
 * Two home-button events, each paired with a fixed string key.
 */
package unnamed;

public enum HomeEvent {
    PRESSED("homePressed"),
    RETURNED("homeReturned");

    public final String key;

    HomeEvent(String str) {
        this.key = str;
    }
}
