package com.ce.android.base.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AppDriver
 * <p/>
 * Runs the app's activities in Robolectric the way a user and Android's activity manager would:
 * launches the launcher activity, starts each activity that the app starts (with CLEAR_TOP,
 * SINGLE_TOP and results), drops finished ones, and reads the screen as its view tree (class, id
 * name, text, visibility), topmost dialog first. Taps, typing, Back and picking an entry by its
 * text go to the screen as a user's would; a permission request waits for the user's answer
 * ({@link #allow()}). After each step the started services run ({@link ServiceHost#settle()}).
 * Shared by the tests and the run command ({@link AppRunner}).
 */
public class AppDriver {

    /**
     * How long settle lets the main looper's clock move once the app is idle: what the app posts
     * for the next moments (a list loaded 100 ms after its screen opens, a popup closed after
     * three seconds) has run when the user looks at the screen again.
     */
    private static final Duration NEXT_MOMENTS = Duration.ofSeconds(3);

    /**
     * The app's AsyncTasks run on a thread of their own, as on a phone, and each step waits until
     * they are done (as they would be while the user reads the screen), so that their answer
     * arrives before the next step and not whenever their thread ends.
     */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();
    /**
     * Counts each AsyncTask from the moment it is handed over until it ends. The wrapper counts up
     * on the caller's thread before queuing, so a wait that starts right after execute already
     * sees the task.
     */
    private static final Executor BACKGROUND = new Executor() {
        private final Executor threads = Executors.newCachedThreadPool();

        @Override
        public void execute(final Runnable task) {
            backgroundTasks.incrementAndGet();
            threads.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // Counted down even when the task throws; otherwise awaitBackgroundTasks
                        // would wait its full minute and then fail.
                        backgroundTasks.decrementAndGet();
                    }
                }
            });
        }
    };

    /**
     * The last element is the activity on screen; the first is the task's root.
     */
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    /**
     * The intent of each running activity exactly as the app passed it, before resolve made it
     * explicit. A result goes back against this intent, so the entry is removed when the activity
     * finishes.
     */
    private final Map<Activity, Intent> startedWith = new HashMap<>();
    /**
     * Also lists an activity that was reused through onNewIntent, since open records the class
     * before deciding whether to reuse it.
     */
    private final List<String> opened = new ArrayList<>();
    /**
     * Pending until allow or back answers it. It belongs to the activity that was current when the
     * request was made.
     */
    private Intent permissionRequest;
    private Activity permissionAsker;
    /**
     * Intents that no activity of this app resolves go here; nothing is opened for them.
     */
    private Intent sentOutside;

    /**
     * Starts the launcher activity, as the home screen does.
     */
    public static AppDriver launch() {
        // Set before the first activity starts, since onCreate may already start an AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppDriver driver = new AppDriver();
        driver.start(intent);
        driver.settle();
        return driver;
    }

    /**
     * Starts an activity of the app with the given intent, as another app or a notification would.
     */
    public AppDriver start(Intent intent) {
        // -1 means no one waits for a result from this activity.
        open(intent, -1);
        settle();
        return this;
    }

    /**
     * The simple names of the activities started so far, in order.
     */
    public List<String> opened() {
        // This is the live list, so starts made after this call show up in it.
        return opened;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.getLast().get();
    }

    /**
     * Runs services and follows activity starts and finishes until nothing more happens, letting
     * the clock move on by {@link #NEXT_MOMENTS} after each change.
     */
    public void settle() {
        // True once the clock has been moved since the last change. Settle returns only after a
        // quiet round that follows such a move, so activities started or finished by posted
        // callbacks are still followed.
        boolean waited = false;
        // Every change resets waited, so activities that keep starting each other end in the
        // exception after 100 rounds.
        for (int round = 0; round < 100; round++) {
            ServiceHost.settle();
            awaitBackgroundTasks();
            boolean changed = dropFinished();
            // This takes one started intent per round. When a step starts several, the rest are
            // handled in later rounds, because changed keeps the loop going.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A permission request is not run as an activity; it waits for allow or back.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                permissionRequest = next;
                permissionAsker = current();
            } else if (next != null) {
                int requestCode = -1;
                Activity from = current();
                if (from != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
                    // Matched by identity, so a request code carries over only when this very
                    // intent came from startActivityForResult. An older, unconsumed entry that
                    // peek still shows is not paired with a plain startActivity.
                    if (forResult != null && forResult.intent == next) {
                        requestCode = forResult.requestCode;
                    }
                }
                open(next, requestCode);
                changed = true;
            }
            if (changed) {
                waited = false;
            } else if (!waited) {
                layOut();
                shadowOf(Looper.getMainLooper()).idleFor(NEXT_MOMENTS);
                waited = true;
            } else {
                layOut();
                return;
            }
        }
        throw new IllegalStateException("activities keep starting each other");
    }

    /**
     * Waits for the app's AsyncTasks, running services and the main looper meanwhile, since a
     * task may wait for a service's answer.
     */
    private static void awaitBackgroundTasks() {
        // 3000 waits of 20 ms give the one-minute limit.
        for (int i = 0; backgroundTasks.get() > 0; i++) {
            if (i == 3000) {
                throw new IllegalStateException("a background task is still running after a minute");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Services run while waiting, because a task may block until a service answers through
            // the main looper.
            ServiceHost.settle();
        }
        ServiceHost.settle();
    }

    private void open(Intent started, int requestCode) {
        Intent intent = started;
        // An implicit intent opens only an activity of this app's own package.
        if (intent.getComponent() == null) {
            Intent resolved = resolve(intent);
            if (resolved == null) {
                sentOutside = intent;
                return;
            }
            intent = resolved;
        }
        Class<? extends Activity> type = activityClass(intent.getComponent().getClassName());
        opened.add(type.getSimpleName());
        // Destroys the whole stack, top first, so the new activity becomes the task's root.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.removeLast().pause().stop().destroy();
            }
        }
        // Example with stack [A, B, C]. Starting B with CLEAR_TOP destroys C; B is then reused if
        // the intent or the manifest makes it single-top, else B is destroyed too and a new B
        // opens over A. Without CLEAR_TOP, single-top reuses B only when B is on top: starting C
        // reuses C, while starting B opens a second B.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || isSingleTop(intent)) {
            int index = indexOf(type);
            boolean top = index == stack.size() - 1;
            if (index >= 0 && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || top)) {
                while (stack.size() > index + 1) {
                    stack.removeLast().pause().stop().destroy();
                }
                ActivityController<? extends Activity> existing = stack.getLast();
                // The SINGLE_TOP flag and the launch mode both count. singleTask is counted as
                // single-top by isSingleTop.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || isSingleTop(intent)) {
                    existing.newIntent(intent).resume();
                    return;
                }
                // CLEAR_TOP without single-top replaces the found instance with a new one.
                stack.removeLast().pause().stop().destroy();
            }
        }
        if (!stack.isEmpty()) {
            // The activity below is only stopped, not destroyed. dropFinished restarts it when the
            // one above finishes.
            stack.getLast().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Stored in the new activity's own intent so dropFinished can tell whether it owes a
        // result; -1 means it owes none. The activity sees this extra in getIntent().
        controller.get().getIntent().putExtra(REQUEST_CODE, requestCode);
        // Set before setup so isTaskRoot() already holds during onCreate.
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        // The unresolved intent, because the result is handed back against the intent the app
        // passed.
        startedWith.put(controller.get(), started);
        stack.add(controller.setup());
        markTaskRoot();
    }

    private static final String REQUEST_CODE = "com.ce.android.base.app.host.request_code";

    private boolean dropFinished() {
        boolean changed = false;
        // Collected top first and removed afterwards, so the stack is not changed while it is
        // iterated.
        Iterator<ActivityController<? extends Activity>> it = stack.descendingIterator();
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        while (it.hasNext()) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                finished.add(controller);
            }
        }
        for (ActivityController<? extends Activity> controller : finished) {
            // Checked against the stack as earlier removals left it. With [A, B, C] where B and C
            // finish, C's result goes to B, then B's result goes to A, and A resumes.
            boolean wasTop = controller == stack.getLast();
            Activity activity = controller.get();
            Intent started = startedWith.remove(activity);
            stack.remove(controller);
            controller.pause().stop().destroy();
            changed = true;
            markTaskRoot();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.getLast();
                int requestCode = activity.getIntent().getIntExtra(REQUEST_CODE, -1);
                // At least 0 only when the finished activity was started for a result.
                if (requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    // The result reaches the activity below before it restarts and resumes.
                    shadowOf(below.get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
                }
                // Only a finished top reveals the one below; a finished activity in the middle
                // resumes nothing.
                below.restart().start().resume();
            }
        }
        return changed;
    }

    /**
     * Runs the layout pass that Android's next frame would run, so that lists filled after the
     * screen was first drawn (RecyclerViews above all) create their rows.
     */
    private void layOut() {
        for (View root : roots()) {
            if (root.isLayoutRequested()) {
                android.util.DisplayMetrics display = root.getResources().getDisplayMetrics();
                // A root that was never laid out has width 0, so it falls back to the display
                // size. With width 0 and a 480-pixel-wide display, it is measured and laid out at
                // exactly 480.
                int width = root.getWidth() > 0 ? root.getWidth() : display.widthPixels;
                int height = root.getHeight() > 0 ? root.getHeight() : display.heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
        }
    }

    /**
     * Only the bottom activity of the stack is the task's root, as on Android.
     */
    private void markTaskRoot() {
        for (int i = 0; i < stack.size(); i++) {
            shadowOf(stack.get(i).get()).setIsTaskRoot(i == 0);
        }
    }

    private int indexOf(Class<? extends Activity> type) {
        // Searched from the top down, so the topmost instance wins. The class must match exactly;
        // subclasses do not count.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSingleTop(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // A component the package manager does not know counts as not single-top.
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent resolved by another app's activity counts as sent outside.
        if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            return null;
        }
        // A copy is made, so the app's own intent stays as it was for startedWith.
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no activity class " + name, e);
        }
    }

    /**
     * The last intent that the app started for another app (a call, a map), which the host does
     * not run.
     */
    public Intent sentOutside() {
        return sentOutside;
    }

    /**
     * Answers the app's permission request as the user tapping Allow: Android grants the
     * permissions that the manifest declares and refuses the others.
     */
    public AppDriver allow() {
        if (!asksForPermission()) {
            throw new IllegalStateException("no permission request on screen:\n" + screen());
        }
        answerPermissionRequest(true);
        return this;
    }

    /**
     * Whether the current screen waits for the user's answer to its permission request.
     */
    private boolean asksForPermission() {
        // While another activity covers the asker, the request stays pending but is not on screen.
        return permissionRequest != null && permissionAsker == current();
    }

    private void answerPermissionRequest(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = PackageManager.PERMISSION_DENIED;
            // Denied unless the user allows and the manifest requests the permission; results runs
            // parallel to names.
            if (allow && declared(app, names[i])) {
                shadowOf(app).grantPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        // current() is the asker here, as asksForPermission checked or the back step that led
        // here.
        shadowOf(current()).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Cleared before settle, so a new request made in the result callback is kept.
        permissionRequest = null;
        settle();
    }

    private static boolean declared(Application app, String permission) {
        try {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests none.
            return requested != null && java.util.Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Finds a view by its id name (R.id.NAME), in the topmost dialog first: the first shown one,
     * as a user sees it, else the first hidden one.
     */
    public View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        // Ids like android:id/list live in the framework package. An id of 0 means the name exists
        // nowhere, so nothing is found.
        if (id == 0) {
            id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
        }
        View hidden = null;
        for (View root : roots()) {
            View view = id == 0 ? null : findShown(root, id);
            if (view != null) {
                return view;
            }
            // findViewById ignores visibility. The first hidden match is kept only as a fallback
            // after every root was searched for a shown one.
            if (hidden == null && id != 0) {
                hidden = root.findViewById(id);
            }
        }
        if (hidden != null) {
            return hidden;
        }
        throw new IllegalArgumentException("no view with id " + idName + " on screen:\n" + screen());
    }

    private static View findShown(View view, int id) {
        // A parent that is not visible hides its children, so the search stops at it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver tap(String idName) {
        find(idName).performClick();
        settle();
        return this;
    }

    /**
     * setText runs the view's TextWatchers as typing would.
     */
    public AppDriver type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
        return this;
    }

    public AppDriver back() {
        Dialog dialog = topDialog();
        // Checked before any dialog, so Back answers the permission request even when a dialog is
        // also shown. answerPermissionRequest already settles.
        if (asksForPermission()) {
            // Back on the permission dialog refuses, as on Android.
            answerPermissionRequest(false);
            return this;
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    /**
     * Picks a list entry, a menu item or any clickable text on the screen by its text.
     */
    public AppDriver pick(String text) {
        // Shown texts are tried first; invisible ones only when no root shows the text. Gone views
        // are never searched.
        for (boolean hiddenToo : new boolean[]{false, true}) {
            for (View root : roots()) {
                TextView match = findText(root, text, hiddenToo);
                if (match != null) {
                    click(match);
                    settle();
                    return this;
                }
            }
        }
        // Next come rows that are not laid out, then the options menu.
        for (View root : roots()) {
            if (pickFromAdapter(root, text)) {
                settle();
                return this;
            }
        }
        Activity activity = current();
        if (activity != null) {
            android.view.Menu menu = shadowOf(activity).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // The title is compared ignoring case but, unlike view texts, is not trimmed.
                if (text.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    activity.onOptionsItemSelected(item);
                    settle();
                    return this;
                }
            }
        }
        throw new IllegalArgumentException("no entry \"" + text + "\" on screen:\n" + screen());
    }

    /**
     * Picks an entry of a list whose row is not laid out (below the fold, or in a closed drawer)
     * by asking the list's adapter for each row, as scrolling to it would.
     */
    private static boolean pickFromAdapter(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                // A fresh row built without a convert view is not attached to the list, so the
                // item click goes through position rather than through the row's parents.
                View row = list.getAdapter().getView(position, null, list);
                if (findText(row, text, true) != null) {
                    choose(list, row, position);
                    return true;
                }
            }
        }
        // The recursion does not check visibility, so lists in hidden panels are searched too.
        if (view instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            @SuppressWarnings("unchecked")
            android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter =
                    list.getAdapter();
            for (int position = 0; position < adapter.getItemCount(); position++) {
                android.support.v7.widget.RecyclerView.ViewHolder holder =
                        adapter.createViewHolder(list, adapter.getItemViewType(position));
                // The bound holder is not attached to the list; click walks up only as far as its
                // itemView.
                adapter.bindViewHolder(holder, position);
                TextView match = findText(holder.itemView, text, true);
                if (match != null) {
                    click(match);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (pickFromAdapter(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Inside a list row, the list's item click runs, not the row's own click listener.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                choose(list, v, list.getPositionForView(v));
                return;
            }
            // The nearest clickable view, starting with the text itself, gets the click. If none
            // is clickable, nothing happens, yet pick still settles and returns.
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }

    /**
     * Picks an entry of a list, or selects it in a spinner, as a user's tap in its drop-down does.
     */
    private static void choose(AdapterView<?> list, View row, int position) {
        // A spinner takes a selection instead of an item click.
        if (list instanceof AbsSpinner) {
            list.setSelection(position);
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    /**
     * Finds a shown text; with hiddenToo also one in an invisible panel such as a closed drawer.
     */
    private static TextView findText(View view, String text, boolean hiddenToo) {
        // Gone always hides. Invisible hides only without hiddenToo.
        if (view.getVisibility() == View.GONE || (!hiddenToo && view.getVisibility() != View.VISIBLE)) {
            return null;
        }
        // Only a whole, trimmed, case-insensitive match counts. Edit fields are skipped so typed
        // input is never picked.
        if (view instanceof TextView && !(view instanceof EditText)
                && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text, hiddenToo);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = shownDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    /**
     * The dialogs on screen, topmost first, each once: a dialog shows with its activity's window,
     * so one of an activity that has finished, or that another covers, is not on screen.
     */
    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walked from the last shown back to the first, so the newest dialog comes first, and each
        // dialog is listed once.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Activity owner = ownerOf(dialog.getContext());
            // A dialog without an owning activity, such as one on the application context, always
            // counts.
            if (dialog.isShowing() && dialog.getWindow() != null && !shown.contains(dialog)
                    && (owner == null || owner == current() && !owner.isFinishing())) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private static Activity ownerOf(Context context) {
        // Unwraps theme and other wrappers down to the activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Dialogs come before the activity, so every search finds a dialog's views first.
        for (Dialog dialog : shownDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The screen as text: the current activity's title and shown views, topmost dialog first.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName());
        if (activity != null && activity.getTitle() != null) {
            out.append(" \"").append(activity.getTitle()).append('"');
        }
        out.append('\n');
        if (asksForPermission()) {
            out.append("(asks for ").append(String.join(", ", permissionRequest.getStringArrayExtra(
                    PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append(": allow, or back to refuse)\n");
        }
        for (View root : roots()) {
            dump(root, 0, out);
        }
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        // Only views with an id, a text, or a list are printed.
        boolean interesting = !id.isEmpty() || !text.isEmpty() || view instanceof AdapterView;
        if (interesting) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName()).append(id);
            if (!text.isEmpty()) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (view.getVisibility() == View.INVISIBLE) {
                out.append(" (invisible)");
            }
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                out.append(" (checked)");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children of an unprinted view keep its indent, so the indent counts printed
                // ancestors only.
                dump(group.getChildAt(i), interesting ? depth + 1 : depth, out);
            }
        }
    }
}
