/*
 * Shows the bed's massage state and sends massage commands over whichever link ConfigManager
 * reports, Bluetooth or Wi-Fi. initView binds each control, gives it a string tag and routes its
 * touches to onTouch. A press becomes a URI built from massageBaseUri plus that tag, and a release
 * becomes a stop URI; both go to onButtonPressed. refreshStatus reads the selected device model
 * from the matching manager and pushes its massage state into the UI through setUIMassageEnable
 * and the three selection setters. isInit keeps refreshStatus away from the view fields until
 * onCreateView has bound them.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.tencent.bugly.crashreport.BuglyLog;

/**
 * 按摩界面
 */
public class MassageFragment extends ControlBaseFragment implements View.OnTouchListener {

    /**
     * Log tag for the BuglyLog lines written by refreshStatus.
     */
    private final static String TAG = "MassageFragment";

    // 档位增加、减小
    Button intensityIncreaseBtn;
    Button intensityDecreaseBtn;

    // 模式增加、减小
    Button modeIncreaseBtn;
    Button modeDecreaseBtn;

    // 10分钟定时、20分钟定时、30分钟定时
    Button timer10minBtn;
    Button timer20minBtn;
    Button timer30minBtn;

    // 档位1、2、3
    Button intensity1Btn;
    Button intensity2Btn;
    Button intensity3Btn;

    // 模式1、2、3
    Button mode1Btn;
    Button mode2Btn;
    Button mode3Btn;

    // 子布局
    ViewGroup timerLayout;
    ViewGroup intensityLayout;
    ViewGroup typeLayout;

