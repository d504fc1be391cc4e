/*
 * Answers a method call in one of two ways, chosen by kind. Kind 0 encodes success or error
 * envelopes with the codec of the channel held in the target request's payload, and passes them to
 * the reply held in payload. Any other kind stores payload as restoration data on success, only
 * logs errors, and ignores successWithoutValue.
 */
package unnamed;

import android.util.Log;

public final class MethodResultWrapper {

	public final int kind;
	public final Object target, payload;

	public MethodResultWrapper(int kind, Object target, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	private final void reset() {}

	public final void error(String code, String message, Object details) {
		switch(this.kind) {
		case 0:
			BinaryReply task = (BinaryReply) this.payload;
			BinaryChannel channel = (BinaryChannel) ((Request) this.target).payload;
			task.reply(channel.codec.encodeErrorEnvelope(code, message, details));
			return;
		default:
			Log.e("RestorationChannel", "Error " + code + " while sending restoration data to framework: " + message);
			return;
		}
	}

	public final void successWithoutValue() {
		switch(this.kind) {
		case 0:
			((BinaryReply) this.payload).reply(null);
			return;
		default:
			return;
		}
	}

	public final void success(Object result) {
		switch(this.kind) {
		case 0:
			BinaryReply task = (BinaryReply) this.payload;
			BinaryChannel channel = (BinaryChannel) ((Request) this.target).payload;
			task.reply(channel.codec.encodeSuccessEnvelope(result));
			return;
		default:
			((RestorationChannel) this.target).restorationData = (byte[]) this.payload;
			return;
		}
	}
}
