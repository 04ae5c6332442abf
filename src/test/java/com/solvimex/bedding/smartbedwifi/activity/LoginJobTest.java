/*
 * Logs in through LoginActivity against the local server. Two accounts are registered first. A
 * wrong password must show the server's message, and the right one must reach FunctionActivity,
 * whose side menu shows the account name. Two smaller cases check that the screen survives being
 * paused and destroyed before its window had focus, and that field text given in sp is scaled only
 * once on an xhdpi screen.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static com.solvimex.bedding.smartbedwifi.activity.Steps.tap;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.type;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log in by phone (region code + number) and by email; a wrong password shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private Cloud cloud;

    @Before
    public void start() throws Exception {
        cloud = new Cloud();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Uses the password shared by both registered accounts and returns the name shown in the side
     * menu of the FunctionActivity that opens next.
     */
    private String logIn(LoginActivity screen, String account) {
        type(screen, R.id.login_input_account, account);
        type(screen, R.id.login_input_password, "abcd1234");
        screen.findViewById(R.id.login_btn_signin).performClick();
        FunctionActivity main = Steps.next(screen, FunctionActivity.class);
        return ((TextView) main.findViewById(R.id.function_slidemenu_text_name)).getText().toString();
    }

    @Test
    public void logInByPhoneAndByEmail() {
        Steps.register(cloud, "+18005550001", "abcd1234");
        Steps.register(cloud, "ann@example.com", "abcd1234");

        // Under the US region the bare national number logs in to the account registered with the
        // +1 prefix, and the menu shows the full prefixed number.
        LoginActivity login = Steps.login(R.id.regional_btn_us);
        type(login, R.id.login_input_account, "8005550001");
        type(login, R.id.login_input_password, "abcd9999");
        assertEquals("The password is wrong", tap(login, R.id.login_btn_signin));
        assertEquals("+18005550001", logIn(login, "8005550001"));

        login = Steps.login(R.id.regional_btn_china);
        // Switches the form to email entry; the menu then shows the part of the address before the
        // @.
        login.findViewById(R.id.login_text_change).performClick();
        assertEquals("ann", logIn(login, "ann@example.com"));
    }

    @Test
    public void screenPausedBeforeItsWindowHadFocus() {
        // Runs through the whole lifecycle without the window ever gaining focus; the test passes
        // when no step throws.
        Robolectric.buildActivity(LoginActivity.class).create().start().resume().pause().stop().destroy();
    }

    /** The fields' text sizes are given in sp: on an xhdpi screen 16 sp is 32 px. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void fieldTextIsScaledOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // At xhdpi the density is 2, so 16 sp is 16 × 2 = 32 px; 64 would mean the size had been
        // scaled twice.
        assertEquals(32f, Steps.edit(login.findViewById(R.id.login_input_account)).getTextSize(), 0f);
    }
}
