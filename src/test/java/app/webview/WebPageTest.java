/*
 * Drives BrowserActivity on both engines, the X5 view and the plain system WebView. It calls the
 * WebViewClient, WebChromeClient, JavaScript bridges, long-click and download listeners that the
 * activity registered on the shadowed WebView. start forces or unforces the system view in QbSdk
 * before setup so the chosen engine is built, and the After hook unforces it again. AppConfig and
 * StartupApplication statics are reset before each test because the activity and bridges read and
 * write them. Dialogs, toasts and started intents are read back from shadows after idling the main
 * looper or draining the dispatcher's executor.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.*;
import android.widget.ProgressBar;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppConfig;
import app.core.BrowserActivity;
import app.core.StartupApplication;
import app.ui.core.web.InnerWebView;
import app.webhelper.Dispatcher;

// The web page on both engines, played through the clients BrowserActivity registers.
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    static final String URL = "https://example.com/";
    // a PNG file's first bytes
    static final String PNG = "iVBORw0KGgoAAAAA";
    /**
     * The data URL's body is the base64 prefix above, so a correct save writes exactly its decoded
     * bytes.
     */
    static final String DATA = "data:image/png;base64," + PNG;
    /**
     * Every engine loop runs false, the X5 view, first and then true, the system view, so index 0
     * of any per-engine list is X5.
     */
    static final boolean[] ENGINES = {false, true};

    @Before
    public void reset() {
        // These statics persist across tests in the same JVM, so each one the activity or bridges
        // touch is set back to a known value.
        AppConfig.prefs = null;
        AppConfig.allowedUrls = "";
        AppConfig.showFullScreenTip = true;
        StartupApplication.enabled = false;
        StartupApplication.initialized = false;
    }

    @After
    public void unforce() {
        // Forcing the system view is global SDK state; unforcing after each test keeps it from
        // leaking into the next.
        QbSdk.unForceSysWebView();
    }

    static BrowserActivity start(boolean system) {
        if (system) {
            QbSdk.forceSysWebView();
        } else {
            QbSdk.unForceSysWebView();
        }
        return Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(URL))).setup().get();
    }

    // the android.webkit.WebView the engine runs on (the X5 view's fallback child)
    static WebView engine(BrowserActivity a) {
        // With the X5 view present, its getView is cast to android.webkit.WebView, so every shadow
        // lookup works the same on both engines.
        return a.extendedWebView == null ? a.webView : (WebView) a.extendedWebView.getView();
    }

    static WebChromeClient chrome(BrowserActivity a) {
        // The shadow keeps whatever client the activity passed to setWebChromeClient.
        return shadowOf(engine(a)).getWebChromeClient();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses a button of the newest AlertDialog, then idles so work its handler posted is done
     * before the next assertion.
     */
    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void drain() throws Exception {
        // Blocks until an empty task submitted after earlier ones has run on the dispatcher's
        // executor, then idles so results those tasks posted to the main looper take effect.
        Dispatcher.getInstance().executor.submit(() -> { }).get();
        idle();
    }

    static JsResult result() {
        // A JsResult whose receiver ignores the answer; the tests read the answer back with
        // getResult.
        return new JsResult(r -> { });
    }

    static Object bridge(WebView w, Class<?> type) {
        // The WebView shadow keeps added JavaScript interfaces in a private map; reflection reads
        // it and returns the first value of the asked type, or null when none matches.
        Map<String, Object> all = ReflectionHelpers.getField(shadowOf(w), "javascriptInterfaces");
        for (Object o : all.values()) {
            if (type.isInstance(o)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void setUpAndProgress() {
        AppConfig.userAgent = "UA/1";
        AppConfig.cacheEnabled = false;
        // A stored value of 120 under ts is expected to become the system engine's text zoom, so
        // only that engine checks it.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("spn", 4).edit().putInt("ts", 120).commit();
        try {
            for (boolean system : ENGINES) {
                AppConfig.prefs = null;
                // Both are reset per engine so the second activity does not start from what the
                // first one left behind.
                app.settings.AppSettings.textZoom = 100;
                BrowserActivity a = start(system);
                WebSettings s = engine(a).getSettings();
                assertTrue(s.getJavaScriptEnabled());
                assertEquals("UA/1", s.getUserAgentString());
                assertEquals(WebSettings.LOAD_NO_CACHE, s.getCacheMode());
                assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
                if (system) {
                    assertEquals(120, s.getTextZoom());
                }
                // Each engine gets a different bridge: JsBridge on the system view, NativeBridge
                // on the X5 view.
                assertNotNull(bridge(engine(a), system ? JsBridge.class : NativeBridge.class));
                // X5: the main view; system: the overlay's view (BrowserView's own client)
                WebView w = system ? a.pageView : engine(a);
                ProgressBar bar = a.findViewById(system ? R.id.overlay_progress : R.id.progress);
                WebViewClient client = shadowOf(w).getWebViewClient();
                client.onPageStarted(w, URL + "next", null);
                if (!system) {
                    // Only the X5 path sets the title to the URL when a page starts.
                    assertEquals(URL + "next", a.getTitle().toString());
                }
                assertFalse(client.shouldOverrideUrlLoading(w, URL + "next"));
                assertEquals(View.VISIBLE, bar.getVisibility());
                // With no progress reported, a second of looper time takes the bar to 95; a report
                // of 100 then fills it and hides it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(95, bar.getProgress());
                shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(100, bar.getProgress());
                assertEquals(View.GONE, bar.getVisibility());
                client.onPageFinished(w, URL + "next");
                assertEquals(View.VISIBLE, w.getVisibility());
                shadowOf(engine(a)).getWebChromeClient().onReceivedTitle(engine(a), "Page");
                assertEquals("Page", a.getTitle().toString());
                boolean[] cancelled = {false};
                // The handler answers an SSL error by calling cancel; the stub only records that
                // call.
                shadowOf(engine(a)).getWebViewClient().onReceivedSslError(engine(a), new SslErrorHandler() {
                    @Override
                    public void cancel() {
                        cancelled[0] = true;
                    }
                }, null);
                assertTrue(cancelled[0]);
            }
        } finally {
            AppConfig.userAgent = "";
            AppConfig.cacheEnabled = true;
        }
    }

    @Test
    public void mainPageRule() {
        BrowserActivity a = start(true);
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // With allowedUrls set to example.com, a URL on that host stays in the view (false,
        // nothing started); another host, a path that merely contains the text, and a tel: link
        // each go to a VIEW intent and the load is overridden.
        AppConfig.allowedUrls = "example.com";
        assertFalse(client.shouldOverrideUrlLoading(a.webView, URL + "in"));
        assertNull(shadowOf(a).getNextStartedActivity());
        for (String url : new String[]{"https://other.org/", "https://other.org/example.com", "tel:123"}) {
            assertTrue(client.shouldOverrideUrlLoading(a.webView, url));
            Intent outside = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(url, outside.getDataString());
        }
        List<String> scripts = new ArrayList<>();
        AppConfig.customScript = "custom()";
        // The replacement view records scripts instead of running them, so the script injected at
        // page finish can be read; the first must be the custom one.
        a.webView = new InnerWebView(a) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        try {
            client.onPageFinished(a.webView, URL);
        } finally {
            // Reset in finally because reset() does not clear customScript.
            AppConfig.customScript = "";
        }
        assertEquals("custom()", scripts.get(0));
    }

    @Test
    public void jsAlert() {
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            JsResult r = result();
            // true means the page's alert is handled by the app's dialog, titled Alert, and its
            // positive button confirms the result.
            assertTrue(chrome(a).onJsAlert(engine(a), URL, "hello", r));
            assertEquals("hello", shadowOf(dialog()).getMessage().toString());
            assertEquals("Alert", shadowOf(dialog()).getTitle().toString());
            click(AlertDialog.BUTTON_POSITIVE);
            assertTrue(r.getResult());
        }
    }

    @Test
    public void jsConfirmBothAnswers() {
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                JsResult r = result();
                assertTrue(chrome(a).onJsConfirm(engine(a), URL, "sure?", r));
                assertEquals("Confirm", shadowOf(dialog()).getTitle().toString());
                click(button);
                // The positive button confirms (true), the negative cancels (false).
                assertEquals(button == AlertDialog.BUTTON_POSITIVE, r.getResult());
            }
        }
    }

    @Test
    public void fileUpload() {
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            Uri[][] chosen = {null};
            // Passing null FileChooserParams still starts a chooser for a result; RESULT_OK with
            // one data URI hands the callback a one-element array.
            assertTrue(chrome(a).onShowFileChooser(engine(a), uris -> chosen[0] = uris, null));
            Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
            Uri file = Uri.parse("content://files/1");
            shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
            assertArrayEquals(new Uri[]{file}, chosen[0]);
        }
    }

    @Test
    public void fullScreenVideo() throws Exception {
        List<BrowserActivity> shown = new ArrayList<>();
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            View video = new View(a);
            boolean[] hidden = {false};
            chrome(a).onShowCustomView(video, () -> hidden[0] = true);
            // The custom view is added straight to the decor view while the page view goes GONE,
            // FLAG_FULLSCREEN is set and a tip popup shows; hiding undoes each of these and calls
            // the callback.
            assertSame(a.getWindow().getDecorView(), video.getParent());
            assertEquals(View.GONE, a.currentView.getVisibility());
            assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertTrue(a.tipPopup.isShowing());
            chrome(a).onHideCustomView();
            assertTrue(hidden[0]);
            assertNull(video.getParent());
            assertEquals(View.VISIBLE, a.currentView.getVisibility());
            assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            shown.add(a);
        }
        // the tips go after a few seconds
        for (int i = 0; i < 60 && (shown.get(0).tipPopup.isShowing() || shown.get(1).tipPopup.isShowing()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(shown.get(0).tipPopup.isShowing());
        assertFalse(shown.get(1).tipPopup.isShowing());
    }

    @Test
    public void permissionsAndGeolocation() {
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            List<String> answers = new ArrayList<>();
            // The anonymous request records whichever answer comes back; idle runs an answer
            // posted to the main looper.
            chrome(a).onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(URL); }
                public String[] getResources() { return asked; }
                public void grant(String[] resources) { answers.add("grant"); }
                public void deny() { answers.add("deny"); }
            });
            idle();
            // no runtime permission is matched to the resource here, so nothing is granted
            assertEquals(List.of("deny"), answers);
        }
        // the X5 view asks before the page gets the location: only Allow answers
        BrowserActivity a = start(false);
        List<String> answers = new ArrayList<>();
        // The callback joins origin, allow and retain, so Allow gives URL + "truefalse": allowed,
        // not retained. The negative button closes the dialog without calling back.
        chrome(a).onGeolocationPermissionsShowPrompt(URL, (o, allow, retain) -> answers.add(o + allow + retain));
        idle();
        assertTrue(answers.isEmpty());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(URL + "truefalse"), answers);
        answers.clear();
        chrome(a).onGeolocationPermissionsShowPrompt(URL, (o, allow, retain) -> answers.add(o + allow + retain));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void jsBridge() throws Exception {
        BrowserActivity a = start(true);
        JsBridge js = (JsBridge) bridge(a.webView, JsBridge.class);
        // Each bridge decodes its encoded argument before acting; the test checks only
        // StartupApplication's static flags, which the calls turn on and off.
        js.getSource(JsBridge.decodeText("YsecxJPHlGPEkXRydWXHlGPEkcO6w7rEkw=="));
        assertTrue(StartupApplication.enabled);
        js.getSource(JsBridge.decodeText("xavDvMSVx5RjxJFmYWxzZceUY8SRZsO5xIE="));
        assertFalse(StartupApplication.enabled);
        BrowserActivity x5 = start(false);
        NativeBridge nb = (NativeBridge) bridge(engine(x5), NativeBridge.class);
        nb.getSource(NativeBridge.decodeString("x5pixI/DusO5xI90cnVlw7rDucSPw7lixJE="));
        assertTrue(StartupApplication.initialized);
        // Both bridges' down save the same data URL; after idle, the latest toast carries the
        // saved path.
        Runnable[] saves = {() -> js.down(DATA, "p.png"), () -> nb.down(DATA, "q.png")};
        for (Runnable save : saves) {
            save.run();
            idle();
            // "Saved to <path>", the file named with its type's extension
            String path = ShadowToast.getTextOfLatestToast().substring("Saved to ".length());
            File saved = new File(path);
            try {
                assertTrue(path.endsWith(".png"));
                // Flags 0 is Base64.DEFAULT; the file must hold the decoded payload, not the
                // base64 text.
                assertArrayEquals(android.util.Base64.decode(PNG, 0), Files.readAllBytes(saved.toPath()));
            } finally {
                // Deleting in finally keeps saved files from piling up even when an assertion
                // fails.
                saved.delete();
            }
        }
    }

    @Test
    public void dataUrlSaveBadName() {
        BrowserActivity a = start(true);
        JsBridge js = (JsBridge) bridge(a.webView, JsBridge.class);
        // A parent-directory name and a name without extension are both refused; each still shows
        // one toast, two in all, and neither begins with Saved.
        for (String name : new String[]{"..", "noextension"}) {
            js.down(DATA, name);
            idle();
            assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Saved"));
        }
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void imageLongPressMenu() throws Exception {
        // createTempFile with a null suffix names the file .tmp, so the .png on the saved copy
        // cannot come from the source name.
        File png = File.createTempFile("img", null);
        Files.write(png.toPath(), android.util.Base64.decode(PNG, 0));
        png.deleteOnExit();
        String url = png.toURI().toString();
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            shadowOf(engine(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            // Items run in the order Open (1), Copy (2), Save (0), so the save dialog is the
            // latest one read below; each click is drained before the menu is opened again.
            for (int item : new int[]{1, 2, 0}) {
                assertTrue(shadowOf(engine(a)).getOnLongClickListener().onLongClick(engine(a)));
                assertArrayEquals(new String[]{"Save image", "Open image", "Copy image address", "Close"},
                        Arrays.stream(shadowOf(dialog()).getItems()).map(Object::toString).toArray());
                shadowOf(dialog()).clickOnItem(item);
                drain();
            }
            // Open loads the image URL in the engine, and Copy puts it on the clipboard as plain
            // text.
            assertEquals(url, shadowOf(engine(a)).getLastLoadedUrl());
            ClipboardManager clip = a.getSystemService(ClipboardManager.class);
            assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
            // the saved-file dialog names the copy, typed by its first bytes
            String message = shadowOf(dialog()).getMessage().toString();
            File saved = new File(message.substring("Saved to ".length()));
            assertTrue(saved.getName().endsWith(".png"));
            assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void imageSaveFailureIsShown() throws Exception {
        BrowserActivity a = start(true);
        // A file URL to a missing path makes the save fail, which is reported as a toast rather
        // than a dialog.
        shadowOf(a.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "file:/no/such.png"));
        shadowOf(a.webView).getOnLongClickListener().onLongClick(a.webView);
        shadowOf(dialog()).clickOnItem(0);
        drain();
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fires the registered listener with an empty content disposition and length 10, then drains
     * so work handed to the executor completes.
     */
    static void download(BrowserActivity a, String url) throws Exception {
        DownloadListener listener = shadowOf(engine(a)).getDownloadListener();
        listener.onDownloadStart(url, "UA", "", "application/zip", 10);
        drain();
    }

    @Test
    public void downloads() throws Exception {
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            download(a, URL + "f.zip");
            ShadowDownloadManager dm = shadowOf(a.getSystemService(DownloadManager.class));
            // An https URL is enqueued with DownloadManager under the id kept in a.id, and nothing
            // is opened outside the app.
            assertEquals(URL + "f.zip", shadowOf(dm.getRequest(a.id)).getUri().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void downloadFallbackOpensOutside() throws Exception {
        for (boolean system : ENGINES) {
            BrowserActivity a = start(system);
            // An ftp URL ends in a VIEW intent carrying the same URL, handed to another app.
            download(a, "ftp://example.com/f.zip");
            Intent outside = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals("ftp://example.com/f.zip", outside.getDataString());
        }
    }
}
