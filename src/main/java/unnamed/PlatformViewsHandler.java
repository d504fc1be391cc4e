/*
 * Holds the state of Flutter platform views: a lock, surface handles, a set and sparse arrays
 * keyed by view id, and pending lists. Its delegate methods set or clear the held view and answer
 * false to isEnabled. onViewChanged calls Failures.fail when the given view id already has a
 * frame.
 */
package unnamed;

import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceControl;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.HashSet;

public final class PlatformViewsHandler implements PlatformViewsDelegate {
    public ViewListener listener;
    public ViewRenderer renderer;
    public EngineHost engine;
    public MessageHandler channelHandler;
    public SurfaceControl.Transaction transaction;
    public SurfaceControl.Transaction nextTransaction;
    public FlutterJNI flutterJni;
    public final Object lock;
    public Surface surface;
    public SurfaceControl surfaceControl;
    public final HashSet attachedViews;
    public final MessageHandler scheduler;
    public final ViewHolder viewHolder;
    public final SparseArray frames;
    public final SparseArray overlays;
    public final ArrayList pending;
    public final ArrayList pendingViews;
    public final ChannelHolder dispatcher;

    /**
     * Fields not assigned here, such as listener, renderer, engine, channelHandler and both
     * transactions, start as null.
     */
    public PlatformViewsHandler() {
        this.flutterJni = null;
        this.lock = new Object();
        this.surface = null;
        this.surfaceControl = null;
        this.attachedViews = new HashSet();
        this.scheduler = new MessageHandler(20, this);
        this.viewHolder = new ViewHolder();
        this.frames = new SparseArray();
        this.overlays = new SparseArray();
        this.pending = new ArrayList();
        this.pendingViews = new ArrayList();
        // Shared instance, created on first use
        if (ChannelHolder.instance == null) {
            ChannelHolder.instance = new ChannelHolder(9);
        }
        // Once ChannelHolder.instance is set, later handlers reuse it instead of creating a new
        // one.
        this.dispatcher = ChannelHolder.instance;
    }

    @Override
    public final void attachView(io.flutter.view.b view) {
        this.viewHolder.view = view;
    }

    @Override
    public final void release() {
        // Clears the view set by attachView.
        this.viewHolder.view = null;
    }

    @Override
    public final boolean isEnabled(int viewId) {
        // Answers false for every view id.
        return false;
    }

    @Override
    public final void onViewChanged(int viewId) {
        // Ids with no frame entry return without doing anything.
        if (this.frames.get(viewId) == null) {
            return;
        }
        Failures.fail();
    }
}
