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
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        Application app = RuntimeEnvironment.getApplication();
        // The host binds the library's service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                Robolectric.buildService(ApptimizeService.class).create().get().onBind(new Intent()));

        Apptimize.setup(app, "example-app-key", new Properties(),
                new ApptimizeOptions().setServerUrl(server.baseUrl()).setLogLevel(ApptimizeOptions.LogLevel.INFO));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("setup: device id " + Apptimize.getDeviceId());

        final StringBuilder ran = new StringBuilder();
        Apptimize.runTest("checkout button", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.append("baseline");
            }

            public void variation1() {
                ran.append("variation1");
            }
        });
        System.out.println("runTest: ran " + ran);

        ApptimizeVar<String> greeting = ApptimizeVar.createString("greeting", "Hello");
        System.out.println("getValue: greeting = " + Apptimize.getValue(greeting));

        Apptimize.track("purchase");
        Apptimize.track("revenue", 9.99);
        System.out.println("track: purchase, revenue 9.99 tracked");

        Apptimize.setUserAttribute("plan", "gold");
        System.out.println("setUserAttribute: plan = " + Apptimize.getUserAttribute("plan"));

        for (StubServer.Request request : server.requests()) {
            System.out.println("stub server received: " + request.method + " " + request.path + " " + request.body);
        }
        server.stop();
    }
}
