package unnamed;

public abstract class CurrentThreadHolder {

    public static final ThreadLocal threadLocal = new ThreadLocal();

    // Returns the scope bound to the calling thread, creating it on first use.
    public static ThreadScope forCurrentThread() {
        ThreadScope threadScope = (ThreadScope) threadLocal.get();

        // Nothing here removes the entry, so each thread keeps the same scope until it ends.
        if (threadScope == null) {
            threadScope = new ThreadScopeImpl(Thread.currentThread());

            threadLocal.set(threadScope);
        }

        return threadScope;
    }
}
