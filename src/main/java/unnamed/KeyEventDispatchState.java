/*
 * Tracks one key event while the dispatcher offers it to its responders. remaining starts at the
 * number of responders and handled starts at false.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventDispatchState {

	public final FlagOwner dispatcher;
	public int remaining;
	public boolean handled;
	public final KeyEvent event;

	public KeyEventDispatchState(FlagOwner dispatcher, KeyEvent event) {
		this.dispatcher = dispatcher;
		this.remaining = ((KeyEventResponder[]) dispatcher.responders).length;
		this.handled = false;
		this.event = event;
	}
}
