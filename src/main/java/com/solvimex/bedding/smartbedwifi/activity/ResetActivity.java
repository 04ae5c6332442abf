/*
 * Resets a user's password with a verification code sent to a phone or email. The region, and the
 * stored account when a user is logged in, decide whether the account field takes a phone number
 * or an email; isPhone tracks that choice and steers both sendCode and reset. sendCode checks the
 * account, asks OREUserManager to send a code, and starts a countdown that keeps the send button
 * disabled. reset validates all four inputs, submits them, and on success restarts the app at
 * RegionalActivity in a fresh task. A wave animation runs while the window has focus, as in
 * RegionalActivity.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;
import com.solvimex.bedding.smartbedwifi.view.WaveView;

import org.json.JSONObject;

//在Animation上添加addUpdateListener
//监听ValueAnimator实时数值并动态设置给view



public class ResetActivity extends BaseActivity {

    /** 控件 */
    protected WaveView wave;
    /**
     * Switches between email and mobile entry; it is hidden for the "other" region or when a user
     * is logged in, which fixes the current choice.
     */
    protected RadioGroup menu;
    protected OREInputView accountInput;
    protected OREInputView codeInput;
    protected OREInputView passwordInput;
    protected OREInputView passwordagainInput;
    protected Button sendcodeBtn;
    protected Button resetBtn;
    protected ImageButton backBtn;

    /** 变量 */
    protected boolean isPhone = true;
    /**
     * Flags for the two eye buttons, both false at start; each tap flips one flag and sets the
     * matching input type and icon.
     */
    protected boolean showPassword = false;
    protected boolean showPasswordAgain = false;

    protected ValueAnimator animator;
    /**
     * Seconds left in the resend countdown, shared between startCountDown and its repeating
     * Runnable.
     */
    private int leftTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        initView();

        /** 根据地区设置账号输入 */
        switch (mConfigManager.getRegion()) {
            // China and US keep phone entry and put the region's code into the mid title, which is
            // prepended to the number when no user is logged in. This switch runs after initView,
            // so its settings override any made there, including the logged-in block.
            case ConfigManager.REGIONAL_CHINA:
                accountInput.setMidTitle(getString(R.string.commom_code_china));
                break;
            case ConfigManager.REGIONAL_US:
                accountInput.setMidTitle(getString(R.string.common_code_us));
                break;
            case ConfigManager.REGIONAL_OTHER:
                // The "other" region allows email only: isPhone is cleared and the menu is hidden
                // so the user can't switch back.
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
        // The wave restarts on regaining focus, once the view has a measured width, and onPause
        // pauses it.
        if(hasFocus)startWave();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWave();
    }
    /**
     * Pausing keeps the animator so startWave can cancel and replace it.
     */
    protected void stopWave(){
        if (animator != null) {
            animator.pause();
        }
        wave.setMoveX(0);
    }
    protected void startWave(){
        // The animator of an earlier focus gain ends here, so one animator drives the wave.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0,wave.getWidth());
        // The duration is width × 600 ms, so the offset advances one pixel every 600 ms at any
        // width. A 720-pixel view takes 432000 ms per pass before RESTART returns it to 0.
        animator.setDuration(wave.getWidth()*600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());

        //这就是实时更新数值的关键方法
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //在onAnimationUpdate方法中获取当前的float值，用该值给某个View或者什么设置大小就可以跟随动画变化了。
                float value = (float) animation.getAnimatedValue();
                wave.setMoveX(value);
                wave.invalidate();
            }
        });
        animator.start();
    }

    /** 初始化 */
    private void initView() {
        /** 水波 */
        wave = findViewById(R.id.reset_wave);

        accountInput = findViewById(R.id.reset_input_account);
        codeInput = findViewById(R.id.reset_input_code);

        passwordInput = findViewById(R.id.reset_input_password);
        passwordInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onMidBtnClick() {

            }

            @Override
            public void onRightBtnClick() {
                // The first tap, with showPassword false, switches to the masked password type and
                // the closed-eye icon; the next tap returns to plain text with the open-eye icon.
                if (showPassword){
                    showPassword = false;
                    passwordInput.setRightImage(getDrawable(R.drawable.base_btn_openeye_normal));
                    passwordInput.setEditTextType(InputType.TYPE_CLASS_TEXT);
                }else{
                    showPassword = true;
                    passwordInput.setRightImage(getDrawable(R.drawable.base_btn_closeeye_normal));
                    passwordInput.setEditTextType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void onEditTextChange(String text) {

            }
        });
        passwordagainInput = findViewById(R.id.reset_input_passwordagain);
        // The same toggle for the confirmation field, driven by its own flag so the two fields
        // switch independently.
        passwordagainInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onMidBtnClick() {

            }

            @Override
            public void onRightBtnClick() {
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
            public void onEditTextChange(String text) {

            }
        });

        backBtn = findViewById(R.id.reset_btn_back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menu = findViewById(R.id.reset_radiogroup_memu);

        menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            //id 就是 Radio的id
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice sets isPhone and restyles the account field, so the checks in
                // sendCode and reset follow the selected tab.
                switch (checkedId){
                    case R.id.reset_menu_email:
                        isPhone = false;
                        accountInput.setLeftImage(getDrawable(R.drawable.base_icon_email_normal));
                        accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE1);
                        accountInput.setHint(getString(R.string.login_hint_email));
                        break;
                    case R.id.reset_menu_mobile:
                        isPhone = true;
                        accountInput.setLeftImage(getDrawable(R.drawable.base_icon_phone_normal));
                        accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE3);
                        accountInput.setHint(getString(R.string.login_hint_phone));
                        break;
                }
            }
        });

        sendcodeBtn = findViewById(R.id.reset_btn_code);
        sendcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        resetBtn = findViewById(R.id.reset_btn_reset);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              reset();
            }
        });
        //如果登录过
        if (mConfigManager.getUser() != null){
            // A logged-in user resets their own account. A non-empty phone wins over the email,
            // the field is filled and locked, and the menu is hidden. Because the user is
            // non-null, sendCode and reset later send the stored value without adding a prefix.
            if (!TextUtils.isEmpty(mConfigManager.getUser().getPhone())){
                // check() fires the menu listener, which sets OREINPUTVIEW_STYLE_VALUE3.
                // STYLE_VALUE1 must come after it to override that.
                menu.check(R.id.reset_menu_mobile);
                accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE1);
                accountInput.setEditText(mConfigManager.getUser().getPhone());
            }else if (mConfigManager.getUser().getEmail() != null){
                menu.check(R.id.reset_menu_email);
                accountInput.setEditText(mConfigManager.getUser().getEmail());
            }
            accountInput.setEditEnable(false);
            menu.setVisibility(View.INVISIBLE);

        }

    }



    /**
     * Checks run in a fixed order, and the first failure shows its message and returns: all fields
     * filled, password format, the two passwords equal, code length, then account format.
     */
    private void reset(){
        String account = accountInput.getEditText();
        String password = passwordInput.getEditText();
        String passwordagain = passwordagainInput.getEditText();
        String code = codeInput.getEditText();
        // After the emptiness check, the password must be a letter followed by 7 to 15 word
        // characters, 8 to 16 in all. For example, "a1234567" passes, while "12345678" fails on
        // its first character.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(passwordagain) && !TextUtils.isEmpty(code)) {
            //清晰验证 验证密码和再次粘贴的密码是否输入正确
            if (!password.matches("^[a-zA-Z]\\w{7,15}$")) {
                mToast.setText(R.string.login_msg_password_format_err);
                mToast.show();
                return;
            }else{
                if (!password.equals(passwordagain)) {
                    mToast.setText(R.string.signup_two_password_err);
                    mToast.show();
                    return;
                }
                //验证码长度
                if (code.length()> 6){
                    // Only codes longer than six characters are rejected here; shorter ones go on
                    // to the account check.
                    mToast.setText(R.string.signup_msg_codformat_err);
                    mToast.show();
                    return;
                }
                //区分手机和邮箱
                if (isPhone){
                    // A logged-out user's phone number gets the mid title prepended, just as in
                    // sendCode, so both requests send the same account string.
                    if (mConfigManager.getUser() == null){
                        account = accountInput.getMidTitle() + account;
                    }
                }else{
                    // An email only has to contain '@'; no other format is checked.
                    if (!account.contains("@")){
                        mToast.setText(R.string.login_msg_emailerr);
                        mToast.show();
                        return;
                    }
                }
                // The button is faded and disabled while the request runs, and restored only in
                // onFailure.
                resetBtn.setEnabled(false);
                resetBtn.setAlpha(0.5f);
                kProgressHUD.show();
                OREUserManager.getInstance().resetPasswrod(account, password, code, new OREHttpCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        kProgressHUD.dismiss();
                        //恢复成功
                        mToast.setText(R.string.common_success);
                        mToast.show();

                        // NEW_TASK with CLEAR_TASK removes every earlier activity, this one
                        // included, so back can't return to the reset form.
                        Intent intent = new Intent(ResetActivity.this, RegionalActivity.class);
                        //之前所有的Activity都销毁立刻
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        kProgressHUD.dismiss();
                        mToast.setText(message);
                        mToast.show();
                        resetBtn.setEnabled(true);
                        resetBtn.setAlpha(1.0f);
                    }
                });
            }
        }else{
            //输入不完整
            mToast.setText(R.string.login_msg_account_cannot_be_null);
            mToast.show();
        }
    }

    /** 发送验证码 */
    private void sendCode(){
        // Phone mode needs a non-empty number; email mode needs a non-empty value containing '@'.
        // The send button stays disabled from the request until it fails or the countdown ends.
        String account = accountInput.getEditText();
        if (isPhone){
            if (TextUtils.isEmpty(account)){
                mToast.setText(R.string.login_msg_phoneerr);
                mToast.show();
                return;
            }
            // Logged-out users get the region code from the mid title prepended; a logged-in
            // user's stored phone is sent as it is.
            if (mConfigManager.getUser() == null){
                account = accountInput.getMidTitle() + account;
            }

            sendcodeBtn.setEnabled(false);
            sendcodeBtn.setAlpha(0.5f);
            kProgressHUD.show();
            //手机号 向服务器发送验证码 发送验证码到手机
            OREUserManager.getInstance().sendResetCodeWithMobile(account, new OREHttpCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only a successful send starts the 60-second countdown, which re-enables the
                    // button when it runs out.
                    kProgressHUD.dismiss();
                    mToast.setText(R.string.common_success);
                    mToast.show();

                    //开始倒计时
                    startCountDown(60);
                }

                @Override
                public void onFailure(String code, String message) {
                    kProgressHUD.dismiss();
                    mToast.setText(message);
                    mToast.show();
                    sendcodeBtn.setEnabled(true);
                    sendcodeBtn.setAlpha(1.0f);

                }
            });

        }else{
            if (TextUtils.isEmpty(account) || !account.contains("@")){
                mToast.setText(R.string.login_msg_emailerr);
                mToast.show();
                return;
            }

            // Email mode disables and fades the button the same way before the request.
            sendcodeBtn.setEnabled(false);
            sendcodeBtn.setAlpha(0.5f);
            kProgressHUD.show();
            //邮箱 向服务器发送验证码 发送验证码到邮箱
            OREUserManager.getInstance().sendResetCodeWithEmail(account, new OREHttpCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    kProgressHUD.dismiss();
                    mToast.setText(R.string.common_success);
                    mToast.show();
                    //开始倒计时
                    startCountDown(60);
                }

                @Override
                public void onFailure(String code, String message) {
                    kProgressHUD.dismiss();
                    mToast.setText(message);
                    mToast.show();
                    sendcodeBtn.setEnabled(true);
                    sendcodeBtn.setAlpha(1.0f);

                }
            });
        }
    }

    /** 开始倒计时器 */
    private void startCountDown(int leftTime){
        // Example with 60: the first run happens at once and shows 59. One run per second then
        // shows 58 down to 1, and the run about 59 seconds after the start reaches 0, restores the
        // label and enables the button.
        this.leftTime = leftTime;
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResetActivity.this.leftTime--;
                if (ResetActivity.this.leftTime>0){

                    // The Runnable reposts itself on the same handler while leftTime stays above
                    // 0; reaching 0 posts nothing more, which ends the chain.
                    handler.postDelayed(this,1000);
                    sendcodeBtn.setText(ResetActivity.this.leftTime + "");
                }else{
                    sendcodeBtn.setEnabled(true);
                    sendcodeBtn.setText(R.string.signup_sendcode);
                    sendcodeBtn.setAlpha(1.0f);
                }
            }
        });

    }
}
