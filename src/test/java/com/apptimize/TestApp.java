/*
 * Starts the library as a host app would, against a StubServer created in the constructor. setup()
 * creates ApptimizeService, registers its binder with the shadow Application, points Apptimize at
 * the stub's URL and runs the main looper. idle and until let tests wait for work the library
 * posted. Call stop() at the end to shut the server.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

// Starts the library as an app would: the stub server on 127.0.0.1, the service bound through the host, then setup.
final class TestApp {
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server;

    TestApp() throws Exception {
        server = new StubServer();
    }

    TestApp setup() {
        return setup(new Properties(), new ApptimizeOptions());
    }

    TestApp setup(Properties properties, ApptimizeOptions options) {
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        // Registered before Apptimize.setup, so any bind the library makes during setup finds this
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
        // The stub server's URL replaces whatever server URL the caller's options held.
        Apptimize.setup(app, "key", properties, options.setServerUrl(server.baseUrl()));
        // Runs the main looper, so work that setup posted there is done before the caller goes on.
        idle();
        return this;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits up to 5 s for the condition, running the main looper's posted work meanwhile.
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms make the 5 s limit; the condition is checked once more after the
        // loop, so one met in the last round still counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    void stop() {
        server.stop();
    }
}