    // 开关按钮
    ImageButton massageSwitchBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because a fragment returns its view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_massage, container, false);
        // initView must finish before isInit turns true, since refreshStatus reads isInit as the
        // sign that every view field is bound.
        this.initView(view);
        if (!this.isInit)
            this.isInit = true;
        return view;
    }

    @Override
    public void refreshStatus() {
        // Before onCreateView all view fields are null, so an early refresh returns without
        // touching the UI.
        if (!this.isInit)
            return;
        //判断是wifi还是蓝牙
        if (this.isBle())
        {
            OREBleModel selectedDevice = OREBleDeviceManager.getInstance().getSelectedDevice();
            // With no selected device the controls are disabled and every selection is cleared.
            if (selectedDevice == null) {
                this.setUIMassageEnable(false);
                return;
            }
            BuglyLog.i(TAG, "蓝牙按摩界面刷新");
            // The intensity shown is the head intensity of the device model.
            if (selectedDevice.isMassageOn() == true){
                // setUIMassageEnable(true) ends by resetting all three selections to 0, so the
                // setters must run after it. Reversing the order would wipe out the device's
                // values.
                this.setUIMassageEnable(true);
                this.setUIMassageIntensity(selectedDevice.getHeadIntensity());
                this.setUIMassageTime(selectedDevice.getMassageTime());
                this.setUIMassageType(selectedDevice.getMassageWave());
            }
            else{
                // Massage off: the controls are dimmed, disabled and cleared.
                this.setUIMassageEnable(false);
            }
        }else {
            // The Wi-Fi path reads OREDeviceManager in place of the Bluetooth manager.
            OREDeviceModel selectedDevice = OREDeviceManager.getInstance().getSelectedDevice();
            if (selectedDevice == null) {
                this.setUIMassageEnable(false);
                return;
            }
            BuglyLog.i(TAG, "Wi-Fi按摩界面刷新");
            if (selectedDevice.isMassageOn() == true){
                this.setUIMassageEnable(true);
                this.setUIMassageIntensity(selectedDevice.getHeadIntensity());
                this.setUIMassageTime(selectedDevice.getMassageTime());
                this.setUIMassageType(selectedDevice.getMassageWave());
            }
            else{
                this.setUIMassageEnable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each tag becomes the final segment of the URI that onTouch sends, so renaming a tag changes
     * the command. If an id is missing from the layout, findViewById returns null and the
     * following setTag throws.
     */
    private void initView(View view) {
        this.intensityIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_intensityplus);
        this.intensityIncreaseBtn.setTag("intensityincrease");
        this.intensityIncreaseBtn.setOnTouchListener(this);

        this.intensityDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_intensitysubtract);
        this.intensityDecreaseBtn.setTag("intensitydecrease");
        this.intensityDecreaseBtn.setOnTouchListener(this);

        this.modeIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_typeplus);
        this.modeIncreaseBtn.setTag("waveincrease");
        this.modeIncreaseBtn.setOnTouchListener(this);

        this.modeDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_typesubtract);
        this.modeDecreaseBtn.setTag("wavedecrease");
        this.modeDecreaseBtn.setOnTouchListener(this);

        this.timer10minBtn = (Button) view.findViewById(R.id.massage_btn_time10);
        this.timer10minBtn.setTag("time10");
        this.timer10minBtn.setOnTouchListener(this);

        this.timer20minBtn = (Button) view.findViewById(R.id.massage_btn_time20);
        this.timer20minBtn.setTag("time20");
        this.timer20minBtn.setOnTouchListener(this);

        this.timer30minBtn = (Button) view.findViewById(R.id.massage_btn_time30);
        this.timer30minBtn.setTag("time30");
        this.timer30minBtn.setOnTouchListener(this);

        this.intensity1Btn = (Button) view.findViewById(R.id.massage_btn_intensity1);
        this.intensity1Btn.setTag("intensity1");
        this.intensity1Btn.setOnTouchListener(this);

        this.intensity2Btn = (Button) view.findViewById(R.id.massage_btn_intensity2);
        this.intensity2Btn.setTag("intensity2");
        this.intensity2Btn.setOnTouchListener(this);

        this.intensity3Btn = (Button) view.findViewById(R.id.massage_btn_intensity3);
        this.intensity3Btn.setTag("intensity3");
        this.intensity3Btn.setOnTouchListener(this);

        this.mode1Btn = (Button) view.findViewById(R.id.massage_btn_type1);
        this.mode1Btn.setTag("wave1");
        this.mode1Btn.setOnTouchListener(this);

        this.mode2Btn = (Button) view.findViewById(R.id.massage_btn_type2);
        this.mode2Btn.setTag("wave2");
        this.mode2Btn.setOnTouchListener(this);

        this.mode3Btn = (Button) view.findViewById(R.id.massage_btn_type3);
        this.mode3Btn.setTag("wave3");
        this.mode3Btn.setOnTouchListener(this);

        this.timerLayout = (ViewGroup) view.findViewById(R.id.massage_layout_time);
        this.intensityLayout = (ViewGroup) view.findViewById(R.id.massage_layout_intensity);
        this.typeLayout = (ViewGroup) view.findViewById(R.id.massage_layout_type);

        // setUIMassageEnable never disables the switch. It stays usable while every other control
        // is off, so massage can still be started.
        this.massageSwitchBtn = (ImageButton) view.findViewById(R.id.massage_btn_switch);
        this.massageSwitchBtn.setTag("switch");
        this.massageSwitchBtn.setOnTouchListener(this);
    }

    /**
     * Selects exactly one timer button for 10, 20 or 30. Any other value, including 0 (no timer),
     * clears all three. For example, 20 selects only timer20minBtn.
     */
    private void setUIMassageTime(int time)
    {
        switch (time)
        {
            case 10:
                this.timer30minBtn.setSelected(false);
                this.timer20minBtn.setSelected(false);
                this.timer10minBtn.setSelected(true);
                break;
            case 20:
                this.timer30minBtn.setSelected(false);
                this.timer20minBtn.setSelected(true);
                this.timer10minBtn.setSelected(false);
                break;
            case 30:
                this.timer30minBtn.setSelected(true);
                this.timer20minBtn.setSelected(false);
                this.timer10minBtn.setSelected(false);
                break;
            case 0: // 不定时
            default:
                this.timer30minBtn.setSelected(false);
                this.timer20minBtn.setSelected(false);
                this.timer10minBtn.setSelected(false);
                break;
        }
    }

    /**
     * Intensity shows like a level bar: a value of n selects buttons 1 through n. For example, 2
     * selects intensity1Btn and intensity2Btn, and 3 selects all three. A value of 0 or anything
     * out of range, such as 4 or -1, clears them all.
     */
    private void setUIMassageIntensity(int intensity)
    {
        switch (intensity)
        {
            case 1:
                this.intensity1Btn.setSelected(true);
                this.intensity2Btn.setSelected(false);
                this.intensity3Btn.setSelected(false);
                break;
            case 2:
                this.intensity1Btn.setSelected(true);
                this.intensity2Btn.setSelected(true);
                this.intensity3Btn.setSelected(false);
                break;
            case 3:
                this.intensity1Btn.setSelected(true);
                this.intensity2Btn.setSelected(true);
                this.intensity3Btn.setSelected(true);
                break;
            case 0:
            default:
                this.intensity1Btn.setSelected(false);
                this.intensity2Btn.setSelected(false);
                this.intensity3Btn.setSelected(false);
                break;
        }
    }

    /**
     * Unlike intensity, the mode selection is exclusive. Values 1 to 3 select only the matching
     * button, and any other value clears all three.
     */
    private void setUIMassageType(int type)
    {
        switch (type)
        {
            case 1:
                this.mode1Btn.setSelected(true);
                this.mode2Btn.setSelected(false);
                this.mode3Btn.setSelected(false);
                break;
            case 2:
                this.mode1Btn.setSelected(false);
                this.mode2Btn.setSelected(true);
                this.mode3Btn.setSelected(false);
                break;
            case 3:
                this.mode1Btn.setSelected(false);
                this.mode2Btn.setSelected(false);
                this.mode3Btn.setSelected(true);
                break;
            case 0:
            default:
                this.mode1Btn.setSelected(false);
                this.mode2Btn.setSelected(false);
                this.mode3Btn.setSelected(false);
                break;
        }
    }

    /**
     * Toggles both the enabled state and the alpha (0.5 dimmed, 1.0 full) of the three layouts and
     * the four step buttons. The nine preset buttons are only enabled or disabled. Both branches
     * end by clearing every selection, so callers must set the real values afterwards.
     */
    private void setUIMassageEnable(boolean isEnable)
    {
        if (!isEnable)
        {
            this.timerLayout.setEnabled(false);
            this.timerLayout.setAlpha(0.5f);
            this.intensityLayout.setEnabled(false);
            this.intensityLayout.setAlpha(0.5f);
            this.typeLayout.setEnabled(false);
            this.typeLayout.setAlpha(0.5f);

            this.intensityIncreaseBtn.setEnabled(false);
            this.intensityIncreaseBtn.setAlpha(0.5f);
            this.intensityDecreaseBtn.setEnabled(false);
            this.intensityDecreaseBtn.setAlpha(0.5f);
            this.modeDecreaseBtn.setEnabled(false);
            this.modeDecreaseBtn.setAlpha(0.5f);
            this.modeIncreaseBtn.setEnabled(false);
            this.modeIncreaseBtn.setAlpha(0.5f);

            // Android calls an OnTouchListener only for enabled views, so once these buttons are
            // disabled, onTouch sends nothing for them while massage is off.
            this.timer10minBtn.setEnabled(false);
            this.timer20minBtn.setEnabled(false);
            this.timer30minBtn.setEnabled(false);

            this.intensity1Btn.setEnabled(false);
            this.intensity2Btn.setEnabled(false);
            this.intensity3Btn.setEnabled(false);

            this.mode1Btn.setEnabled(false);
            this.mode2Btn.setEnabled(false);
            this.mode3Btn.setEnabled(false);

            this.setUIMassageIntensity(0);
            this.setUIMassageTime(0);
            this.setUIMassageType(0);
        }
        else
        {
            this.timerLayout.setEnabled(true);
            this.timerLayout.setAlpha(1.0f);
            this.intensityLayout.setEnabled(true);
            this.intensityLayout.setAlpha(1.0f);
            this.typeLayout.setEnabled(true);
            this.typeLayout.setAlpha(1.0f);

            this.intensityIncreaseBtn.setEnabled(true);
            this.intensityIncreaseBtn.setAlpha(1.0f);
            this.intensityDecreaseBtn.setEnabled(true);
            this.intensityDecreaseBtn.setAlpha(1.0f);
            this.modeDecreaseBtn.setEnabled(true);
            this.modeDecreaseBtn.setAlpha(1.0f);
            this.modeIncreaseBtn.setEnabled(true);
            this.modeIncreaseBtn.setAlpha(1.0f);

            this.timer10minBtn.setEnabled(true);
            this.timer20minBtn.setEnabled(true);
            this.timer30minBtn.setEnabled(true);

            this.intensity1Btn.setEnabled(true);
            this.intensity2Btn.setEnabled(true);
            this.intensity3Btn.setEnabled(true);

            this.mode1Btn.setEnabled(true);
            this.mode2Btn.setEnabled(true);
            this.mode3Btn.setEnabled(true);

            // The selections are cleared even when enabling. refreshStatus sets the device's real
            // values immediately after this call.
            this.setUIMassageTime(0);
            this.setUIMassageType(0);
            this.setUIMassageIntensity(0);
        }
    }

    /**
     * On ACTION_DOWN, the touched view's tag is appended to massageBaseUri; for example, the
     * intensity 2 button appends "intensity2". ACTION_UP or ACTION_CANCEL on any of these
     * controls, the switch included, sends a stop. Move events send nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
            this.onButtonPressed(Uri.parse(this.massageBaseUri + view.getTag()));
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_CANCEL) ||
                (motionEvent.getAction() == MotionEvent.ACTION_UP)) {
            // The stop always goes under motorBaseUri, whichever massage control was released.
            this.onButtonPressed(Uri.parse(this.motorBaseUri + "stop"));
        }
        // Returning false means the listener does not consume the event. The button's own touch
        // handling still runs, keeping its pressed state and letting the later UP or CANCEL reach
        // this listener.
        return false;
    }

    /**
     * True only for the Bluetooth connection type. refreshStatus treats every other value as
     * Wi-Fi.
     */
    private boolean isBle() {
        return ConfigManager.getInstance().connecionType == ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_BLUETOOTH;
    }
}
