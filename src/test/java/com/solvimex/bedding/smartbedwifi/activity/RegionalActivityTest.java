/*
 * Checks the launcher's region screen under Robolectric: a region button stores its index under
 * "regional" in the "smartbedwifiConfig" preferences and switches the server held by the
 * ConfigManager singleton, and Next starts the login screen.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen stores the chosen region, which picks the server; Next opens login. */
@RunWith(RobolectricTestRunner.class)
public class RegionalActivityTest {
    @Test
    public void regionIsStoredAndPicksServerThenNextOpensLogin() {
        // Clears this system property first, so that it cannot carry over into the server check
        // below.
        System.clearProperty("smartbed.server");
        RegionalActivity screen = Robolectric.buildActivity(RegionalActivity.class).setup().get();
        screen.findViewById(R.id.regional_btn_us).performClick();
        // The -1 default makes a missing key fail too, since the US button must store exactly 1.
        assertEquals(1, screen.getSharedPreferences("smartbedwifiConfig", Context.MODE_PRIVATE).getInt("regional", -1));
        assertEquals("http://203.0.113.20:2300", ConfigManager.getInstance().getBaseUrl());
        screen.findViewById(R.id.regional_btn_others).performClick();
        // A second region click replaces the server again, so the singleton follows the latest
        // choice.
        assertEquals("203.0.113.30", ConfigManager.getInstance().getServerAddr());

        screen.findViewById(R.id.region_btn_next).performClick();
        // Nothing is really launched; the shadow hands back the intent the screen recorded.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
