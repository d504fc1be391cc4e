/*
 * Two-phase operation on a LinkedNode's next pointer. prepare returns null only while
 * resumeHandle's state is still cancelHandle, and Util.FAILURE otherwise. complete then replaces
 * this operation in the node's next field: with parent on success, after which next is linked into
 * parent, or with next on failure.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class NodeRemoveOp extends PendingOperation {
    public final StateHolder resumeHandle;
    public final StateNode cancelHandle;
    public final HeadNode parent;
    public NodeRef next;

    public NodeRemoveOp(HeadNode parent, StateHolder resumeHandle, StateNode cancelHandle) {
        this.resumeHandle = resumeHandle;
        this.cancelHandle = cancelHandle;
        this.parent = parent;
    }

    @Override
    public final void complete(Object obj, Object outcome) {
        LinkedNode node = (LinkedNode) obj;
        // A null outcome means prepare succeeded.
        boolean succeeded = outcome == null;
        LinkedNode parentNode = this.parent;
        LinkedNode update = succeeded ? parentNode : this.next;
        // With no replacement, the node's next pointer is left untouched.
        if (update == null) {
            return;
        }
        AtomicReferenceFieldUpdater updater = LinkedNode.NEXT_UPDATER;
        // Swap this operation out of the node's next pointer
        do {
            // Retried only while the node still points at this operation; if another thread
            // swapped it first, the loop ends without changing anything.
            if (updater.compareAndSet(node, this, update)) {
                if (succeeded) {
                    NodeRef removed = this.next;
                    removed.getClass();
                    parentNode.link(removed);
                    return;
                }
                return;
            }
        } while (updater.get(node) == this);
    }

    @Override
    public final Marker prepare(Object obj) {
        LinkedNode node = (LinkedNode) obj;
        if (this.resumeHandle.getState() == this.cancelHandle) {
            return null;
        }
        return Util.FAILURE;
    }
}
