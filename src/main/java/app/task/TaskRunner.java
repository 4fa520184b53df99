/*
 * Runs one of several deferred actions chosen by the integer kind, using the two untyped payload
 * fields primary and secondary as that action's inputs. Each branch of run() casts the payloads to
 * the types it expects, so whoever builds a runner must pair each kind with objects of those exact
 * types or the cast throws ClassCastException. The branches cover popup display,
 * lifecycle-callback cleanup, a reflective call, event delivery and posting, URL loading, WebView
 * permission requests, and a file-saved dialog. Branches 8 and 9 re-post work as an
 * OpenExternallyRunnable carrying this runner, and branch 12 gives this runner to its dialog
 * listeners. Kinds outside 0 to 12 fall through to a toast.
 */
package app.task;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import com.qihangpeiziyuwu.qihangpeiziyuwu.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import app.browser.BrowserHolder;
import org.greenrobot.eventbus.EventBus;
import app.webhelper.AnalyticsEvent;
import app.compat.ActivityCallbacks;
import app.compat.CompatHelper;
import app.compat.ReflectionCache;
import app.core.BrowserActivity;
import app.core.StringDecoder;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import app.data.TypedHolder;
import app.dispatch.Dispatcher;
import app.dispatch.Event;
import app.dispatch.Registry;
import app.listener.DialogListener;
import app.state.StateListener;
import app.state.ViewState;
import app.util.ToastUtil;
import app.webhelper.ClientWrapper;
import app.webview.BrowserChromeClient;
import app.webview.ChromeClient;

public final class TaskRunner implements Runnable {
    /**
     * First payload. Its type and role depend entirely on kind, and it is fixed at construction.
     */
    public final Object primary;
    /**
     * Second payload. Like primary, its meaning is set by the branch that kind selects.
     */
    public final Object secondary;
    /**
     * Selects the branch in run(). Values 0 through 12 each have their own case, and any other
     * value shows a toast built from the payloads.
     */
    public final int kind;

    /**
     * Parameters arrive in the order primary, kind, secondary.
     */
    public TaskRunner(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        emptyString();
    }

    /**
     * Stores the same three fields as the other constructor but takes secondary first and kind
     * last. Calling the wrong overload swaps the two payloads without any error until run() casts
     * them.
     */
    public TaskRunner(Object secondary, Object primary, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        emptyString();
    }

    /**
     * Fixes kind to 6, so run() will take one message from the new ClientWrapper (built with 10)
     * and post it to this EventBus.
     */
    public TaskRunner(EventBus eventBus) {
        this.kind = 6;
        this.primary = eventBus;
        this.secondary = new ClientWrapper(10);
        emptyString();
    }

