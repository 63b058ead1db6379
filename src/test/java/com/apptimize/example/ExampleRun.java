/*
 * Walks through the public API end to end and prints each result, asserting nothing. A stub server
 * serves a config, the host binds the service, setup runs with INFO logging, and an Activity is
 * created. It then runs a code-block test with and without a named variation and waits for a
 * variable's value from the config. It tracks two events, sets a user attribute and finally lists
 * every request the stub server received.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeService;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import stubs.StubServer;

// Runs the example app under Robolectric against the stub server: mvn -q test -Dtest=ExampleRun
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    // The app's code-block test: the library calls the chosen variant's method, or baseline().
    public static class CheckoutTest extends ApptimizeTest {
        /**
         * "nothing" is left when runTest called neither method.
         */
        String ran = "nothing";

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variation1() {
            ran = "variation1";
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        // A config (format 4 under its blank key) whose winner group gives the variable "greeting" a value.
        server.setConfig("{\"\":4,\"sequence\":1,\"variantGroups\":[{\"name\":\"w\",\"winner\":true,\"winnerId\":11,"
                + "\"requirements\":[{\"type\":\"string\",\"\":\"string/greeting\"}]}]}");
        Application app = RuntimeEnvironment.getApplication();
        // The host binds the library's service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                Robolectric.buildService(ApptimizeService.class).create().get().onBind(new Intent()));

        Apptimize.setup(app, "example-app-key", new Properties(),
                new ApptimizeOptions().setServerUrl(server.baseUrl()).setLogLevel(ApptimizeOptions.LogLevel.INFO));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("setup: device id " + Apptimize.getDeviceId());

        CheckoutTest checkout = new CheckoutTest();
        // The printed value shows which of the test's methods the library ran.
        Apptimize.runTest("checkout button", checkout);
        System.out.println("runTest: ran " + checkout.ran);
        // This overload also names a variation, so the print shows whether variation1() ran.
        Apptimize.runTest(checkout, "checkout button", "variation1");
        System.out.println("runTest with variation1 chosen: ran " + checkout.ran);

        ApptimizeVar<String> greeting = ApptimizeVar.createString("greeting", "Hello");
        // Waits up to 5 s (50 × 100 ms) while the value is still the default, then prints whatever
        // it has, the default included.
        for (int i = 0; i < 50 && "Hello".equals(Apptimize.getValue(greeting)); i++) {
            Thread.sleep(100);
        }
        System.out.println("getValue: greeting = " + Apptimize.getValue(greeting));

        Apptimize.track("purchase");
        // One event without a value and one carrying 9.99.
        Apptimize.track("revenue", 9.99);
        System.out.println("track: purchase, revenue 9.99 tracked");

        Apptimize.setUserAttribute("plan", "gold");
        System.out.println("setUserAttribute: plan = " + Apptimize.getUserAttribute("plan"));

        // Prints only what reached the stub server by this point; anything sent later is not
        // shown.
        for (StubServer.Request request : server.requests()) {
            System.out.println("stub server received: " + request.method + " " + request.path + " " + request.body);
        }
        server.stop();
    }
}
