/*
 * A byte-ordered reader that can seek by marking the stream at its start and resetting to that
 * mark. Seeking forward skips the difference from the current position. Seeking backward resets to
 * the start and skips the full target; for example, going from 100 to 40 resets and then skips 40.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableDataInputStream extends ByteOrderedDataInputStream {
	public SeekableDataInputStream(byte[] bytes) {
		super(bytes);
		this.input.mark(Integer.MAX_VALUE);
	}

	public SeekableDataInputStream(InputStream inputStream) {
		super(inputStream);
		if (!inputStream.markSupported()) {
            Assertions.requireFailed("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
            throw null;
        }
		this.input.mark(Integer.MAX_VALUE);
	}

	public final void seekTo(long targetPos) throws IOException {
		int current = this.position;
		if (current > targetPos) {
			this.position = 0;
			this.input.reset();
		} else {
			targetPos -= current;
		}
		skipFully((int) targetPos);
	}
}
