/*
 * Tracks window-layout listeners by context, grouping every listener of one context under a single
 * LayoutInfoConsumer. addConsumer creates the group on a context's first listener. For an
 * Activity, it also registers the group with the layout component through the adapter and stores
 * the returned Registration. For any other context, it delivers an empty layout at once.
 * removeConsumer drops a listener and, when its group becomes empty, removes the group and invokes
 * its stored Registration. Every map is read and written only while holding lock, and each group's
 * consumer set is also guarded by that group's own lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutTracker implements WindowLayoutRegistry {
    public final WindowLayoutComponent layoutComponent;
    public final ExtensionProducer adapter;
    /**
     * Maps each context to its LayoutInfoConsumer. contextByConsumer holds the reverse link, from
     * each listener to its context.
     */
    public final LinkedHashMap consumersByContext;
    public final ReentrantLock lock;
    public final LinkedHashMap contextByConsumer;
    /**
     * Maps a LayoutInfoConsumer to its Registration, with entries only for groups created for an
     * Activity.
     */
    public final LinkedHashMap unregisterActions;

    public WindowLayoutTracker(WindowLayoutComponent layoutComponent, ExtensionProducer extensionProducer) {
        this.layoutComponent = layoutComponent;
        this.adapter = extensionProducer;
        this.lock = new ReentrantLock();
        this.consumersByContext = new LinkedHashMap();
        this.contextByConsumer = new LinkedHashMap();
        this.unregisterActions = new LinkedHashMap();
    }

    @Override // unnamed.WindowLayoutRegistry
    public final void removeConsumer(final ConsumerAdapter window) {
        final LinkedHashMap views = this.consumersByContext;
        LinkedHashMap contextByConsumer = this.contextByConsumer;
        final ReentrantLock lock = this.lock;
        lock.lock();

        Context context;
        LayoutInfoConsumer wallpaperLayoutConsumer;

        try {
            context = (Context) contextByConsumer.get(window);
            // An unknown listener returns early. The finally block still releases lock.
            if (context == null) {
                return;
            }

            wallpaperLayoutConsumer = (LayoutInfoConsumer) views.get(context);
            if (wallpaperLayoutConsumer == null) {
                return;
            }

            Set consumers = wallpaperLayoutConsumer.consumers;
            final ReentrantLock consumersLock = wallpaperLayoutConsumer.lock;
            // The group's lock is always taken while lock is already held, giving a fixed
            // outer-then-inner order.
            consumersLock.lock();
            try {
                consumers.remove(window);
            } finally {
                consumersLock.unlock();
            }
            contextByConsumer.remove(window);
            // When the last listener leaves, the group and its Registration are both dropped.
            if (consumers.isEmpty()) {
                views.remove(context);
                Registration registration =
                        (Registration) this.unregisterActions.remove(wallpaperLayoutConsumer);

                // Groups created for a non-Activity context have no stored Registration and skip
                // this step.
                if (registration != null) {
                    try {
                        registration.method.invoke(registration.target, registration.args);
                    } catch (Throwable t) {
                        // Anything the reflective call throws, including
                        // InvocationTargetException, is rethrown unchanged, and lock is still
                        // released by the finally block.
                        throw sneakyThrow(t);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override // unnamed.WindowLayoutRegistry
    public final void addConsumer(final Context context, final ConsumerOptions consumerOptions, final ConsumerAdapter window) {
        final LinkedHashMap views = this.consumersByContext;
        final ReentrantLock lock = this.lock;
        lock.lock();

        final Unit unit;
        LayoutInfoConsumer wallpaperLayoutConsumer;

        try {
            wallpaperLayoutConsumer = (LayoutInfoConsumer) views.get(context);
            final Map contextByConsumer = this.contextByConsumer;
            if (wallpaperLayoutConsumer != null) {
                // Unit works only as a marker: non-null means the listener joined an existing
                // group, and null sends control to the creation branch.
                unit = Unit.INSTANCE;
                wallpaperLayoutConsumer.addConsumer(window);
                contextByConsumer.put(window, context);
            } else {
                unit = null;
            }

            if (unit == null) {
                final LayoutInfoConsumer newWallpaperLayoutConsumer = new LayoutInfoConsumer(context);
                // The group is put in the map before registration, so a later addConsumer for the
                // same context reuses it.
                views.put(context, newWallpaperLayoutConsumer);
                contextByConsumer.put(window, context);
                newWallpaperLayoutConsumer.addConsumer(window);
                if (context instanceof Activity) {
                    // The continuation points the adapter at LayoutInfoConsumer.accept on the new
                    // group, so layout updates reach that group.
                    final Registration registration = this.adapter.registerLayoutConsumer(
                            this.layoutComponent,
                            ClassRefs.of(WindowLayoutInfo.class),
                            (Activity) context,
                            new WindowLayoutContinuation(1, newWallpaperLayoutConsumer, LayoutInfoConsumer.class, "accept", "accept(Landroidx/window/extensions/layout/WindowLayoutInfo;)V", 0));
                    this.unregisterActions.put(newWallpaperLayoutConsumer, registration);
                } else {
                    // A non-Activity context gets a WindowLayoutInfo built from an empty list
                    // immediately, and no Registration is stored for it.
                    newWallpaperLayoutConsumer.accept(new WindowLayoutInfo(EmptyList.INSTANCE));
                }
            }
        } finally {
            lock.unlock();
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is, and
        // callers need no throws clause.
        throw (T) thrown;
    }
}
