package unnamed;

public enum HomeEvent {
    PRESSED("homePressed"),
    RETURNED("homeReturned");

    public static final LookupHelper FACTORY = new LookupHelper(21);
    public final String key;

    HomeEvent(String str) {
        this.key = str;
    }
}
