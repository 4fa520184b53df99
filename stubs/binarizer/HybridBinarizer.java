// Stands in for zxing's HybridBinarizer: hands on to com.google.zxing.common.HybridBinarizer.
package binarizer;

import camera.PlanarYUVLuminanceSource;

public final class HybridBinarizer {
    public final com.google.zxing.common.HybridBinarizer binarizer;

    public HybridBinarizer(PlanarYUVLuminanceSource source) {
        binarizer = new com.google.zxing.common.HybridBinarizer(source.source);
    }
}
