// Stands in for zxing's (Android client) ViewfinderResultPointCallback: a possible result point redraws the viewfinder.
package overlay;

import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderOverlay implements ResultPointCallback {
    public final View view;

    public ViewfinderOverlay(View view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Ignores the point; zxing's adds it to the viewfinder view.
        view.postInvalidate();
    }
}
