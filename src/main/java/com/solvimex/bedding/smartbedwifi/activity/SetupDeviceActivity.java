/*
 * Runs a step-by-step Wi-Fi setup flow for a bed device in one screen. Four step fragments are
 * added once to a single container and shown or hidden, while an integer status tracks progress
 * through seven stages. The "config" action stores the home network's name, password and BSSID;
 * when the user comes back on a network whose name contains "ore_", onResume shows step 4 and
 * hands those details to the AP manager. If configuration succeeds, the returned device id is
 * bound to the user over HTTP and retried by a countdown timer until a response arrives or time
 * runs out. A wave view animates while the window has focus and is paused in onPause.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.fragment.APStep1Fragment;
import com.solvimex.bedding.smartbedwifi.fragment.APStep2Fragment;
import com.solvimex.bedding.smartbedwifi.fragment.APStep3Fragment;
import com.solvimex.bedding.smartbedwifi.fragment.APStep4Fragment;
import com.solvimex.bedding.smartbedwifi.fragment.APStepBaseFragment;
import com.solvimex.bedding.smartbedwifi.model.OREApManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.util.socket.OREWifiInfo;
import com.solvimex.bedding.smartbedwifi.view.WaveView;
import com.tencent.bugly.crashreport.BuglyLog;

import org.json.JSONObject;

import java.util.List;

public class SetupDeviceActivity extends BaseActivity implements APStepBaseFragment.OnFragmentInteractionListener {

    /**
     * Tag passed to every BuglyLog call in this class.
     */
    private static final String TAG = "SetupDeviceActivity";
    int time = 0;
    /**
     * Only STEP1 to STEP3 map to the fragments step1 to step3; STEP4 means step 4 is shown, STEP5
     * config was handed to the AP manager, STEP6 failed and STEP7 bound.
     */
    protected static final int SETUP_STATUS_STEP1 = 0;
    protected static final int SETUP_STATUS_STEP2 = 1;
    protected static final int SETUP_STATUS_STEP3 = 2;
    protected static final int SETUP_STATUS_STEP4 = 3;
    protected static final int SETUP_STATUS_STEP5 = 4;
    protected static final int SETUP_STATUS_STEP6 = 5;
    protected static final int SETUP_STATUS_STEP7 = 6;
    /**
     * Starts at STEP1 and is moved by next, back, startConfig, the "repair" action and the config
     * and bind callbacks.
     */
    int status = SETUP_STATUS_STEP1;
    OREApManager apManager;
    /**
     * Reused by next and back, which begin and commit it around their switch; replaceFragment
     * commits its own transaction instead.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    Fragment mCurrentFragment;
    OREDeviceModel deviceModel;
    FrameLayout container;
    ImageButton backBtn;

    /**
     * Created with the activity and added once in onCreate, so later steps only show or hide these
     * same instances.
     */
    APStep1Fragment step1 = new APStep1Fragment();
    APStep2Fragment step2 = new APStep2Fragment();
    APStep3Fragment step3 = new APStep3Fragment();
    APStep4Fragment step4 = new APStep4Fragment();
    /**
     * ssid, bssid and pwd come from the "config" action; deviceID is set by the AP manager on a
     * successful config.
     */
    String ssid;
    String bssid;
    String pwd;
    String deviceID;

    final static int bindLimit = 8;
    int bindCount = 0;
    /**
     * True while a bind request is in flight, so a timer tick never starts a second request on top
     * of it.
     */
    boolean isBinding = false;


    /**
     * Ticks every 3000 ms for 45000 ms, so after the first bind it gives roughly 15 more chances,
     * each used only if the previous request has already answered.
     */
    CountDownTimer mTimer = new CountDownTimer(45000,3000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if(!isBinding){
                bindDevice();
            }
        }

        @Override
        public void onFinish() {
            // onResponse cancels the timer on success, so reaching here normally means no bind
            // answered in time.
            if(status == SETUP_STATUS_STEP7){
                //绑定成功
            }else {
                //超时 显示绑定错误
                bindFailed();
            }
        }
    };

    protected WaveView wave;
    protected ValueAnimator animator;

    /**
     * Adds all four fragments in one transaction with step2 to step4 hidden, leaving step1 as the
     * only visible screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_device);
        wave = (WaveView) findViewById(R.id.setup_device_wave);
        // The AP manager is a shared instance built from the application context, not this
        // activity.
        apManager = OREApManager.getInstance(getApplicationContext());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.setup_device_step_container, step1);
        fragmentTransaction.add(R.id.setup_device_step_container, step2).hide(step2);
        fragmentTransaction.add(R.id.setup_device_step_container, step3).hide(step3);
        fragmentTransaction.add(R.id.setup_device_step_container, step4).hide(step4);
        fragmentTransaction.commit();
        backBtn = findViewById(R.id.setup_device_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSetup();
            }
        });
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At STEP3 the user left for Wi-Fi settings; config starts on return only if the current
        // network name contains "ore_". startConfig moves status past STEP3, so later resumes do
        // not start it again.
        if (status == SETUP_STATUS_STEP3) {
            String ssid = OREWifiInfo.getSsid(getApplicationContext());
            if (ssid.contains("ore_")) {
                startConfig();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the wave each time the window regains focus; startWave replaces any earlier
        // animator.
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
     * Pauses rather than cancels, then resets the wave offset to 0 so it is drawn at rest.
     */
    protected void stopWave() {
        if (animator != null) {
            animator.pause();
        }
        wave.setMoveX(0);
    }

    protected void startWave() {
        // The animator of an earlier focus gain ends here, so one animator drives the wave.
        if (animator != null) animator.cancel();
        // Sweeps the offset from 0 to the view width, taking 600 ms per pixel: a width of 1000
        // gives one sweep every 600000 ms. A width of 0 gives an empty range and zero duration.
        animator = ValueAnimator.ofFloat(0, wave.getWidth());
        animator.setDuration(600 * wave.getWidth());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the wave by the animated value and redraws the view.
                float v = (float) animation.getAnimatedValue();
                wave.setMoveX(v);
                wave.invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same stage-aware path as a fragment's "back" action.
        back();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Fragments report actions as a Uri whose authority names the action; any authority not
        // listed does nothing.
        switch (uri.getAuthority()) {
            case "next":
                next();
                break;
            case "back":
                back();
                break;
            case "setting":
                this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case "config":
                // Credentials arrive as query parameters on the "config" Uri.
                ssid = uri.getQueryParameter("ssid");
                pwd = uri.getQueryParameter("pwd");
                // Read while the phone is still on that network; at step 4 it is on the bed's hotspot.
                bssid = OREWifiInfo.getBssid(getApplicationContext());
                BuglyLog.i(TAG, "ssid:" + ssid);
                next();
                break;
            case "cancel":
                cancelSetup();
                break;
            case "rename":
                rename();
                break;
            case "repair":
                replaceFragment(fragmentManager, step1, R.id.setup_device_step_container);
                // Restarts the flow from the first screen.
                status = SETUP_STATUS_STEP1;
                break;
            case "exit":
                // deviceID is only set after a successful config; ids starting with "6" go to
                // peripheral configuration, others just close the screen.
                if(deviceID.substring(0, 1).equals("6")) {
                    peripheralConfig();
                } else {
                    finish();
                }
            break;
        }
    }

    private void startConfig() {
        // Step 4 is shown first; if no ssid was stored, the method returns with status STEP4 and
        // nothing is started.
        status = SETUP_STATUS_STEP4;
        replaceFragment(fragmentManager, step4, R.id.setup_device_step_container);
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        String serverAddr = mConfigManager.getServerAddr();
        // The callback is set again on every call, and each stage updates step 4's displayed
        // status.
        apManager.setCallback(new OREApManager.OREApManagerCallback() {
            @Override
            public void onStartConfig() {
                if (step4 != null) {
                    step4.changeStatus(APStep4Fragment.CONFIG_STATUS_CONNECTING);
                }
            }

            @Override
            public void onConnectSuccess() {
                if (step4 != null) {
                    step4.changeStatus(APStep4Fragment.CONFIG_STATUS_WAITRESPONS);
                }
            }

            @Override
            public void onFinishConfig(boolean isSuccess, String device) {
                if (isSuccess) {
                    BuglyLog.i(TAG, "开始绑定:" + device);
                    deviceID = device;
                    // On success the first bind is sent at once, then the timer keeps retrying
                    // until a bind answers.
                    step4.changeStatus(APStep4Fragment.CONFIG_STATUS_BINDING);
                    bindDevice();
                    //开始计时
                    mTimer.start();
                } else {
                    BuglyLog.i(TAG, "绑定失败" + device);
                    //显示绑定错误
                    step4.changeStatus(APStep4Fragment.CONFIG_STATUS_FAILED);
                    // STEP6 makes a later back press cancel the whole setup.
                    status = SETUP_STATUS_STEP6;
                }
            }
        });
        // Hands over the stored credentials with the server address from the config manager, then
        // marks config as in progress.
        apManager.startConfig(ssid, bssid, pwd, serverAddr, "2301");
        status = SETUP_STATUS_STEP5;
    }

    /**
     * Does nothing while deviceID is null. It also builds deviceModel from the id, which rename
     * and peripheralConfig later pass on.
     */
    private void bindDevice() {
        if (deviceID != null) {
            isBinding = true;
            deviceModel = new OREDeviceModel(deviceID);
            OREDeviceManager.getInstance().bindDevice(mConfigManager.getUser(), deviceID, new OREHttpCallback() {
                @Override
                public void onFailure(String code, String message) {
                    // Only the flag is cleared, so the next timer tick sends the request again.
                    isBinding = false;
                    //绑定失败
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Cancelling here stops further retries and keeps onFinish from reporting a
                    // failure.
                    isBinding = false;
                    mTimer.cancel();
                    step4.changeStatus(APStep4Fragment.CONFIG_STATUS_SUCCESS);
                    status = SETUP_STATUS_STEP7;
                }
            });
        }
    }

    private void bindFailed() {
        // Shared timeout result: same status and screen as a failed config.
        step4.changeStatus(APStep4Fragment.CONFIG_STATUS_FAILED);
        status = SETUP_STATUS_STEP6;
    }

    private void next() {
        // Only STEP1 and STEP2 move forward here; later stages advance through onResume and the AP
        // manager callbacks, so "next" does nothing there.
        BuglyLog.i(TAG, "下一步 " + status);
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (status) {
            case SETUP_STATUS_STEP1:
                replaceFragment(fragmentManager, step2, R.id.setup_device_step_container);
                status = SETUP_STATUS_STEP2;
                break;
            case SETUP_STATUS_STEP2:
                replaceFragment(fragmentManager, step3, R.id.setup_device_step_container);
                status = SETUP_STATUS_STEP3;
                break;
            case SETUP_STATUS_STEP3:
                break;

            case SETUP_STATUS_STEP4:
                break;
            case SETUP_STATUS_STEP5:
                break;
        }
        fragmentTransaction.commit();
    }

    private void back() {
        // STEP2 and STEP3 go back one screen, STEP1 closes the activity, and STEP4 to STEP7 cancel
        // the whole setup.
        BuglyLog.i(TAG, "上一步 " + status);
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (status) {
            case SETUP_STATUS_STEP1:
                finish();
                break;
            case SETUP_STATUS_STEP2:
                replaceFragment(fragmentManager, step1, R.id.setup_device_step_container);
                status = SETUP_STATUS_STEP1;
                break;
            case SETUP_STATUS_STEP3:
                replaceFragment(fragmentManager, step2, R.id.setup_device_step_container);
                status = SETUP_STATUS_STEP2;
                break;

            case SETUP_STATUS_STEP4:
                cancelSetup();
                break;
            case SETUP_STATUS_STEP5:
                cancelSetup();
                break;
            case SETUP_STATUS_STEP6:
                cancelSetup();
                break;
            case SETUP_STATUS_STEP7:
                cancelSetup();
                break;
        }
        fragmentTransaction.commit();
    }

    private void rename() {
        // Passes deviceModel, which exists only after bindDevice ran, then opens the rename screen
        // with a slide-up animation and closes this one.
        Intent intent = new Intent(SetupDeviceActivity.this, RenameActivity.class);
        intent.putExtra("device", deviceModel);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        finish();
    }

    private void peripheralConfig() {
        // Same hand-off as rename, without the custom animation, for devices whose id starts with
        // "6".
        Intent intent = new Intent(SetupDeviceActivity.this, peripheralConfigActivity.class);
        intent.putExtra("device", deviceModel);
        startActivity(intent);
        finish();
    }

    private void cancelSetup() {
        // Stops the AP manager and the timer before finishing, so no later tick sends another bind
        // after the screen closes.
        apManager.cancel();
        //取消计时
        mTimer.cancel();
        finish();
    }

    public void replaceFragment(FragmentManager manager, Fragment fragment, int frameId) {
        // Hides every fragment the manager holds, then shows the target, adding it first if
        // needed; going from step2 to step3 hides all four and shows only step3.
        FragmentTransaction transaction = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment added : fragments) {
            transaction.hide(added);
        }

        if (!fragment.isAdded()) {
            transaction.add(frameId, fragment).commit();
        } else {
            transaction.show(fragment).commit();
        }
    }
}
