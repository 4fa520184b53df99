/*
 * Maps one integer action code, fixed at construction, to a single UI operation on a
 * BrowserActivity when a view is clicked. onClick switches on that code to do one of several
 * things: hide or show the overlay, stop the Controller and reset the two buttons, lock the
 * orientation, or move back, forward or reload in whichever web view is current. Other codes open
 * the menu, check camera access before launching HostActivity, store a setting, or load a page
 * into pageView. The listener keeps no state of its own and only reads and writes fields of the
 * shared activity, so those views must already exist when a click arrives. Codes outside 0 to 13
 * take the same path as 13.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.compat.CompatHelper;
import app.config.AppConfig;
import app.control.Controller;
import app.core.BrowserActivity;
import app.core.StringDecoder;
import app.core.ui.activity.HostActivity;
import app.core.web.ExtendedWebView;
import app.webhelper.AppHelper;
import app.webhelper.SharedCache;

// 사용자 입력 처리에 관한 이벤트 리스너.
public final class NavigationClickListener implements View.OnClickListener {

    /**
     * Activity whose views and web views every branch reads or changes; it is held for the
     * listener's whole lifetime.
     */
    public final BrowserActivity activity;
    /**
     * Selects the branch in onClick and never changes after construction, so one instance always
     * performs the same operation.
     */
    public final int action;

    public NavigationClickListener(BrowserActivity context, int type) {
        this.action = type;
        this.activity = context;
        marker();
    }

    /**
     * Returns a fixed string; every caller in this class ignores the result.
     */
    public static String marker() {
        return "";
    }

    // Base64 문자열을 디코딩해 나눈 뒤 두 번째 부분을 꺼내고 치환한다. 실패하면 입력을 그대로 돌려준다.
    public static String decodeText(String text) {
        String part;
        try {
            Calendar.getInstance();
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into returning the original text.
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(decodedBytes);
            marker();
            noop("", "");
            String[] parts = decoded.split("");
            Locale.getDefault();
            // When the split yields fewer than two elements this index throws and the input comes
            // back unchanged, so only decoded text with a second element reaches the replacements
            // below.
            part = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }

        Collections.emptyList();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        // The replacements run in a fixed sequence on the extracted part: escaped quotes first,
        // then the newline step, then the final replace.
        String unquoted = part.replace("\\'", "'");
        marker();
        System.nanoTime();
        marker();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Collections.emptyList();
        marker();
        Looper.getMainLooper();
        marker();
        String result = withNewlines.replace("", "");
        marker();
        return result;
    }

    // 아무 동작도 하지 않는다.
    public static void noop(String a, String b) {
    }

    /**
     * Every branch ends with break, so exactly one operation runs per click with no fall-through.
     */
    @Override
    public void onClick(View view) {

        switch (action) {
            // 오버레이를 닫는다
            case 0: {
                this.activity.overlay.setVisibility(View.GONE);
                marker();
                break;
            }

            // 중지 처리 후 버튼 상태를 되돌리고 패널을 숨긴다
            case 1: {
                // Re-enable the primary button and disable the secondary one so the pair returns
                // to its idle arrangement; case 2 does the same but leaves controlPanel visible.
                this.activity.primaryButton.setEnabled(true);
                this.activity.secondaryButton.setEnabled(false);

                Controller.stop();

                this.activity.controlPanel.setVisibility(View.GONE);
                marker();
                break;
            }

            // 중지 처리 후 버튼 상태를 되돌린다
            case 2: {
                this.activity.primaryButton.setEnabled(true);
                this.activity.secondaryButton.setEnabled(false);

                Controller.stop();
                marker();
                break;
            }

            // 사용자의 화면 회전 버튼 클릭 처리 (가로)
            case 3: {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                break;
            }

            // 사용자의 뒤로 가기 버튼 클릭 처리
            case 4: {
                // currentView decides which web view field goes back; when currentView is null,
                // instanceof is false and the else branch's null test also fails, so nothing
                // happens.
                if (activity.currentView instanceof ExtendedWebView) {
                    if (this.activity.currentView != null && this.activity.extendedWebView.canGoBack()) {
                        this.activity.extendedWebView.goBack();
                    }
                } else {
                    if (this.activity.currentView != null && this.activity.webView.canGoBack()) {
                        this.activity.webView.goBack();
                    }
                }

                marker();
                break;
            }

            // 사용자의 앞으로 가기 버튼 클릭 처리
            case 5: {
                // Same dispatch as going back: an ExtendedWebView uses extendedWebView, any other
                // non-null view uses webView, and null does nothing.
                if (activity.currentView instanceof ExtendedWebView) {
                    if (this.activity.currentView != null && this.activity.extendedWebView.canGoForward()) {
                        this.activity.extendedWebView.goForward();
                    }
                } else {
                    if (this.activity.currentView != null && this.activity.webView.canGoForward()) {
                        this.activity.webView.goForward();
                    }
                }

                marker();
                break;
            }

            // 사용자의 화면 회전 버튼 클릭 처리 (세로)
            case 6: {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                marker();
                break;
            }

            // 사용자의 새로 고침 버튼 클릭 처리
            case 7: {
                // Unlike back and forward there is no null test here; a null currentView falls to
                // the else branch and reloads webView.
                if (activity.currentView instanceof ExtendedWebView) {
                    this.activity.extendedWebView.reload();
                } else {
                    this.activity.webView.reload();
                }

                marker();
                break;
            }

            // 사용자의 전체 새로 고침 버튼 클릭 처리
            case 8: {
                // Reloads by loading the activity's stored url again instead of calling reload,
                // and only when a view is current.
                if (this.activity.currentView != null) {
                    this.activity.loadUrl(this.activity.url);
                }

                marker();
                break;
            }

            case 9: {
                this.activity.handleMenuClick();
                marker();
                break;
            }

            // 사용자의 바코드 스캔 버튼 클릭 처리
            case 10: {
                marker();
                noop("", "");
                // The single permission name is produced by StringDecoder from decodeText's
                // output.
                String[] permissions = {
                        StringDecoder.decodeBase64Split(decodeText(""))};

                // 권한이 없으면 요청한다 (API 23+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !AppConfig.hasPermissions(this.activity, permissions)
                        && this.activity != null
                        && !AppConfig.hasPermissions(this.activity, permissions)) {
                    // CompatHelper uses request code 100, and the request completes
                    // asynchronously, so the camera probe below runs without waiting for the
                    // user's answer.
                    CompatHelper.requestPermissions(this.activity, permissions);
                }


                // Probe the camera by opening it and releasing it at once; any exception from open
                // sets errored.
                boolean errored = false;
                Camera camera = null;

                try {
                    camera = Camera.open();
                } catch (Exception cameraException) {
                    errored = true;
                }

                // Camera.open returns null when there is no back-facing camera; then errored stays
                // false, nothing is released and HostActivity still starts.
                if (!errored && camera != null) {
                    camera.release();
                }

                // HostActivity starts only when opening the camera did not throw; otherwise the
                // string resource ah is shown as a short toast.
                if (!errored) {
                    this.activity.startActivity(new Intent(
                            this.activity, HostActivity.class));
                } else {
                    Toast.makeText(this.activity,
                            activity.getString(R.string.ah), Toast.LENGTH_SHORT).show();
                }

                marker();
                break;
            }

            case 11: {
                // Shows the string resource ad through AppHelper.
                AppHelper.showMessage(this.activity, activity.getString(R.string.ad));
                marker();
                break;
            }

            // 설정 값을 저장하고 적용한다
            case 12: {
                // Hide the loading view before storing and applying the setting.
                this.activity.loadingView.setVisibility(View.GONE);

                marker();
                noop("", "");
                String preference = StringDecoder.decodeBase64Split(decodeText(""));
                marker();
                noop("", "");
                String value = decodeText("");

                // 같은 값을 해시 테이블 캐시와 SharedPreferences에 저장한다
                SharedCache.cache.put(preference, value);
                marker();
                noop("", "");
                SharedPreferences.Editor editor = this.activity.getSharedPreferences(
                        StringDecoder.decodeBase64Split(decodeText("")),
                        Context.MODE_PRIVATE).edit();
                // The same key and value go to SharedCache and to the preference file; commit
                // writes synchronously on this thread, so the value is stored before saveSettings
                // and applySettings are called.
                editor.putString(preference, value);
                editor.commit();

                this.activity.saveSettings();
                this.activity.applySettings();
                marker();
                break;
            }

            // 오버레이를 표시하고 페이지를 불러온다
            case 13: {
                // Show the overlay before loading the page into pageView; case 0 hides the same
                // overlay.
                this.activity.overlay.setVisibility(View.VISIBLE);
                marker();
                ViewConfiguration.getPressedStateDuration();
                this.activity.pageView.loadUrl(StringDecoder.decodeBase64Split(decodeText("")));
                marker();
                break;
            }

            // Any other code behaves like 13: show the overlay and load the decoded address into
            // pageView.
            default: {
                this.activity.overlay.setVisibility(View.VISIBLE);
                marker();
                SystemClock.elapsedRealtime();
                this.activity.pageView.loadUrl(StringDecoder.decodeBase64Split(decodeText("")));
                marker();
                break;
            }
        }

    }

}
