/*
 * Robolectric tests of the main browser screen. They cover the launch address, the address field,
 * the navigation and orientation buttons, the overlay page, the media panel, the menu, the start
 * countdown and settings save, the message toast, a device without a camera, and
 * AppHelper.putSetting. Before each test the activity is rebuilt from a VIEW intent, after
 * resetting the static state other tests change. engine() reaches the platform WebView whichever
 * engine is current, so assertions read the shadow's recorded loads and calls.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.NavigationClickListener;
import app.config.AppConfig;
import app.control.Controller;
import app.settings.AppSettings;
import app.webhelper.AppHelper;
import app.webhelper.SharedCache;
import app.webview.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String START = "https://example.com/start";
    private BrowserActivity activity;

    @Before
    public void start() {
        // Static fields outlive a single test in the same process, so prefs, text zoom and the
        // startup flag are reset before each activity is built.
        AppConfig.prefs = null;
        AppSettings.textZoom = 100;
        StartupApplication.enabled = false;
        activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(START))).setup().get();
        // Runs the work posted during setup, so every test starts from a settled screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The system WebView that plays the engine: the X5 view's fallback child, or the system view itself.
    private WebView engine() {
        View view = activity.currentView;
        return view instanceof WebView ? (WebView) view : (WebView) ((ViewGroup) view).getChildAt(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Walks the view tree depth first and adds every Button, including those nested in groups.
     */
    private static void collectButtons(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    @Test
    public void startLoadsTheLaunchUrlWithAWordOnEveryButton() {
        // The address in the VIEW intent's data is what the engine loads first.
        assertEquals(START, shadowOf(engine()).getLastLoadedUrl());
        assertNotNull(activity.addressInput);
        List<Button> buttons = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), buttons);
        // The whole window must hold exactly 15 buttons, and none may have blank text once
        // trimmed.
        assertEquals(15, buttons.size());
        for (Button button : buttons) {
            assertFalse(button.getText().toString().trim().isEmpty());
        }
    }

    @Test
    public void enterInTheAddressFieldLoadsWhatWasTyped() {
        activity.addressInput.setText("example.org/typed");
        activity.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Neither Enter released nor another key pressed loads anything; only the Enter key-down
        // below does.
        activity.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(START, shadowOf(engine()).getLastLoadedUrl());
        activity.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.org/typed", shadowOf(engine()).getLastLoadedUrl());
    }

    @Test
    public void backForwardReloadAndHomeActOnTheEngineInUse() {
        // Two history entries give back and forward something to act on; each button is then
        // checked by the shadow's call count.
        shadowOf(engine()).pushEntryToHistory(START);
        shadowOf(engine()).pushEntryToHistory("https://example.com/second");
        click(R.id.nav_back);
        assertEquals(1, shadowOf(engine()).getGoBackInvocations());
        click(R.id.nav_forward);
        assertEquals(1, shadowOf(engine()).getGoForwardInvocations());
        click(R.id.nav_reload);
        assertEquals(1, shadowOf(engine()).getReloadInvocations());
        activity.loadUrl("https://example.com/third");
        // Home returns to the launch address even after another page was loaded.
        click(R.id.nav_home);
        assertEquals(START, shadowOf(engine()).getLastLoadedUrl());
    }

    @Test
    public void orientationButtonsAndTheFollowerSetByThePage() {
        click(R.id.nav_portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(R.id.nav_landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // the overlay page's bridge, as the page calls it
        JsBridge bridge = (JsBridge) shadowOf(activity.pageView).getJavascriptInterface(app.webview.BrowserView.decodeString(
                "YcO8xInHnMO6xIl4NWJ1bjRqRWc4ZWN4NXJFZzJwaGRtRmZiMkpxeDV6SG1zU0R4NWhpeElNPcecw7rEiWJixIs="));
        // This encoded argument turns the startup flag on, and two seconds later the orientation
        // is back to portrait; any other text does not clear the flag.
        bridge.getSource(JsBridge.decodeText("YsecxJPHlGPEkXRydWXHlGPEkcO6w7rEkw=="));
        assertTrue(StartupApplication.enabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        bridge.getSource("something else");
        assertTrue(StartupApplication.enabled);
    }

    @Test
    public void overlayPageOpensAndCloses() {
        click(R.id.nav_page);
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());
        // Opening the overlay also loads a page into its view.
        assertNotNull(shadowOf(activity.pageView).getLastLoadedUrl());
        click(R.id.overlay_close);
        assertEquals(View.GONE, activity.overlay.getVisibility());
        // A NavigationClickListener of type 99 shows the overlay as well, and it does so with a
        // null view.
        new NavigationClickListener(activity, 99).onClick(null);
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());
    }

    @Test
    public void playerPanelPlaysStopsAndCloses() {
        String media = "https://example.com/song.mp3";
        // The shadow player needs info for this source, here a 1000 ms track with no preparation
        // delay, before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppHelper.bindPanel(activity, media);
        idle();
        assertEquals(View.VISIBLE, activity.controlPanel.getVisibility());
        assertNotNull(Controller.current);
        // While playing, the primary button is disabled and the secondary enabled. The secondary
        // stops playback, clears Controller.current and swaps the two, and the panel stays open.
        assertFalse(activity.primaryButton.isEnabled());
        assertTrue(activity.secondaryButton.isEnabled());
        activity.secondaryButton.performClick();
        assertNull(Controller.current);
        assertTrue(activity.primaryButton.isEnabled());
        assertFalse(activity.secondaryButton.isEnabled());
        assertEquals(View.VISIBLE, activity.controlPanel.getVisibility());
        activity.primaryButton.performClick();
        assertNotNull(Controller.current);
        // Back stops playback and hides the panel.
        activity.backButton.performClick();
        assertNull(Controller.current);
        assertEquals(View.GONE, activity.controlPanel.getVisibility());
    }

    @Test
    public void menuListsTheLabelsAndKeepsTheChoice() {
        click(R.id.nav_menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The menu has one row per label, and picking row 3 stores 3 in AppHelper.index.
        assertEquals(AppHelper.labels.length, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, AppHelper.index);
    }

    @Test
    public void startPanelCountsDownAndSaveKeepsTheSettings() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1.1 s the start panel's countdown shows 3.
        assertEquals("3", activity.countdownView.getText().toString());
        // The zoom is changed before the countdown runs out. Five seconds later it has been
        // written to prefs under ts, and the loading view is showing.
        AppSettings.textZoom = 130;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(130, AppConfig.prefs.getInt("ts", 0));
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());

        AppSettings.textZoom = 150;
        // fullScreen is static, so the finally block resets it to keep it out of later tests.
        AppConfig.fullScreen = true;
        try {
            // Saving hides the loading view, writes zoom 150 both to prefs and to the extended
            // view's settings, adds an entry to SharedCache and sets the full-screen window flag.
            click(R.id.nav_save);
            assertEquals(View.GONE, activity.loadingView.getVisibility());
            assertTrue(SharedCache.cache.containsKey(""));
            assertEquals(150, AppConfig.prefs.getInt("ts", 0));
            assertEquals(150, activity.extendedWebView.getSettings().getTextZoom());
            assertTrue((activity.getWindow().getAttributes().flags
                    & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        } finally {
            AppConfig.fullScreen = false;
        }
    }

    @Test
    public void messageButtonShowsTheMessage() {
        click(R.id.nav_message);
        assertEquals(activity.getString(R.string.ad), ShadowToast.getTextOfLatestToast());
    }

    // a device whose camera cannot be opened
    @Implements(Camera.class)
    public static class ShadowNoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("no camera");
        }
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void scanWithoutACameraSaysSoAndStaysHere() {
        click(R.id.nav_scan);
        // The failure is reported with the R.string.ah toast.
        assertEquals(activity.getString(R.string.ah), ShadowToast.getTextOfLatestToast());
        // the permission is asked for, and the scanner is not opened
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void putSettingKeepsTheValueAfterTheEqualsSign() {
        // Cleared first so that putSetting creates the map afresh.
        AppHelper.settings = null;
        // Only the part after the equals sign is kept, without the surrounding brackets and
        // quotes, so key a maps to value.
        AppHelper.putSetting("a", "[x=\"value\"]");
        // A second put for a key already present leaves the first value in place.
        AppHelper.putSetting("a", "x=other");
        // A value without an equals sign is stored as it is.
        AppHelper.putSetting("b", "plain");
        // An equals sign with nothing after it stores nothing, while a null value still adds its
        // key.
        AppHelper.putSetting("c", "x=");
        AppHelper.putSetting("d", null);
        assertEquals("value", AppHelper.settings.get("a"));
        assertEquals("plain", AppHelper.settings.get("b"));
        assertFalse(AppHelper.settings.containsKey("c"));
        assertTrue(AppHelper.settings.containsKey("d"));
    }
}
