/*
 * Checks how variables get their values. Before any config they give their defaults. After the
 * stub serves WINNER and a poll runs, they give the winner group's value. If the config's value
 * has the wrong type, the default is given and a diagnostic is posted to /events. Declaring a name
 * twice with the same type returns the first declaration.
 */
package com.apptimize;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

// A config's experiment cannot carry variants (its variants, rules, features and config share one blank
// key), so values come from winner groups; a value's name and value share a blank key too, so the value a config
// gives a variable is the variable's own key.
@RunWith(RobolectricTestRunner.class)
public class VariablesTest {
    /**
     * Three string requirements: greeting's key gets a string, flag's key gets one where a boolean
     * is declared, and the checkout entry is not read by these tests.
     */
    static final String WINNER = "{\"\":4,\"sequence\":1,\"experiments\":[{\"\":[]}],\"variantGroups\":[{\"name\":\"w\","
            + "\"winner\":true,\"winnerId\":11,\"requirements\":[{\"type\":\"string\",\"\":\"string/greeting\"},"
            + "{\"type\":\"string\",\"\":\"/flag\"},{\"type\":\"string\",\"\":\"/checkout\"}]}]}";
    private TestApp app;

    @After
    public void stop() {
        // Only the stub server is stopped here; these tests do not disable the library.
        app.stop();
    }

    @Test
    public void variablesGiveTheirDefaultsThenTheConfigsValue() throws Exception {
        app = new TestApp().setup();
        ApptimizeVar<String> greeting = ApptimizeVar.createString("greeting", "Hello");
        ApptimizeVar<Boolean> flag = ApptimizeVar.createBoolean("flag", true);
        assertEquals("Hello", Apptimize.getValue(greeting));
        assertEquals(Boolean.TRUE, Apptimize.getValue(flag));

        app.server.setConfig(WINNER);
        // poll fetches the new config; until() waits for it to be applied.
        ConfigSyncManager.instance.poll();
        assertTrue(TestApp.until(() -> "string/greeting".equals(Apptimize.getValue(greeting))));
        // The config gives a string under the boolean's key: the default, and a diagnostic goes out on the event
        // stream (its name is lost to the entries' blank keys); nothing was posted there before.
        assertFalse(posted(app.server, "/events"));
        assertEquals(Boolean.TRUE, Apptimize.getValue(flag));
        assertTrue(TestApp.until(() -> posted(app.server, "/events")));
    }

    /**
     * Scans every request the stub recorded; a single matching POST is enough.
     */
    static boolean posted(StubServer server, String path) {
        for (StubServer.Request request : server.requests()) {
            if (request.method.equals("POST") && request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNameDeclaredTwiceKeepsItsFirstDeclaration() throws Exception {
        // Created without setup, only so @After has a server to stop.
        app = new TestApp();
        ApptimizeVar<String> first = ApptimizeVar.createString("twice", "a");
        // The same name and type return the very same object and ignore the new default; a
        // different type gives a separate variable.
        assertSame(first, ApptimizeVar.createString("twice", "b"));
        assertNotSame(first, ApptimizeVar.createBoolean("twice", false));
    }
}
