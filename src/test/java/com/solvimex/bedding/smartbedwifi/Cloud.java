package com.solvimex.bedding.smartbedwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.CloudServer;

/** Test helper: the cloud stand-in on this machine, and a user signed in through the app's own calls. */
public class Cloud {
    public final CloudServer server = new CloudServer();

    public Cloud() throws Exception {
        System.setProperty("smartbed.server", "127.0.0.1");
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies are posted there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Signs up by email and logs in through OREUserManager, which stores the user as the login screen does. */
    public void signIn(String email, String password) {
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        OREUserManager users = OREUserManager.getInstance();
        final String[] step = {null};
        OREHttpCallback done = new OREHttpCallback() {
            @Override public void onResponse(JSONObject data) { step[0] = "ok"; }
            @Override public void onFailure(String result, String error) { step[0] = error; }
        };
        users.sendCodeWithEmail(email, done);
        await(() -> step[0] != null);
        step[0] = null;
        users.registerWithEmail(email, password, server.lastCode(email), done);
        await(() -> step[0] != null);
        step[0] = null;
        users.login(email, password, done);
        await(() -> step[0] != null);
        assertTrue(step[0], "ok".equals(step[0]));
    }
}
