// Stands in for zxing's BinaryBitmap: hands on to com.google.zxing.BinaryBitmap.
package support;

import binarizer.HybridBinarizer;

public final class BinaryBitmap {
    public final com.google.zxing.BinaryBitmap bitmap;

    public BinaryBitmap(HybridBinarizer binarizer) {
        bitmap = new com.google.zxing.BinaryBitmap(binarizer.binarizer);
    }
}
