/*
 * Render listener that ignores start events. On each completion it runs its action, then passes
 * itself to method c of the owner's renderer when the owner has a renderer.
 */
package unnamed;

public final class RunOnceCallback implements RenderListener {
    public final Runnable action;
    public final EngineHolder owner;

    public RunOnceCallback(EngineHolder engineHolder, Runnable runnable) {
        this.owner = engineHolder;
        this.action = runnable;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onComplete() {
        this.action.run();
        io.flutter.embedding.engine.renderer.e renderer = this.owner.renderer;
        if (renderer != null) {
            renderer.c(this);
        }
    }
}
