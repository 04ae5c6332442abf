/*
 * Drives the sign-up screen against a local Cloud. It signs up by phone and by email with the code
 * the cloud recorded, then checks that a code for a taken account is refused. A second test walks
 * the local checks in the order the screen applies them, each tap answered by a toast.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static com.solvimex.bedding.smartbedwifi.activity.Steps.tap;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up by phone and by email with the code the cloud sent; each checked mistake shows its message. */
@RunWith(RobolectricTestRunner.class)
public class SignupJobTest {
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
     * Each call runs the launcher again with the China region, so every sign-up starts on a new
     * screen in phone mode.
     */
    private SignupActivity signupScreen() {
        LoginActivity login = Steps.login(R.id.regional_btn_china);
        login.findViewById(R.id.login_btn_signup).performClick();
        return Steps.next(login, SignupActivity.class);
    }

    /**
     * account is what the user types; sentTo is the key the cloud files the code under. For a
     * phone that key carries the prefix, as 13800000001 becomes +8613800000001.
     */
    private void signUp(SignupActivity screen, String account, String sentTo) {
        type(screen, R.id.signup_input_account, account);
        assertEquals("Success", tap(screen, R.id.signup_btn_code));
        type(screen, R.id.signup_input_code, cloud.server.lastCode(sentTo));
        type(screen, R.id.signup_input_password, "abcd1234");
        type(screen, R.id.signup_input_passwordagain, "abcd1234");
        screen.findViewById(R.id.signup_btn_check).performClick();
        assertEquals("Success", tap(screen, R.id.signup_btn_signup));
        // On success the screen closes itself rather than starting another screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signUpByPhoneAndByEmail() {
        signUp(signupScreen(), "13800000001", "+8613800000001");
        SignupActivity screen = signupScreen();
        screen.findViewById(R.id.signup_menu_email).performClick();
        signUp(screen, "ann@example.com", "ann@example.com");
        // both accounts now exist: a new code for either is refused by the cloud
        type(screen, R.id.signup_input_account, "ann@example.com");
        // The cloud's refusal reaches the user word for word as the toast text.
        assertEquals("This phone or email is already registered", tap(screen, R.id.signup_btn_code));
    }

    @Test
    public void eachCheckedMistakeShowsItsMessage() {
        SignupActivity screen = signupScreen();
        // With the account empty, the code button stops at the phone check before any request.
        assertEquals(screen.getString(R.string.login_msg_phoneerr), tap(screen, R.id.signup_btn_code));
        screen.findViewById(R.id.signup_btn_check).performClick();
        assertEquals(screen.getString(R.string.login_msg_account_cannot_be_null), tap(screen, R.id.signup_btn_signup));
        type(screen, R.id.signup_input_account, "13800000002");
        type(screen, R.id.signup_input_code, "1234567");
        type(screen, R.id.signup_input_password, "1234abcd");
        type(screen, R.id.signup_input_passwordagain, "1234abcd");
        // The code 1234567 is still wrong here, yet the password format message wins, so password
        // format is checked before the code.
        assertEquals(screen.getString(R.string.login_msg_password_format_err), tap(screen, R.id.signup_btn_signup));
        type(screen, R.id.signup_input_password, "abcd1234");
        // Only the first password was corrected, so the pair now differs.
        assertEquals(screen.getString(R.string.signup_two_password_err), tap(screen, R.id.signup_btn_signup));
        type(screen, R.id.signup_input_passwordagain, "abcd1234");
        // Seven digits fail the code format check, which comes after the password checks.
        assertEquals(screen.getString(R.string.signup_msg_codformat_err), tap(screen, R.id.signup_btn_signup));
        type(screen, R.id.signup_input_code, "123456");
        // Six digits pass every local check, but no code was ever sent for this number, so the
        // cloud's own answer is shown.
        assertEquals("The verification code is wrong", tap(screen, R.id.signup_btn_signup));

        screen.findViewById(R.id.signup_menu_email).performClick();
        type(screen, R.id.signup_input_account, "ann.example.com");
        // An address without "@" fails the email check on both the code and the sign-up button.
        assertEquals(screen.getString(R.string.login_msg_emailerr), tap(screen, R.id.signup_btn_code));
        assertEquals(screen.getString(R.string.login_msg_emailerr), tap(screen, R.id.signup_btn_signup));
    }
}
