/*
 * Signs in on a local Cloud and opens the main screen. It then swaps in a fresh Cloud, so the old
 * session token is unknown, and resumes the main screen. The main screen must then start the
 * region screen and clear the stored user.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static org.junit.Assert.assertNull;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** When the cloud answers "Invalid token", the main screen sends the user back to the region screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryJobTest {
    private Cloud cloud;

    @Before
    public void start() throws Exception {
        cloud = new Cloud();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void invalidTokenGoesBackToTheRegionScreen() throws Exception {
        cloud.signIn("ann@example.com", "abcd1234");
        ActivityController<FunctionActivity> main = Robolectric.buildActivity(FunctionActivity.class).setup();
        cloud.stop();
        cloud = new Cloud(); // a restarted cloud knows no session
        // Resuming the already set-up main screen is what leads to the next request with the old
        // token.
        main.pause().resume();
        // Steps.next passes over the permission screen that a resume may start first.
        Steps.next(main.get(), RegionalActivity.class);
        assertNull(ConfigManager.getInstance().getUser());
    }
}
