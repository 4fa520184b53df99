/*
 * Runs when the progress animator finishes and reads the progress value that
 * ProgressUpdateListener last wrote to the same target. The bar is hidden only when that value is
 * exactly 100. An animation that ends below 100 leaves the bar visible for the next step.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Hides the progress bar once its animation has reached 100: type 0 on a BrowserView, type 1 on a WebViewConfigurator.
public final class ProgressAnimationListener extends AnimatorListenerAdapter {
    public final int type;
    public final Object target;

    public ProgressAnimationListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (type) {
            case 0:
                BrowserView view = (BrowserView) target;
                if (view.progress == 100) {
                    view.progressBar.setVisibility(View.GONE);
                }
                break;
            // Any type other than 0 is treated as a WebViewConfigurator; a target of another class
            // would throw ClassCastException here.
            default:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                if (configurator.progress == 100) {
                    configurator.progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }
}
