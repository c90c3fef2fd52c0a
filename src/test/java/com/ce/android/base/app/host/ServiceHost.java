package com.ce.android.base.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * ServiceHost
 * <p/>
 * Does in Robolectric what Android's service manager does for the app: Robolectric records the
 * services that the app starts or binds and the work it enqueues, but runs none of them.
 * Bound services are created on their first bind and their own binder reaches the connection
 * ({@link HostInstrumentation}); {@link #settle()} runs the started intent services and the
 * enqueued job work ({@link HostJobScheduler}) and idles the main looper so that their local
 * broadcasts arrive. Shared by the tests and the run command.
 */
public final class ServiceHost {

    /**
     * Holds the binder from each component's first bind. A null binder is stored too, so a service
     * that gives none is not created again.
     */
    private static final Map<ComponentName, IBinder> binders = new HashMap<>();
    /**
     * Work items are run first in, first out.
     */
    private static final Deque<Intent> enqueuedWork = new ArrayDeque<>();
    /**
     * The application that the two collections belong to.
     */
    private static Object application;

    private ServiceHost() {
    }

    /**
     * Whether the package manager finds the service of the intent: as on Android, a service that
     * the manifest does not declare is neither bound nor started.
     */
    static boolean isDeclared(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null;
    }

    /**
     * Creates the service that an intent binds to, once, and hands its binder to Robolectric.
     *
     * @return false when the service gives no binder (its onBind returns null)
     */
    static synchronized boolean prepareBinding(Intent intent) {
        // The collections are touched only under the class lock, since AsyncTask threads may bind
        // or enqueue while settle runs on the main thread.
        forgetEarlierTests();
        ComponentName component = intent.getComponent();
        // An implicit bind is left to Robolectric as it stands.
        if (component == null) {
            return true;
        }
        if (binders.containsKey(component)) {
            return binders.get(component) != null;
        }
        // Created only; it is neither unbound nor destroyed here.
        Service service = Robolectric.buildService(serviceClass(component), intent).create().get();
        IBinder binder = service.onBind(intent);
        binders.put(component, binder);
        if (binder == null) {
            return false;
        }
        // Keyed by an intent that holds only the component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
        return true;
    }

    static synchronized void recordWork(ComponentName service, Intent work) {
        forgetEarlierTests();
        // A copy, so later changes to the app's intent do not alter queued work.
        enqueuedWork.add(new Intent(work).setComponent(service));
    }

    /**
     * Forgets the services and work of an earlier test: Robolectric makes a new application per test.
     */
    private static void forgetEarlierTests() {
        // Compared by identity; a new application means a new test.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            binders.clear();
            enqueuedWork.clear();
        }
    }

    /**
     * Runs every started service and enqueued work item, as often as they lead to more, idling
     * the main looper after each so that broadcasts and posted callbacks run.
     */
    public static void settle() {
        synchronized (ServiceHost.class) {
            forgetEarlierTests();
        }
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Idles first, so whatever is already posted runs before any service.
        idleMainLooper();
        for (int round = 0; round < 1000; round++) {
            Intent started = application.getNextStartedService();
            Intent work;
            synchronized (ServiceHost.class) {
                // Started services go before enqueued work, one intent per round. The lock is
                // released before running, so work enqueued while a service runs is picked up in a
                // later round.
                work = started == null ? enqueuedWork.poll() : null;
            }
            if (started == null && work == null) {
                return;
            }
            run(started != null ? started : work);
            idleMainLooper();
        }
        throw new IllegalStateException("services keep starting each other");
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void run(Intent intent) {
        ComponentName component = intent.getComponent();
        // As on Android, an undeclared service is skipped.
        if (component == null || !isDeclared(intent)) {
            return;
        }
        synchronized (ServiceHost.class) {
            // Robolectric records each bindService intent as started too; the bound instance serves it.
            if (binders.containsKey(component)) {
                return;
            }
        }
        Class<? extends Service> type = serviceClass(component);
        Method handler = findHandler(type);
        if (handler == null) {
            // Without a handler, the service is created and gets one start command with flags 0
            // and start id 1. It is not destroyed.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            return;
        }
        Service service = Robolectric.buildService(type, intent).create().get();
        try {
            // Runs the work on this thread instead of the service's worker thread, so it has
            // finished before settle goes on.
            handler.invoke(service, intent);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(type.getSimpleName() + " failed", e.getCause());
        } finally {
            // Also runs on failure. For an IntentService this ends the worker thread that its
            // onCreate started.
            service.onDestroy();
        }
    }

    /**
     * The method that an IntentService or JobIntentService does its work in.
     */
    private static Method findHandler(Class<?> type) {
        // Searches from the class upward, so the override nearest the class wins. Service itself
        // and the classes above it are never searched.
        for (Class<?> c = type; c != null && c != Service.class; c = c.getSuperclass()) {
            for (String name : new String[]{"onHandleIntent", "onHandleWork"}) {
                try {
                    Method method = c.getDeclaredMethod(name, Intent.class);
                    // Abstract declarations, such as those in the IntentService and
                    // JobIntentService base classes, are skipped.
                    if (!java.lang.reflect.Modifier.isAbstract(method.getModifiers())) {
                        // Needed because onHandleWork is protected.
                        method.setAccessible(true);
                        return method;
                    }
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no service class " + component.getClassName(), e);
        }
    }
}
