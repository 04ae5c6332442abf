/*
 * Follows a signed-in user from the drawer avatar to the info screen. The user renames themself
 * through a dialog, and the new name reaches the drawer after a resume. The user then changes the
 * password, which sends them back through region and login, and signs in with the new password.
 * Last, logging out returns to the region screen with no stored user.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static com.solvimex.bedding.smartbedwifi.activity.Steps.next;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.shows;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.tap;
import static com.solvimex.bedding.smartbedwifi.activity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The drawer avatar opens the user's info: name, phone, email; rename, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {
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
     * Opens the info screen from the drawer avatar of the given main screen.
     */
    private static UserInfoActivity userInfo(FunctionActivity main) {
        main.findViewById(R.id.function_slidemenu_img_user).performClick();
        return next(main, UserInfoActivity.class);
    }

    @Test
    public void showRenameChangePasswordLogOut() {
        cloud.signIn("ann@example.com", "abcd1234");
        ActivityController<FunctionActivity> main = Robolectric.buildActivity(FunctionActivity.class).setup();
        UserInfoActivity info = userInfo(main.get());
        // The name shown is "ann", the part of the email before "@", as the cloud's sign-in leaves
        // it.
        assertTrue(shows(info, "ann") && shows(info, "ann@example.com"));

        Steps.tapText(info, "ann");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Quotes in the name check that the value survives the request and is shown exactly as
        // typed.
        Steps.edit(dialog.getWindow().getDecorView()).setText("Ann \"Jo\" Lee");
        assertEquals("Success", tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(shows(info, "Ann \"Jo\" Lee"));
        // The drawer name is checked only after a pause and resume of the main screen, where it is
        // read again.
        main.pause().resume();
        assertEquals("Ann \"Jo\" Lee", ((TextView) main.get().findViewById(R.id.function_slidemenu_text_name)).getText().toString());

        Steps.tapText(info, info.getString(R.string.userinfo_change_password));
        ChangePasswordActivity change = next(info, ChangePasswordActivity.class);
        type(change, R.id.change_pwd_old_input, "abcd1234");
        type(change, R.id.change_pwd_new_input, "efgh5678");
        type(change, R.id.change_pwd_new_again_input, "efgh5678");
        assertEquals("Success", tap(change, R.id.change_pwd_saveBtn));
        // After a password change the user is signed out to the region screen and must log in
        // again.
        RegionalActivity region = next(change, RegionalActivity.class);
        region.findViewById(R.id.region_btn_next).performClick();
        FunctionActivity again = Steps.logInByEmail(next(region, LoginActivity.class), "ann@example.com", "efgh5678");

        // The new main screen from the fresh login is used, since the old one belongs to the ended
        // session.
        info = userInfo(again);
        info.findViewById(R.id.user_info_btn_logout).performClick();
        next(info, RegionalActivity.class);
        // Logging out must also drop the user held by the ConfigManager singleton.
        assertNull(ConfigManager.getInstance().getUser());
    }
}
