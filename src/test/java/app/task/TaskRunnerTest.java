/*
 * Exercises TaskRunner's numbered task types, each test building the object that type expects,
 * calling run() synchronously and asserting the side effect. Listeners, lifecycle callbacks,
 * consumers and an event-bus subscriber all append to the shared seen list; JUnit makes a fresh
 * instance per test, so it starts empty. ReflectionCache's setter and fallback are static, so
 * clearReflection resets them after every test. The last test checks the CompatHelper permission
 * wrappers against the shadowed activity.
 */
package app.task;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import model.KindHolder;
import app.compat.ActivityCallbacks;
import app.compat.CompatHelper;
import app.compat.ReflectionCache;
import app.core.BrowserActivity;
import app.core.StringDecoder;
import app.dispatch.Event;
import app.dispatch.Registry;
import app.state.ViewState;
import app.webhelper.AnalyticsEvent;
import app.webhelper.ClientWrapper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    private final List<Object> seen = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume with a VIEW intent and returns
     * the live instance.
     */
    private BrowserActivity start() {
        return Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"))).setup().get();
    }

    @After
    public void clearReflection() {
        // Static fields survive from test to test; a Method left here would steer the type-3 runs
        // of later tests.
        ReflectionCache.setter = null;
        ReflectionCache.fallback = null;
    }

    // type 0: the menu state is told, the popup shown on an attached view; a popup without anchor is not kept
    @Test
    public void overflowPopupOpens() {
        BrowserActivity activity = start();
        ChromeClientImpl client = new ChromeClientImpl();
        client.view = activity.addressInput;
        client.state = new ViewState();
        client.state.listener = seen::add;
        PopupHolder holder = new PopupHolder(new PopupWindow(new TextView(activity), 100, 100), activity.addressInput);
        // The runner is stored in client.pending first because the assertions below expect run to
        // clear that field to null.
        client.pending = new TaskRunner(client, 0, holder);
        client.pending.run();
        assertTrue(holder.isShowing());
        assertSame(holder, client.popup);
        assertNull(client.pending);
        // The state listener must have fired exactly once with the state object; a second
        // notification would lengthen the list.
        assertEquals(List.of(client.state), seen);

        client.popup = null;
        // A holder with a null anchor is not stored, so client.popup stays null.
        new TaskRunner(client, 0, new PopupHolder(new PopupWindow(activity), null)).run();
        assertNull(client.popup);
    }

    // types 1 and 2: the recreated activity is kept, then the callbacks are unregistered
    @Test
    public void activityCallbacksKeepTargetAndUnregister() {
        Application application = RuntimeEnvironment.getApplication();
        ActivityCallbacks callbacks = new ActivityCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                seen.add(activity);
            }
        };
        // Registered on the application, onActivityCreated fires for every activity created later,
        // so the first create adds one entry.
        application.registerActivityLifecycleCallbacks(callbacks);
        Robolectric.buildActivity(Activity.class).create();
        Object target = new Object();
        // Type 1 stores target in callbacks.target; type 2 with the application unregisters the
        // callbacks, so the second create adds nothing and the size stays 1.
        new TaskRunner(target, 1, callbacks).run();
        assertSame(target, callbacks.target);
        new TaskRunner(callbacks, 2, application).run();
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(1, seen.size());
    }

    /**
     * three records 3 and the target, two records 2 and the flag, and fail always throws to drive
     * the error path.
     */
    public static class Receiver {
        public final List<Object> calls = new ArrayList<>();

        public void three(Object target, Boolean flag, String extra) {
            calls.add(3);
            calls.add(target);
        }

        public void two(Object target, Boolean flag) {
            calls.add(2);
            calls.add(flag);
        }

        public void fail(Object target, Boolean flag) {
            throw new IllegalStateException();
        }
    }

    // type 3: the three-argument method first, else the two-argument one; failures are logged, not thrown
    @Test
    public void reflectiveCall() throws Exception {
        Receiver receiver = new Receiver();
        Object target = new Object();
        ReflectionCache.setter = Receiver.class.getMethod("three", Object.class, Boolean.class, String.class);
        ReflectionCache.fallback = Receiver.class.getMethod("two", Object.class, Boolean.class);
        // With both methods set, only the three-argument one runs; once setter is cleared the
        // fallback runs with flag false, giving [3, target, 2, false].
        new TaskRunner(target, 3, receiver).run();
        ReflectionCache.setter = null;
        new TaskRunner(target, 3, receiver).run();
        assertEquals(List.of(3, target, 2, false), receiver.calls);
        ReflectionCache.fallback = Receiver.class.getMethod("fail", Object.class, Boolean.class);
        // With a throwing fallback, and then with neither method set, run must return normally;
        // reaching the end of the test is the check.
        new TaskRunner(target, 3, receiver).run();
        ReflectionCache.fallback = null;
        new TaskRunner(target, 3, receiver).run();
    }

    // type 4: the record reaches the receivers waiting under the key; none is no record
    @Test
    public void deliverRecord() {
        ClientWrapper wrapper = new ClientWrapper(4);
        LinkedList<Consumer<KindHolder>> receivers = new LinkedList<>();
        // The single consumer appends to seen, so delivery shows up as the record appearing there
        // once.
        receivers.add(seen::add);
        wrapper.pending.put(StringDecoder.decodeBase64Split(TaskRunner.decodeText("")), receivers);
        KindHolder record = new KindHolder(5);
        new TaskRunner(wrapper, 4, record).run();
        assertEquals(List.of(record), seen);
        // A null record makes run throw IllegalArgumentException rather than skip delivery.
        assertThrows(IllegalArgumentException.class, () -> new TaskRunner(wrapper, 4, null).run());
    }

    // type 5
    @Test
    public void registryDispatch() {
        Registry registry = new Registry();
        registry.dispatcher = seen::add;
        Event event = new Event(3);
        // The event waits under its number 3; after type 5 runs, the dispatcher has received it
        // and the pending map is empty.
        registry.pending.put(3, event);
        new TaskRunner(registry, 5, event).run();
        assertEquals(List.of(event), seen);
        assertTrue(registry.pending.isEmpty());
    }

    public class Sink {
        @Subscribe
        public void on(AnalyticsEvent event) {
            seen.add(event);
        }
    }

    // type 6: posts the queued event; with none queued it fails
    @Test
    public void eventPoster() {
        EventBus bus = EventBus.builder().build();
        bus.register(new Sink());
        // The one-argument constructor leaves a ClientWrapper in secondary, whose queue the test
        // fills directly.
        TaskRunner poster = new TaskRunner(bus);
        AnalyticsEvent event = new AnalyticsEvent(33221);
        ((ClientWrapper) poster.secondary).queue.add(event);
        poster.run();
        assertEquals(List.of(event), seen);
        // The first run took the only queued event, so the second finds the queue empty and throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, poster::run);
    }

    // type 13 (AppHelper.showMessage runs it on the UI thread)
    @Test
    public void toast() {
        // Run directly on the test thread; ShadowToast keeps the text of the latest toast shown.
        new TaskRunner(start(), "hello", 13).run();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compatWrappers() {
        BrowserActivity activity = start();
        String camera = Manifest.permission.CAMERA;
        // Robolectric grants no runtime permissions by default, so CAMERA reads as denied until
        // grantPermissions.
        assertEquals(PackageManager.PERMISSION_DENIED, CompatHelper.checkSelfPermission(activity, camera));
        CompatHelper.requestPermissions(activity, new String[]{camera});
        // The request wrapper uses request code 100 and passes the permission array through
        // unchanged.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{camera}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, CompatHelper.checkActivityPermission(activity, camera));
        // A plain Object is not a themed spinner adapter.
        assertFalse(CompatHelper.isThemedSpinnerAdapter(new Object()));
    }
}
