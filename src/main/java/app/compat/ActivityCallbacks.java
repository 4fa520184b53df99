/*
 * Implements every lifecycle callback with an empty body, so an instance of this class reacts to
 * no event by itself and only carries target.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Activity lifecycle callbacks kept while an activity is recreated; target is that activity (TaskRunner types 1, 2).
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Untyped and public, so whoever reads it must cast it back to the activity type.
     */
    public Object target;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
