/*
 * Changes the signed-in user's password. The save button checks the three inputs locally and only
 * then sends the old and new passwords, with the stored user, to OREUserManager. On success it
 * clears device state and restarts the task at RegionalActivity so the user signs in again. On
 * failure it shows the server's message, and an invalid token also triggers goBackLogin. The
 * forget link opens ResetActivity on top of this screen.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    private ImageButton backBtn;
    private OREInputView oldInput,newInput,newAgainInput;
    private Button saveBtn;
    private TextView forgetTv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
    }
    private void initView(){
        backBtn=findViewById(R.id.change_pwd_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });
        forgetTv=findViewById(R.id.change_pwd_forget);
        forgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置密碼
                Intent intent=new Intent(ChangePasswordActivity.this,ResetActivity.class);
                // This screen is not finished, so back from the reset screen returns here.
                ChangePasswordActivity.this.startActivity(intent);
            }
        });
        oldInput=findViewById(R.id.change_pwd_old_input);
        newInput=findViewById(R.id.change_pwd_new_input);
        newAgainInput=findViewById(R.id.change_pwd_new_again_input);

        saveBtn=findViewById(R.id.change_pwd_saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty before any other check; otherwise one generic
                // empty-field toast is shown.
                if(!TextUtils.isEmpty(oldInput.getEditText()) && !TextUtils.isEmpty(newInput.getEditText()) && !TextUtils.isEmpty(newAgainInput.getEditText())){
                    // The new password must start with a letter followed by 7 to 15 letters,
                    // digits or underscores, 8 to 16 characters in all: "a1234567" passes, while
                    // "1abcdefg" and "abc" fail. The old password is not checked for format.
                    if(!newInput.getEditText().matches("^[a-zA-Z]\\w{7,15}$")){
                        mToast.setText(R.string.login_msg_password_format_err);
                        mToast.show();
                        return;
                    }
                    // Runs after the format check, so a mismatch is reported only for a
                    // well-formed new password.
                    if(!newInput.getEditText().equals(newAgainInput.getEditText())){
                        mToast.setText(R.string.signup_two_password_err);
                        mToast.show();
                        return;
                    }
                    //ChangePassword
                    ChangePasswordActivity.this.changePassword();

                }else{
                    mToast.setText(R.string.change_pwd_pwd_cannot_be_empty);
                    mToast.show();
                }
            }
        });
    }
    private void changePassword(){
        // The HUD is not cancellable, so each callback must dismiss it first.
        kProgressHUD.show();
        OREUserManager.getInstance().changePwd(mConfigManager.getUser(), oldInput.getEditText(), newInput.getEditText(),new OREHttpCallback() {
            @Override
            public void onFailure(String code, String message) {
                kProgressHUD.dismiss();
                // Only the exact message "Invalid token" sends the user back to login, and message
                // must be non-null for this check. The toast is still shown afterwards.
                if(message.equals("Invalid token")){
                    goBackLogin();
                }
                mToast.setText(message);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                kProgressHUD.dismiss();
                mToast.setText(R.string.apstep4_success);
                mToast.show();
                // Only device state is cleared here. Unlike in goBackLogin, the user manager and
                // Bluetooth connections are left as they are before RegionalActivity replaces the
                // task.
                OREDeviceManager.getInstance().clear();
                Intent intent = new Intent(ChangePasswordActivity.this, RegionalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ChangePasswordActivity.this.startActivity(intent);
                ChangePasswordActivity.this.finish();

            }
        });

    }

}
