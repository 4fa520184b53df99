/*
 * Builds the browser activity under Robolectric with a VIEW intent for the -Durl address and runs
 * the main looper until idle. It prints the title, the engine view's class, the URL the WebView
 * shadow last loaded and the start panel's state. It then clicks the Save navigation item, idles
 * again and lists every shown button by walking the decor view tree. Last, it lays the window out
 * at 1080 by 1920, draws it into a bitmap and writes that as a PNG; under NATIVE graphics mode the
 * Canvas draw fills the bitmap with rendered pixels.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.core.BrowserActivity;

// The app's start, not a test: launches the main screen as Android would (Robolectric plays the host) for the URL
// given as -Durl, prints what the screen shows and writes it to a PNG (-Dpng). Left out of the test run (see pom.xml).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url", "https://example.com/");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // Idling runs the work posted to the main looper during setup, so the current view and its
        // loaded URL are settled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View web = activity.currentView;
        // The current view is either the WebView itself or a container whose first child is the
        // WebView; the cast throws if neither holds.
        WebView engine = web instanceof WebView ? (WebView) web : (WebView) ((ViewGroup) web).getChildAt(0);
        System.out.println("title: " + activity.getTitle());
        System.out.println("engine: " + web.getClass().getSimpleName());
        // The shadow records the last loadUrl call; no page is actually fetched.
        System.out.println("loaded URL: " + shadowOf(engine).getLastLoadedUrl());
        System.out.println("start panel: " + (activity.loadingView.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", countdown " + activity.countdownView.getText());
        activity.findViewById(R.id.nav_save).performClick();
        // Idling after the click lets anything the Save handler posted appear before the tree
        // walk.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder words = new StringBuilder();
        listButtons(activity.getWindow().getDecorView(), words);
        System.out.println("after Save, buttons shown:" + words);
        System.out.println("address field: " + activity.addressInput.getHint());

        View root = activity.getWindow().getDecorView();
        // Measure and layout are forced with EXACTLY specs so the tree matches the 1080 by 1920
        // bitmap before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect; try-with-resources closes the
            // file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }

    /**
     * Depth-first walk that appends " [text]" for every shown Button, so buttons OK and Cancel
     * give " [OK] [Cancel]". isShown also needs every ancestor visible, so children of a hidden
     * group are still visited but never listed.
     */
    private static void listButtons(View view, StringBuilder words) {
        if (view.isShown() && view instanceof Button) {
            words.append(" [").append(((Button) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listButtons(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
