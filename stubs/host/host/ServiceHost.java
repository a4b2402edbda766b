/*
 * Stand-in for the part of Android that runs the app's services, for tests and the start under
 * Robolectric (which records bindService/startService calls but does not run the services): it
 * creates bound services, runs started ones with their intents and destroys stopped ones. It
 * also gives the app's link singletons a fresh instance per test, since Robolectric keeps static
 * state between tests, and waits for what worker threads post to the main looper.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.OtherFunctionUtil;

public class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** Makes bindService reach a live instance of each service class. */
    @SafeVarargs
    public final ServiceHost bindable(Class<? extends Service>... classes) {
        for (Class<? extends Service> c : classes) {
            ServiceController<? extends Service> controller = Robolectric.buildService(c).create();
            running.put(c.getName(), controller);
            IBinder binder = controller.get().onBind(new Intent(app, c));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), binder);
            // per intent too, so that several services can be bound at once
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), binder);
        }
        return this;
    }

    /** Runs what the app asked for so far: stops, then starts, until the main looper is idle. */
    @SuppressWarnings("unchecked")
    public void run() {
        boolean again = true;
        while (again) {
            again = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = running.remove(stopped.getComponent().getClassName());
                if (controller != null) {
                    // The service is destroyed even while bound, whereas Android keeps a service
                    // bound with BIND_AUTO_CREATE alive after stopService.
                    controller.destroy();
                }
                again = true;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                ServiceController<? extends Service> controller = running.get(name);
                if (controller == null) {
                    try {
                        controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    running.put(name, controller);
                }
                // Every start gets flags 0 and startId 1, whereas Android gives each later start
                // of a running service the next startId.
                controller.withIntent(started).startCommand(0, 1);
                again = true;
            }
        }
    }

    /** A fresh instance of a singleton held in a private static field. */
    public static void freshSingleton(Class<?> c, String field) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, ctor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fresh link singletons (BluetoothUtil, OtherFunctionUtil) for a test. */
    public static void freshLinks() {
        freshSingleton(BluetoothUtil.class, "bluetoothUtil");
        freshSingleton(OtherFunctionUtil.class, "otherFunctionUtil");
    }

    /** Lets worker threads answer and the main looper run what they posted until the condition holds; fails after ms. */
    public static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + ms + " ms");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
