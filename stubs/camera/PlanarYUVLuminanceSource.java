// Stands in for zxing's PlanarYUVLuminanceSource with its fields open: hands on to com.google.zxing.PlanarYUVLuminanceSource.
package camera;

public final class PlanarYUVLuminanceSource {
    public final byte[] yuvData;
    public final int dataWidth;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final com.google.zxing.PlanarYUVLuminanceSource source;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width,
            int height) {
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // zxing takes a reverseHorizontal flag here; this stub always passes false.
        source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width,
                height, false);
    }
}
