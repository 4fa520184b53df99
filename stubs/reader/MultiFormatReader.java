// Stands in for zxing's MultiFormatReader as the app calls it: hands on to com.google.zxing.MultiFormatReader.
package reader;

import java.util.Hashtable;

import support.BinaryBitmap;

public final class MultiFormatReader {
    // zxing's reader, set up by setHints (null before)
    public com.google.zxing.MultiFormatReader readers;

    public void setHints(Hashtable hints) {
        readers = new com.google.zxing.MultiFormatReader();
        readers.setHints(hints);
    }

    public Result decodeInternal(BinaryBitmap image) throws ReaderException {
        try {
            // Throws NullPointerException before setHints; zxing's decodeWithState sets default
            // hints itself.
            return new Result(readers.decodeWithState(image.bitmap).getText());
        } catch (com.google.zxing.ReaderException e) {
            throw new ReaderException();
        }
    }

    public void reset() {
        readers.reset();
    }
}
