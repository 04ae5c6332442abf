/*
 * Runs the sign-up screen, where the user picks phone or email, requests a verification code,
 * enters a password twice and ticks the agreement before registering. initView wires every widget,
 * and onCreate then adapts the account field to the configured region, so initView must run first.
 * The isPhone flag is set by the region or by the mode radio group. In both sendCode and signUp it
 * decides whether the account field's mid title is prefixed to the typed number, and which
 * OREUserManager call is made. A wave animation scrolls while the window has focus and is reset on
 * pause.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;
import com.solvimex.bedding.smartbedwifi.view.WaveView;

import org.json.JSONObject;

public class SignupActivity extends BaseActivity {

    /**
     * Starts in phone mode; the REGIONAL_OTHER branch of onCreate or the email radio button switch
     * it to false.
     */
    protected boolean isPhone = true;
    /**
     * Flipped on each tap of the password field's right button, and read on the next tap to choose
     * the icon and input type.
     */
    protected boolean showPassword = false;
    protected boolean showPasswordAgain = false;
    /**
     * Kept so startWave can cancel the previous animator and stopWave can pause the current one.
     */
    protected ValueAnimator animator;

    protected WaveView wave;
    protected ImageButton checkBtn;
    protected TextView privacyTv;
    protected TextView policyTv;
    protected TextView managetTv;
    protected ImageButton backBtn;
    protected RadioGroup menu;
    protected OREInputView accountInput;
    protected OREInputView passwordInput;
    protected OREInputView passwordagainInput;
    protected OREInputView codeInput;
    protected Button sendcodeBtn;
    protected Button signupBtn;
    /**
     * Seconds left before a new code may be requested; written by startCountDown and decremented
     * by its Runnable.
     */
    private int leftTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initView();
        // China and US keep phone mode and show their country code as the mid title, which later
        // becomes the number's prefix. Any other region value falls through with the layout's
        // defaults.
        switch (mConfigManager.getRegion()){
            case ConfigManager.REGIONAL_CHINA:
                accountInput.setMidTitle(getString(R.string.commom_code_china));
                break;
            case ConfigManager.REGIONAL_US:
                accountInput.setMidTitle(getString(R.string.common_code_us));
                break;
            case ConfigManager.REGIONAL_OTHER:
                // Hiding the menu leaves email as the only sign-up mode for this region.
                isPhone = false;
                menu.setVisibility(View.INVISIBLE);
                accountInput.setLeftImage(getDrawable(R.drawable.base_icon_email_normal));
                accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE1);
                accountInput.setHint(getString(R.string.login_hint_email));
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Before layout the wave's width is 0, so waiting for window focus lets startWave size the
        // animator from the real width. Each new focus gain rebuilds the animator.
        if (hasFocus){
            startWave();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWave();
    }

    /**
     * Pausing rather than cancelling keeps the animator object, and moveX is reset to 0 so the
     * wave is drawn at its start position.
     */
    protected void stopWave() {
        if (animator != null){
            animator.pause();
        }
        wave.setMoveX(0);
    }

    protected void startWave() {
        // The animator of an earlier focus gain ends here, so one animator drives the wave.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0, wave.getWidth());
        // The duration scales with width at 600 ms per pixel; for a 1080-pixel wave one pass takes
        // 648000 ms (648 s), after which RESTART jumps back to 0.
        animator.setDuration(wave.getWidth() * 600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The linear value runs from 0 to the width, shifting the wave horizontally.
                // invalidate forces a redraw with the new offset.
                float dx = (Float) animation.getAnimatedValue();
                wave.setMoveX(dx);
                wave.invalidate();
            }
        });
        animator.start();
    }

    private void initView() {
        wave = (WaveView) findViewById(R.id.signup_wave);
        checkBtn = (ImageButton) findViewById(R.id.signup_btn_check);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check button's selected state gates the sign-up button: selecting it enables
                // signing up and deselecting it disables it again.
                if (checkBtn.isSelected()){
                    checkBtn.setSelected(false);
                    signupBtn.setEnabled(false);
                }else {
                    checkBtn.setSelected(true);
                    signupBtn.setEnabled(true);
                }
            }
        });
        privacyTv = (TextView) findViewById(R.id.signup_text_privacy);
        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the same selected and enabled states as tapping the
                // check button itself.
                if (checkBtn.isSelected()){
                    checkBtn.setSelected(false);
                    signupBtn.setEnabled(false);
                }else {
                    checkBtn.setSelected(true);
                    signupBtn.setEnabled(true);
                }
            }
        });
        policyTv = (TextView) findViewById(R.id.signup_btn_policy);
        policyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/data-protection/privacy-statement-app/")));
            }
        });
        managetTv = (TextView) findViewById(R.id.signup_btn_managet);
        managetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://agreements.example/user_agreement.html")));
            }
        });
        accountInput = (OREInputView) findViewById(R.id.signup_input_account);
        codeInput = (OREInputView) findViewById(R.id.signup_input_code);
        passwordInput = (OREInputView) findViewById(R.id.signup_input_password);
        passwordInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onRightBtnClick() {
                // Each tap swaps both the eye icon and the edit text's input type, so consecutive
                // taps alternate between the two states.
                if (showPassword){
                    showPassword = false;
                    passwordInput.setRightImage(getDrawable(R.drawable.base_btn_openeye_normal));
                    passwordInput.setEditTextType(InputType.TYPE_CLASS_TEXT);
                }else {
                    showPassword = true;
                    passwordInput.setRightImage(getDrawable(R.drawable.base_btn_closeeye_normal));
                    passwordInput.setEditTextType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void onMidBtnClick() {

            }

            @Override
            public void onEditTextChange(String newText) {

            }
        });
        passwordagainInput = (OREInputView) findViewById(R.id.signup_input_passwordagain);
        passwordagainInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onRightBtnClick() {
                // Same alternation as the first password field, tracked separately through
                // showPasswordAgain.
                if (showPasswordAgain){
                    showPasswordAgain = false;
                    passwordagainInput.setRightImage(getDrawable(R.drawable.base_btn_openeye_normal));
                    passwordagainInput.setEditTextType(InputType.TYPE_CLASS_TEXT);
                }else {
                    showPasswordAgain = true;
                    passwordagainInput.setRightImage(getDrawable(R.drawable.base_btn_closeeye_normal));
                    passwordagainInput.setEditTextType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void onMidBtnClick() {

            }

            @Override
            public void onEditTextChange(String newText) {

            }
        });
        backBtn = (ImageButton) findViewById(R.id.signup_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menu = (RadioGroup) findViewById(R.id.signup_radiogroup_memu);
        menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode restyles the account field and sets isPhone, which sendCode and
                // signUp read when they build the target. Any other checked id leaves everything
                // unchanged.
                switch (checkedId){
                    case R.id.signup_menu_mobile:
                        isPhone = true;
                        accountInput.setLeftImage(getDrawable(R.drawable.base_icon_phone_normal));
                        accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE3);
                        accountInput.setHint(getString(R.string.login_hint_phone));
                        break;
                    case R.id.signup_menu_email:
                        isPhone = false;
                        accountInput.setLeftImage(getDrawable(R.drawable.base_icon_email_normal));
                        accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE1);
                        accountInput.setHint(getString(R.string.login_hint_email));
                        break;
                }
            }
        });
        sendcodeBtn = (Button) findViewById(R.id.signup_btn_code);
        sendcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        signupBtn = (Button) findViewById(R.id.signup_btn_signup);
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }
    private void signUp() {
        String account = accountInput.getEditText();
        String password = passwordInput.getEditText();
        String passwordagain = passwordagainInput.getEditText();
        String code = codeInput.getEditText();
        // All four fields are required; an empty verification code is rejected here before its
        // length is checked.
        if (TextUtils.isEmpty(account)||TextUtils.isEmpty(password)||TextUtils.isEmpty(passwordagain)||TextUtils.isEmpty(code)){
            mToast.setText(R.string.login_msg_account_cannot_be_null);
            mToast.show();
            return;
        }
        // A letter followed by 7 to 15 word characters
        if (!password.matches("^[a-zA-Z]\\w{7,15}$")){
            mToast.setText(R.string.login_msg_password_format_err);
            mToast.show();
            return;
        }
        // Checked only after the format test, so a mismatched pair is reported only when the first
        // password is well formed.
        if (!password.equals(passwordagain)){
            mToast.setText(R.string.signup_two_password_err);
            mToast.show();
            return;
        }
        // Codes of 1 to 6 characters pass, because empty codes were already caught above. Content
        // is not checked here.
        if (code.length() > 6){
            mToast.setText(R.string.signup_msg_codformat_err);
            mToast.show();
            return;
        }
        if (isPhone){
            // The region's mid title is concatenated directly in front of the typed number to form
            // the value sent to the server.
            String phone = accountInput.getMidTitle()+account;
            // Disabling and dimming the button blocks a second submission while the request is
            // pending. Only the failure path restores it, because success closes the screen.
            signupBtn.setEnabled(false);
            signupBtn.setAlpha(0.5F);
            kProgressHUD.show();
            OREUserManager.getInstance().registerWithMobile(phone, password, code, new OREHttpCallback() {
                @Override
                public void onFailure(String code, String message) {
                    // Shows the message text from the callback and re-enables the button so the
                    // user can correct the input and retry.
                    kProgressHUD.dismiss();
                    mToast.setText(message);
                    mToast.show();
                    signupBtn.setEnabled(true);
                    signupBtn.setAlpha(1F);
                }

                @Override
                public void onResponse(JSONObject response) {
                    kProgressHUD.dismiss();
                    mToast.setText(R.string.common_success);
                    mToast.show();
                    // Closing the activity returns the user to the screen that opened this one.
                    finish();
                }
            });
        }else {
            // The "@" test is the only email check. It runs after the password and code checks, so
            // the email error appears only once those pass.
            if (!account.contains("@")){
                mToast.setText(R.string.login_msg_emailerr);
                mToast.show();
                return;
            }
            signupBtn.setEnabled(false);
            signupBtn.setAlpha(0.5F);
            kProgressHUD.show();
            OREUserManager.getInstance().registerWithEmail(account, password, code, new OREHttpCallback() {
                @Override
                public void onFailure(String code, String message) {
                    kProgressHUD.dismiss();
                    mToast.setText(message);
                    mToast.show();
                    signupBtn.setEnabled(true);
                    signupBtn.setAlpha(1F);
                }

                @Override
                public void onResponse(JSONObject response) {
                    kProgressHUD.dismiss();
                    mToast.setText(R.string.common_success);
                    mToast.show();
                    finish();
                }
            });
        }
    }

    /**
     * Builds the code recipient the same way signUp builds the account, so the code is sent to the
     * identity that will later be registered.
     */
    private void sendCode() {
        String account = accountInput.getEditText();
        String target;
        if (isPhone){
            target = accountInput.getMidTitle()+account;
        }else {
            target = account;
        }
        if (isPhone){
            // Checks the typed number rather than target, because target always includes the mid
            // title and would not be empty.
            if (TextUtils.isEmpty(account)){
                mToast.setText(R.string.login_msg_phoneerr);
                mToast.show();
                return;
            }
            // The button stays disabled after a successful send; startCountDown re-enables it when
            // the countdown ends, and onFailure re-enables it immediately.
            sendcodeBtn.setEnabled(false);
            sendcodeBtn.setAlpha(0.5F);
            kProgressHUD.show();
            OREUserManager.getInstance().sendCodeWithMobile(target, new OREHttpCallback() {
                @Override
                public void onFailure(String code, String message) {
                    kProgressHUD.dismiss();
                    mToast.setText(message);
                    mToast.show();
                    sendcodeBtn.setEnabled(true);
                    sendcodeBtn.setAlpha(1F);
                }

                @Override
                public void onResponse(JSONObject response) {
                    kProgressHUD.dismiss();
                    mToast.setText(R.string.common_success);
                    mToast.show();
                    // Starts a 60-second lockout before another code can be requested.
                    startCountDown(60);
                }
            });
         }else {
            if (TextUtils.isEmpty(target)||!target.contains("@")){
                mToast.setText(R.string.login_msg_emailerr);
                mToast.show();
                return;
            }
            sendcodeBtn.setEnabled(false);
            sendcodeBtn.setAlpha(0.5F);
            kProgressHUD.show();
            OREUserManager.getInstance().sendCodeWithEmail(target, new OREHttpCallback() {
                @Override
                public void onFailure(String code, String message) {
                    kProgressHUD.dismiss();
                    mToast.setText(message);
                    mToast.show();
                    sendcodeBtn.setEnabled(true);
                    sendcodeBtn.setAlpha(1F);
                }

                @Override
                public void onResponse(JSONObject response) {
                    kProgressHUD.dismiss();
                    mToast.setText(R.string.common_success);
                    mToast.show();
                    startCountDown(60);
                }
            });
        }
    }

    /**
     * With 60, the first run happens at once and shows 59. Each later run, one second apart, shows
     * one less, down to 1. At the run about 59 s after the first, leftTime reaches 0, the button
     * returns to its original label, and nothing more is posted.
     */
    private void startCountDown(int leftTime){
        this.leftTime = leftTime;
        // new Handler() binds to the looper of the calling thread, so the Runnable and its button
        // updates run on that thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignupActivity.this.leftTime--;
                if (SignupActivity.this.leftTime > 0){
                    // The next tick is scheduled before the label changes, and only while time
                    // remains, which ends the loop once leftTime reaches 0.
                    handler.postDelayed(this, 1000);
                    sendcodeBtn.setText(""+SignupActivity.this.leftTime);
                }else {
                    // Restores the enabled state, label and full opacity that sendCode changed
                    // when the request started.
                    sendcodeBtn.setEnabled(true);
                    sendcodeBtn.setText(R.string.signup_sendcode);
                    sendcodeBtn.setAlpha(1F);
                }
            }
        });
    }
}
