/*
 * A decoder step layered on the base decoder. Mode 0 adds a BitmapFactory fallback, with rotation,
 * for bytes the base cannot decode. Every result, including null, goes through
 * ArrayContainsHelper.applyMode with the caller's flags.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitmapDecoder extends BaseDecoder {
    /**
     * Fixed at construction; only 0 enables the fallback.
     */
    public final int mode;
    
    public BitmapDecoder(final ImageDecoder next, final int mode) {
        super(6, next);
        
        this.mode = mode;
    }
    
    /**
     * Mode 0 falls back to BitmapFactory when the base decoder returns null. Other modes only pass
     * the base result through applyMode.
     */
    @Override public final Bitmap decode(final ByteBuffer input, final DecodeOptions parameters) {
        if (mode == 0) {
            Bitmap result = super.decode(input, parameters);
            if (result != null) return result;
            
            final byte[] encoded; {
                // Copies the bytes from the current position. The rewind then leaves the buffer at
                // position 0.
                final int n = input.remaining();
                encoded = new byte[n];
                input.get(encoded);
                ((Buffer) input).rewind();
            }
            
            final Bitmap decoded; {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 asks for four bytes per pixel with alpha, so transparency survives.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeByteArray returns null for bytes it cannot decode, and that null goes to
                // applyMode unrotated.
                decoded = BitmapFactory.decodeByteArray(encoded, 0, encoded.length, options);
            }
            
            if (parameters.rotation == 0 || decoded == null) {
                result = ArrayContainsHelper.applyMode(decoded, parameters.flags);
            } else {
                final Matrix matrix = new Matrix(); {
                    // postRotate takes degrees. createBitmap then sizes the output to the rotated
                    // bounds, so 90 turns a 100x50 image into 50x100.
                    matrix.postRotate(parameters.rotation);
                }
                // The unrotated bitmap is recycled only after the rotated copy exists.
                final Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true); /*
                    filter:true
                    */
                decoded.recycle();
                
                result = ArrayContainsHelper.applyMode(rotated, parameters.flags);
            }
            
            return result;
        } else {
            // A null from the base decoder is passed to applyMode as it is.
            final Bitmap result = super.decode(input, parameters);
            return ArrayContainsHelper.applyMode(result, parameters.flags);
        }
    }
}
