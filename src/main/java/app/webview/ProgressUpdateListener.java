/*
 * Copies each animated frame's integer both into the target's progress field and onto its bar. The
 * field therefore always matches what the bar shows, which ProgressAnimationListener relies on
 * when the animation ends.
 */
package app.webview;

import android.animation.ValueAnimator;

// Moves the progress bar with the animator: type 0 on a BrowserView, type 1 on a WebViewConfigurator.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object target;

    public ProgressUpdateListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; float values
        // would fail this cast.
        int value = (Integer) animator.getAnimatedValue();
        switch (type) {
            case 0:
                BrowserView view = (BrowserView) target;
                view.progress = value;
                view.progressBar.setProgress(value);
                break;
            // Any type other than 0 casts its target to WebViewConfigurator.
            default:
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.progress = value;
                configurator.progressBar.setProgress(value);
                break;
        }
    }
}
