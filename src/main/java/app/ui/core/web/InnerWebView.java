/*
 * Adds only a single Context constructor to the platform WebView and passes the context straight
 * to the superclass, so it behaves exactly like the platform view.
 */
package app.ui.core.web;

import android.content.Context;
import android.webkit.WebView;

// The system engine's web view (the main page when the system view is in use, and the overlay page).
public class InnerWebView extends WebView {

    public InnerWebView(Context context) {
        super(context);
    }
}