    // Decodes a Base64 text and takes its second part; returns the input unchanged if that fails.
    public static String decodeText(String value) {
        String part;
        try {
            SystemClock.uptimeMillis();
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input.
            byte[] decoded = Base64.decode(value, 0);
            Thread.yield();
            // Bytes are turned into text with the platform default charset.
            String material = new String(decoded);
            emptyString();
            Thread.currentThread();
            String[] parts = material.split("");
            Thread.yield();
            // Throws ArrayIndexOutOfBoundsException when the split yields fewer than two pieces.
            // That exception is caught below as well.
            part = parts[1];
        } catch (Exception e) {
            emptyString();
            return value;
        }
        Looper.getMainLooper();
        emptyString();
        ignoreStrings("\\'", "\\'");
        emptyString();
        ignoreStrings("'", "'");
        // Turns each escaped quote back into a plain single quote before the remaining
        // replacements run.
        String unescaped = part.replace("\\'", "'");
        emptyString();
        ignoreStrings("", "");
        emptyString();
        ignoreStrings("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        emptyString();
        String result = withNewlines.replace("", "");
        System.nanoTime();
        emptyString();
        return result;
    }

    // No-op.
    public static void ignoreStrings(String first, String second) {
    }

    /**
     * Always returns the empty string.
     */
    public static String emptyString() {
        return "";
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Case 0 notifies the state's listener first, then shows the popup only when the
                // client's view is attached to a window.
                ChromeClientImpl client = (ChromeClientImpl) this.primary;
                ViewState state = client.state;
                if (state != null) {
                    StateListener listener = state.listener;
                    if (listener != null) {
                        listener.onChanged(state);
                    }
                }

                View view = client.view;
                // A null window token means the view is not attached, so no popup is shown or
                // recorded. The pending field is still cleared below.
                if (view != null && view.getWindowToken() != null) {
                    PopupHolder holder = (PopupHolder) this.secondary;
                    boolean show;
                    // Traced cases: if the popup is already showing, it is kept as is. If it is
                    // hidden and has an anchor, it is shown at offset 0,0. If it is hidden and has
                    // no anchor, nothing happens and client.popup is left unchanged.
                    if (!holder.isShowing()) {
                        if (holder.anchor == null) {
                            show = false;
                        } else {
                            holder.show(0, 0, false, false);
                            show = true;
                        }
                    } else {
                        show = true;
                    }

                    if (show) {
                        client.popup = holder;
                    }
                }

                // The pending task is cleared on every path, including a detached view or a null
                // state.
                client.pending = null;
                emptyString();
                return;
            }
            case 1: {
                ((ActivityCallbacks) this.secondary).target = this.primary;
                emptyString();
                return;
            }
            case 2: {
                Application application = (Application) this.secondary;
                ActivityCallbacks callbacks = (ActivityCallbacks) this.primary;
                Locale.getDefault();
                // Case 2 detaches the callbacks. primary must be the same instance that was
                // registered on this Application for the removal to take effect.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                emptyString();
                return;
            }
            case 3: {
                // Invokes the cached reflective method, preferring the three-argument form.
                try {
                    // Case 3 prefers the cached three-argument method. When it is null, it falls
                    // back to the two-argument form, with secondary as receiver and primary as
                    // first argument in both.
                    Method setter = ReflectionCache.setter;
                    Object target = this.primary;
                    Object receiver = this.secondary;
                    if (setter != null) {
                        emptyString();
                        ignoreStrings("", "");
                        String extra = StringDecoder.decodeBase64Split(decodeText(""));
                        Resources.getSystem();
                        setter.invoke(receiver, target, Boolean.FALSE, extra);
                    } else {
                        Method fallback = ReflectionCache.fallback;
                        Parcel.obtain();
                        // If the fallback is also null, the NullPointerException here reaches the
                        // RuntimeException catch. Because its class is not exactly
                        // RuntimeException, it is dropped without logging.
                        fallback.invoke(receiver, target, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with the
                    // decoded prefix is rethrown. Every other runtime exception is dropped
                    // silently.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        emptyString();
                        if (message.startsWith(StringDecoder.decodeBase64Split(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable t) {
                    emptyString();
                    ignoreStrings("", "");
                    String tag = StringDecoder.decodeBase64Split(decodeText(""));
                    emptyString();
                    System.nanoTime();
                    Log.e(tag, StringDecoder.decodeBase64Split(decodeText("")), t);
                }

                emptyString();
                return;
            }
            case 4: {
                // Case 4 delivers a record to the listeners queued under a decoded key. A null
                // record is rejected with IllegalArgumentException.
                ClientWrapper wrapper = (ClientWrapper) this.primary;
                model.KindHolder record = (model.KindHolder) this.secondary;
                if (record != null) {
                    emptyString();
                    ignoreStrings("", "");
                    String key = StringDecoder.decodeBase64Split(decodeText(""));
                    LinkedList list = wrapper.pending.get(key);
                    if (list == null) {
                        // The retry lock is the interned key, a single JVM-wide object for equal
                        // strings. Any code synchronizing on the same literal shares this monitor.
                        synchronized (key.intern()) {
                            list = wrapper.pending.get(key);
                        }
                    }

                    if (list != null) {
                        // When no list exists under the key after both lookups, the record is
                        // discarded without notice.
                        ClientWrapper.deliver(list, record);
                    }
                    emptyString();
                    return;
                }

                emptyString();
                ignoreStrings("", "");
                String error = StringDecoder.decodeBase64Split(decodeText(""));
                throw new IllegalArgumentException(error);
            }
            case 5: {
                Registry registry = (Registry) this.primary;
                // Case 5 dispatches the event before removing its id from the registry's pending
                // map. The event therefore counts as pending during dispatch, and it stays there
                // if dispatch throws.
                Dispatcher dispatcher = registry.owner.dispatcher;
                Event event = (Event) this.secondary;
                dispatcher.dispatch(event);
                registry.pending.remove(Integer.valueOf(event.id));
                emptyString();
                return;
            }
            case 6: {
                EventBus eventBus = (EventBus) this.primary;
                // Case 6 consumes exactly one queued message per run. An empty queue raises
                // IllegalStateException instead of posting nothing.
                AnalyticsEvent message = ((ClientWrapper) this.secondary).poll();
                if (message == null) {
                    emptyString();
                    Collections.emptySet();
                    String error = StringDecoder.decodeBase64Split(decodeText(""));
                    throw new IllegalStateException(error);
                }

                eventBus.post(message);
                emptyString();
                return;
            }
            case 7: {
                ((BrowserActivity) this.primary).loadUrl((String) this.secondary);
                emptyString();
                return;
            }
            case 8: {
                TypedHolder holder = (TypedHolder) this.primary;
                BrowserActivity activity = (BrowserActivity) holder.target;
                // Case 8 does nothing more when the activity accepts the URL. Otherwise it queues
                // kind 10 of OpenExternallyRunnable, with this runner as payload, on the
                // activity's handler, so it runs later on that handler's thread.
                if (!activity.canLoad(activity.id, (String) this.secondary)) {
                    activity.handler.post(new OpenExternallyRunnable(10, this));
                }

                emptyString();
                return;
            }
            case 9: {
                BrowserHolder holder = (BrowserHolder) this.primary;
                BrowserActivity activity = holder.activity;
                if (!activity.canLoad(activity.id, (String) this.secondary)) {
                    // Case 9 mirrors case 8 but reaches the activity through a BrowserHolder and
                    // queues kind 11 instead.
                    holder.activity.handler.post(new OpenExternallyRunnable(11, this));
                }
                emptyString();
                return;
            }
            case 10: {
                // Case 10 answers a WebView PermissionRequest by mapping its resources to one
                // runtime permission and granting or denying the whole request.
                BrowserChromeClient client = (BrowserChromeClient) this.primary;
                PermissionRequest request = (PermissionRequest) this.secondary;
                String[] resources = request.getResources();
                int count = resources.length;
                emptyString();
                ignoreStrings("", "");
                String permission = "";
                // Picks the runtime permission matching the requested resources.
                for (int i = 0; i < count; i++) {
                    // Within one pass, the second pair of checks overrides the first. Across
                    // passes, a later matching resource overrides an earlier one. So with two
                    // matching resources, the last one decides the permission, and none matching
                    // leaves it empty.
                    String resource = resources[i];
                    emptyString();
                    Collections.emptyList();
                    if (!resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                        emptyString();
                        SystemClock.uptimeMillis();
                        if (resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                            emptyString();
                            Resources.getSystem();
                            permission = StringDecoder.decodeBase64Split(decodeText(""));
                        }
                    } else {
                        emptyString();
                        Resources.getSystem();
                        permission = StringDecoder.decodeBase64Split(decodeText(""));
                    }
                    emptyString();
                    ignoreStrings("", "");
                    if (!resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                        emptyString();
                        ignoreStrings("", "");
                        if (!resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    System.nanoTime();
                    permission = StringDecoder.decodeBase64Split(decodeText(""));
                }

                boolean granted = false;
                // An empty permission means no resource matched, so the request is denied without
                // asking the user.
                if (!"".equals(permission)) {
                    Context context = client.host.context;
                    String[] array = new String[]{permission};
                    // A null host context also ends in deny.
                    if (context != null) {
                        boolean show;
                        // Before API 23, runtime permissions do not exist, so a matched permission
                        // is treated as already held.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String item : array) {
                                if (CompatHelper.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // Asking for the permission does not wait for the answer. This
                                // request is denied now and a toast is shown, so the page has to
                                // ask again once the user grants it. The context must be a
                                // BrowserActivity for this cast.
                                CompatHelper.requestPermissions((BrowserActivity) context, array);
                                show = false;
                            } else {
                                show = true;
                            }
                        } else {
                            show = true;
                        }
                        // Granted is true only when every permission in the one-element array is
                        // already held.
                        granted = show;

                        if (!show) {
                            emptyString();
                            Runtime.getRuntime();
                            ToastUtil.show(context, StringDecoder.decodeBase64Split(decodeText("")));
                        }
                    }
                }

                if (granted) {
                    // Grants every resource the page asked for, not only the one that matched.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                emptyString();
                return;
            }
            case 11: {
                // Case 11 repeats case 10's matching, permission check and toast for the
                // com.tencent.smtt PermissionRequest type, taking the context from client.owner
                // instead of client.host.
                ChromeClient client = (ChromeClient) this.primary;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.secondary;
                String[] resources = request.getResources();
                int count = resources.length;
                emptyString();
                Resources.getSystem();
                String permission = "";
                // Picks the runtime permission matching the requested resources.
                for (int i = 0; i < count; i++) {
                    String resource = resources[i];
                    emptyString();
                    ignoreStrings("", "");
                    if (!resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                        emptyString();
                        ignoreStrings("", "");
                        if (resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                            emptyString();
                            permission = StringDecoder.decodeBase64Split(decodeText(""));
                        }
                    } else {
                        emptyString();
                        permission = StringDecoder.decodeBase64Split(decodeText(""));
                    }
                    emptyString();
                    ignoreStrings("", "");
                    if (!resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                        emptyString();
                        Calendar.getInstance();
                        if (!resource.contains(StringDecoder.decodeBase64Split(decodeText("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    ignoreStrings("", "");
                    permission = StringDecoder.decodeBase64Split(decodeText(""));
                }

                boolean granted = false;
                if (!"".equals(permission)) {
                    Context context = client.owner.context;
                    String[] array = new String[]{permission};
                    if (context != null) {
                        boolean show;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String item : array) {
                                if (CompatHelper.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // As in case 10, the system prompt is only started here, and this
                                // request is denied immediately below.
                                CompatHelper.requestPermissions((BrowserActivity) context, array);
                                show = false;
                            } else {
                                show = true;
                            }
                        } else {
                            show = true;
                        }
                        granted = show;

                        if (!show) {
                            emptyString();
                            ignoreStrings("", "");
                            ToastUtil.show(context, StringDecoder.decodeBase64Split(decodeText("")));
                        }
                    }
                }

                if (granted) {
                    // A grant covers all requested resources.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                emptyString();
                return;
            }
            case 12: {
                // Case 12 broadcasts an intent for a file, then shows a dialog naming it.
                Context context = (Context) this.secondary;
                File file = (File) this.primary;
                // The absolute path is parsed as is, so the Uri has a path but no scheme. For
                // example, /sdcard/a.png stays /sdcard/a.png.
                Uri uri = Uri.parse(file.getAbsolutePath());
                emptyString();
                Collections.emptyList();
                String action = StringDecoder.decodeBase64Split(decodeText(""));
                Intent intent = new Intent(action, uri);
                context.sendBroadcast(intent);
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                // Format argument is the File itself, whose string form is the path it was created
                // with.
                String message = String.format(
                    context.getString(R.string.ap),
                    file);
                params.message = message;
                // Both buttons reuse this runner with distinct listener kinds: 1 for positive and
                // 0 for negative.
                DialogListener positive = new DialogListener(this, 1);
                params.positiveText = params.context.getText(R.string.ai);
                params.positiveListener = positive;
                DialogListener negative = new DialogListener(this, 0);
                builder.setNegativeListener(negative);
                Dialog dialogInstance = builder.create();
                // Not cancelable, so back or outside touches do not dismiss it and the user must
                // press a button.
                dialogInstance.setCancelable(false);
                dialogInstance.show();
                emptyString();
                return;
            }
            default: {
                // Default path for any kind outside 0 to 12. primary must be a String message and
                // secondary a Context.
                Toast toast = Toast.makeText((Context) this.secondary, (String) this.primary, Toast.LENGTH_LONG);
                toast.show();
                emptyString();
            }
        }
    }
}
