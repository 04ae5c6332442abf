/*
 * Login screen: the account field works in phone or email mode, and the region read in onCreate
 * either sets the country-code title or forces email mode with the toggle hidden. Sign-in checks
 * that both fields are filled, checks the password pattern, then puts the code in front of a phone
 * number or requires an '@' in an email before calling the user manager's login. On success
 * FunctionActivity starts as the root of a new task. A background wave animation starts each time
 * the window gains focus and pauses in onPause.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;
import com.solvimex.bedding.smartbedwifi.view.WaveView;

import org.json.JSONObject;

public class LoginActivity  extends BaseActivity{

    protected OREInputView accountInput;

    protected TextView changeTextView;

    protected Button signinBtn;
    protected Button signupBtn;

    protected OREInputView passwordInput;
    protected Button forgetBtn;

    protected WaveView wave;
    protected ValueAnimator animator;

    /**
     * True means the account is a phone number sent with the region code in front of it; the
     * toggle text and the region-other case switch it to email.
     */
    protected boolean isPhone = true;
    /**
     * Tracks the eye button; each tap flips it together with the field's input type and icon.
     */
    protected boolean showPassword = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        // Region: 0 China, 1 North America, 2 other (email login only)
        switch (mConfigManager.getRegion()){
            case ConfigManager.REGIONAL_CHINA:{
                accountInput.setMidTitle(getString(R.string.commom_code_china));
            }break;
            case ConfigManager.REGIONAL_US:{
                accountInput.setMidTitle(getString(R.string.common_code_us));
            }break;
            // Email-only region: the toggle is hidden, so the user cannot switch to phone mode.
            case ConfigManager.REGIONAL_OTHER:{
                isPhone = false;
                accountInput.setLeftImage(getDrawable(R.drawable.base_icon_email_normal));
                accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE1);
                accountInput.setHint(getString(R.string.login_hint_email));
                changeTextView.setVisibility(View.INVISIBLE);
            }break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Starting on focus gain means the wave view has been laid out, so getWidth gives the animator
     * a real range and duration.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            startWave();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWave();
    }

    /**
     * Pausing keeps the old animator object, and the offset is set back to 0; the next focus gain
     * cancels it and builds a new one.
     */
    protected void stopWave() {
        if (animator != null) animator.pause();
        wave.setMoveX(0);
    }
    protected void startWave(){
        // The animator of an earlier focus gain ends here, so one animator drives the wave.
        if (animator != null) animator.cancel();
        // The range is the view width in pixels and the duration is width × 600 ms, so the speed
        // is always one pixel per 600 ms. Example: width 1080 gives 0 to 1080 over 648000 ms.
        animator = ValueAnimator.ofFloat(0, wave.getWidth());
        animator.setDuration(wave.getWidth() * 600);
        /**
         * 重复次数
         */
        animator.setRepeatCount(ValueAnimator.INFINITE);
        /**
         * 重复方式
         */
        animator.setRepeatMode(ValueAnimator.RESTART);
        /**
         * 重复的Animate的类型 LinearInterpolator 为线性 即匀速
         */
        animator.setInterpolator(new LinearInterpolator());
        /**
         * 监听动画执行
         */
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame's value becomes the wave's horizontal offset, and invalidate redraws
                // it at that offset.
                float value = (float) animation.getAnimatedValue();
                wave.setMoveX(value);
                wave.invalidate();
            }
        });
        animator.start();
    }

    private void initView(){
      accountInput = findViewById(R.id.login_input_account);
      wave = findViewById(R.id.login_img_wave);
      passwordInput = findViewById(R.id.login_input_password);
      // The first tap sets showPassword and switches to the password variation with the closed-eye
      // icon; the next tap goes back to plain text with the open-eye icon.
      passwordInput.setCallback(new OREInputView.OREInputViewCallback() {
          @Override
          public void onRightBtnClick() {
              if (showPassword){
                  showPassword = false;
                  passwordInput.setRightImage(getDrawable(R.drawable.base_btn_openeye_normal));
                  passwordInput.setEditTextType(InputType.TYPE_CLASS_TEXT);
              }else {
                  showPassword = true;
                  passwordInput.setRightImage(getDrawable(R.drawable.base_btn_closeeye_normal));
                  passwordInput.setEditTextType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
              }
          }

          @Override
          public void onMidBtnClick() {

          }

          @Override
          public void onEditTextChange(String text) {

          }
      });

      changeTextView = findViewById(R.id.login_text_change);
      changeTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The flag, icon, style, hint and link text are switched together so that sign-in's
              // phone/email branch matches what the field shows.
              if (isPhone){
                    isPhone = false;
                    accountInput.setLeftImage(getDrawable(R.drawable.base_icon_email_normal));
                    accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE1);
                    accountInput.setHint(getString(R.string.login_hint_email));
                    changeTextView.setText(R.string.login_text_usephone);
              }else {
                  isPhone = true;
                  accountInput.setLeftImage(getDrawable(R.drawable.base_icon_phone_normal));
                  accountInput.setStyle(OREInputView.OREINPUTVIEW_STYLE_VALUE3);
                  accountInput.setHint(getString(R.string.login_hint_phone));
                  changeTextView.setText(R.string.login_text_useemail);
              }
          }
      });

      signinBtn = findViewById(R.id.login_btn_signin);
      signinBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              String account = accountInput.getEditText();
              String password = passwordInput.getEditText();
              if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
                  // The password must be one letter followed by 7 to 15 letters, digits or
                  // underscores, 8 to 16 characters in all. Example: "a1234567" passes, while
                  // "12345678" (starts with a digit) and "abc" (too short) fail.
                  if (!password.matches("^[a-zA-Z]\\w{7,15}$")){
                      mToast.setText(R.string.login_msg_password_format_err);
                      mToast.show();
                      return;
                  }

                  if (isPhone){
                      // The region code text set in onCreate is joined directly in front of the
                      // typed digits, with no separator.
                      account = accountInput.getMidTitle() + account;
                  }else {
                      // Email mode checks only that an '@' is present before calling the server.
                      if (!account.contains("@")){
                          mToast.setText(R.string.login_msg_emailerr);
                          mToast.show();
                          return;
                      }
                  }

                  OREUserManager.getInstance().login(account, password, new OREHttpCallback() {
                      @Override
                      public void onFailure(String code, String message) {
                          mToast.setText(message);
                          mToast.show();
                      }

                      @Override
                      public void onResponse(JSONObject response) {
                          Intent intent = new Intent(LoginActivity.this, FunctionActivity.class);
                          // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so
                          // Back from FunctionActivity does not return to login.
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                          startActivity(intent);
                      }
                  });
              }else {
                  mToast.setText(R.string.login_msg_account_cannot_be_null);
                  mToast.show();
              }
          }
      });

      signupBtn = findViewById(R.id.login_btn_signup);
      signupBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // Sign-up opens on top of this screen, so returning from it lands back here.
              Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
              startActivity(intent);
          }
      });

      forgetBtn = findViewById(R.id.login_btn_forget);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              Intent intent = new Intent(LoginActivity.this, ResetActivity.class);
              startActivity(intent);
          }
      });
    }
}
