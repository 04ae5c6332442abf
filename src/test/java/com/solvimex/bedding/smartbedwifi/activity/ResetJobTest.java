package com.solvimex.bedding.smartbedwifi.activity;

import static com.solvimex.bedding.smartbedwifi.activity.Steps.next;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.tap;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.type;
import static org.junit.Assert.assertEquals;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, a reset code, a new password, and a log in with it; also for a signed-in email-only user. */
@RunWith(RobolectricTestRunner.class)
public class ResetJobTest {
    private Cloud cloud;

    @Before
    public void start() throws Exception {
        cloud = new Cloud();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** Sends the reset code, sets the new password with it, and returns the login screen it leads back to. */
    private LoginActivity reset(ResetActivity screen, String account, String password) {
        assertEquals("Success", tap(screen, R.id.reset_btn_code));
        type(screen, R.id.reset_input_code, cloud.server.lastCode(account));
        type(screen, R.id.reset_input_password, password);
        type(screen, R.id.reset_input_passwordagain, password);
        assertEquals("Success", tap(screen, R.id.reset_btn_reset));
        RegionalActivity region = next(screen, RegionalActivity.class);
        region.findViewById(R.id.region_btn_next).performClick();
        return next(region, LoginActivity.class);
    }

    @Test
    public void resetThenLogInWithTheNewPassword() {
        Steps.register(cloud, "ann@example.com", "abcd1234");
        LoginActivity login = Steps.login(R.id.regional_btn_china);
        login.findViewById(R.id.login_btn_forget).performClick();
        ResetActivity screen = next(login, ResetActivity.class);
        screen.findViewById(R.id.reset_menu_email).performClick();
        type(screen, R.id.reset_input_account, "ann@example.com");
        login = reset(screen, "ann@example.com", "efgh5678");

        FunctionActivity main = Steps.logInByEmail(login, "ann@example.com", "efgh5678");

        // signed in, the account is the stored one: change password -> forgot password
        main.findViewById(R.id.function_slidemenu_img_user).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        Steps.tapText(info, info.getString(R.string.userinfo_change_password));
        ChangePasswordActivity change = next(info, ChangePasswordActivity.class);
        change.findViewById(R.id.change_pwd_forget).performClick();
        reset(next(change, ResetActivity.class), "ann@example.com", "ijkl9012");
    }
}
