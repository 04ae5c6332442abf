/*
 * Lets the user pick one of three regions, stores the choice through mConfigManager, and moves on
 * to LoginActivity from the next button. Each region button's listener selects itself, deselects
 * the other two, recolors all three and sets the alpha of the three store layouts, so after a
 * click on an unselected button it is the only one highlighted. onCreate replays the saved region
 * by calling the matching listener. A looping ValueAnimator feeds a horizontal offset to the wave
 * view while the window has focus, and onPause pauses it.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.view.WaveView;

//在Animation上添加addUpdateListener
//监听ValueAnimator实时数值并动态设置给view



public class RegionalActivity extends BaseActivity {

    /** 表面三个组件 */
    protected LinearLayout tmall;
    /**
     * Together with tmall these are faded to half alpha or shown at full alpha by the region
     * buttons: China shows tmall and fades the other two, while US and other do the reverse.
     */
    protected LinearLayout amazon;
    protected LinearLayout google;
    /** 按钮 */
    protected Button chinaBtn;
    protected Button usBtn;
    protected Button otherBtn;
    protected Button nextBtn;
    /** 水波 */
    protected ValueAnimator animator;
    /**
     * Takes a moveX value from each animator update and is redrawn on every one; stopWave puts its
     * offset back to 0.
     */
    protected WaveView wave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regional);

        /** 初始化 */
        wave = findViewById(R.id.regional_img_wave);

        tmall = findViewById(R.id.regional_layout_tmall);
        amazon = findViewById(R.id.regional_layout_amazon);
        google = findViewById(R.id.regional_layout_google);

        nextBtn = findViewById(R.id.region_btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegionalActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });

        /** 中国 */
        chinaBtn = findViewById(R.id.regional_btn_china);
        chinaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the button that is already selected does nothing, so the setting is
                // not rewritten and the colors are not reapplied.
                if (!chinaBtn.isSelected()) {
                    chinaBtn.setSelected(true);
                    //选中的文字颜色
                    chinaBtn.setTextColor(0xff0fc9ff);
                    /**以下设为没被选中*/
                    usBtn.setSelected(false);
                    usBtn.setTextColor(0xffffffff);
                    otherBtn.setSelected(false);
                    otherBtn.setTextColor(0xffffffff);

                    tmall.setAlpha(1);
                    amazon.setAlpha(0.5f);
                    google.setAlpha(0.5f);

                    //保存设置
                    mConfigManager.setRegion(ConfigManager.REGIONAL_CHINA);
                }
            }
        });
        /** 美国 */
        usBtn = findViewById(R.id.regional_btn_us);
        usBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!usBtn.isSelected()) {
                    chinaBtn.setSelected(false);
                    chinaBtn.setTextColor(0xffffffff);
                    usBtn.setSelected(true);
                    usBtn.setTextColor(0xff0fc9ff);
                    otherBtn.setSelected(false);
                    otherBtn.setTextColor(0xffffffff);

                    // The US and other regions share this alpha pattern; they differ only in which
                    // button is highlighted and which region value is saved.
                    amazon.setAlpha(1);
                    google.setAlpha(1);
                    tmall.setAlpha(0.5f);

                    //保存设置
                    mConfigManager.setRegion(ConfigManager.REGIONAL_US);
                }
            }
        });
        /** 其他 */
        otherBtn = findViewById(R.id.regional_btn_others);
        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!otherBtn.isSelected()) {
                    chinaBtn.setSelected(false);
                    chinaBtn.setTextColor(0xffffffff);
                    usBtn.setSelected(false);
                    usBtn.setTextColor(0xffffffff);
                    otherBtn.setSelected(true);
                    otherBtn.setTextColor(0xff0fc9ff);

                    amazon.setAlpha(1);
                    google.setAlpha(1);
                    tmall.setAlpha(0.5f);

                    //保存设置
                    mConfigManager.setRegion(ConfigManager.REGIONAL_OTHER);
                }
            }
        });

        //获取原来的设置
        switch (mConfigManager.getRegion()){
            // callOnClick runs the listener as a tap would. No button is selected yet, so the
            // guard passes, the saved region's colors and alphas are applied, and the same value
            // is stored again. This runs after all three buttons are looked up because each
            // listener touches all three. A region value matching none of the cases leaves every
            // button unselected.
            case ConfigManager.REGIONAL_CHINA:
                chinaBtn.callOnClick();
                break;
            case ConfigManager.REGIONAL_US:
                usBtn.callOnClick();
                break;
            case ConfigManager.REGIONAL_OTHER:
                otherBtn.callOnClick();
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The wave restarts here when the screen regains focus after onPause paused it. By then
        // the view has been laid out, so getWidth() returns its measured size, whereas in onCreate
        // it would still be 0.
        if(hasFocus)startWave();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWave();
    }

    protected void startWave(){
        // The animator of an earlier focus gain ends here, so one animator drives the wave.
        if (animator != null) animator.cancel();
        // The offset sweeps from 0 to the view's width over width × 600 ms, so it moves one pixel
        // every 600 ms whatever the width. For example, a 1080-pixel view takes 648000 ms per
        // pass, and RESTART then jumps back to 0.
        animator = ValueAnimator.ofFloat(0,wave.getWidth());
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
    /**
     * pause keeps the animator object so the next startWave can cancel and replace it; the wave's
     * offset is reset to 0.
     */
    protected void stopWave(){
        if (animator != null) {
            animator.pause();
        }
        wave.setMoveX(0);
    }
}
