/*
 * Wraps CountDownTimer with an integer action code that chooses what each tick and the finish do
 * for a BrowserActivity. With code 0 each tick writes the whole seconds remaining into
 * countdownView and finishing calls saveSettings. Any other code sets the requested orientation on
 * every tick from StartupApplication.enabled and does nothing at finish. Construction alone
 * schedules nothing; a caller must call start on the instance.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.BrowserActivity;
import app.core.StartupApplication;

// 유형에 따라 남은 시간을 표시하거나 화면 방향을 갱신하는 카운트다운 타이머 클래스.
public final class PageCountdownTimer extends CountDownTimer {

    /**
     * Activity updated from the timer callbacks, which CountDownTimer delivers on the looper of
     * the thread that created it.
     */
    public final BrowserActivity activity;
    public final int action;

    public PageCountdownTimer(BrowserActivity context, long millisInFuture,
                              long countDownInterval, int type) {
        // millisInFuture is the total run time and countDownInterval the spacing between onTick
        // calls, both in milliseconds.
        super(millisInFuture, countDownInterval);

        this.action = type;
        this.activity = context;
        marker();
    }

    // Base64 문자열을 디코딩해 구분자 뒤의 부분을 꺼내고 이스케이프를 복원한다. 실패하면 입력을 그대로 돌려준다.
    public static String decodeText(String text) {
        String part;
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            TimeUnit.values();
            String decoded = new String(decodedBytes);
            marker();
            noop("\u00f9a\u0101", "\u00f9a\u0101");
            // If the decoded text has no second element after this split, the index throws and the
            // input is returned unchanged.
            String[] parts = decoded.split("\u00f9a\u0101");
            Resources.getSystem();
            part = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }

        Thread.currentThread();
        marker();
        System.nanoTime();
        marker();
        noop("'", "'");
        // Escaped quotes are restored first, then a literal backslash-n becomes a newline, then a
        // literal backslash-r is removed.
        String unquoted = part.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        SystemClock.uptimeMillis();
        marker();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Locale.getDefault();
        marker();
        noop("\\r", "\\r");
        marker();
        VelocityTracker.obtain();
        String result = withNewlines.replace("\\r", "");
        SystemClock.uptimeMillis();
        marker();
        return result;
    }

    /**
     * Returns a fixed string that every caller here discards.
     */
    public static String marker() {
        return "xy7zigzfbrl2ww4rkhweef4i3fr181u3sknp5wgz0";
    }

    // 아무 동작도 하지 않는다.
    public static void noop(String a, String b) {
    }

    /**
     * Only code 0 does any work at the end of the countdown.
     */
    @Override
    public void onFinish() {
        switch (action) {
            case 0: {
                this.activity.saveSettings();
                marker();
                break;
            }

            default: {
                marker();
                break;
            }
        }

	}

    @Override
    public void onTick(long millisUntilFinished) {
        switch (action) {
            case 0: {
                // Integer division truncates, so 4999 ms remaining shows 4 and 999 ms shows 0.
                long seconds = millisUntilFinished / 1000L;
                marker();
                noop("", "");
                activity.countdownView.setText("" + seconds);
                marker();
                break;
            }

            // Reapplies the orientation on every tick, so a change to StartupApplication.enabled
            // takes effect by the next interval.
            default: {
                // StartupApplication.enabled 값에 따라 세로 또는 가로 방향을 정한다
                activity.setRequestedOrientation(
                        (StartupApplication.enabled) ?
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                break;
            }
        }

	}
}
