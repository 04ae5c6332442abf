/*
 * Runs a bed's massage control screen. It inflates a layout, wires every control to one touch
 * listener, and mirrors the selected device's massage state onto those controls. Each control
 * carries a string tag. Pressing a control sends a Uri made of a base prefix plus that tag through
 * the inherited onButtonPressed. Releasing it sends a stop, then a query half a second later;
 * bed-selection controls instead send a bed Uri on release. refreshStatus reads state from the
 * Bluetooth or the Wi-Fi device manager, depending on ConfigManager's connection type, and passes
 * it to the setUI helpers, which need initView to have filled the view fields first.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
 * One instance serves as the touch listener for every control it holds and tells them apart only
 * by the tag each was given in initView.
 */
public class MassageFiveFragment extends ControlBaseFragment implements View.OnTouchListener {
    private static final String TAG = "MassageFiveFragment";
    /**
     * Plus and minus stepper buttons. Their presses are sent with their tags, and
     * setUIMassageEnable dims and disables them together with the massage.
     */
    Button headIntensityIncreaseBtn;
    Button headIntensityDecreaseBtn;
    Button footIntensityIncreaseBtn;
    Button footIntensityDecreaseBtn;
    Button modeIncreaseBtn;
    Button modeDecreaseBtn;
    Button timerIncreaseBtn;
    Button timerDecreaseBtn;
    /**
     * Timer preset buttons. setUIMassageTime selects at most one of them.
     */
    Button timer10minBtn;
    Button timer20minBtn;
    Button timer30minBtn;
    /**
     * Bed-selection controls. All their tags begin with "bed", which is how onTouch routes their
     * release to bedBaseUrl instead of sending a stop. setUIMassageEnable never disables them, so
     * they stay usable while the massage is off.
     */
    Button bedSelectionIncreaseBtn;
    Button bedSelectionDecreaseBtn;
    Button bedSelectionABtn;
    Button bedSelectionABBtn;
    Button bedSelectionBBtn;
    /**
     * Head and foot intensity indicators drawn as a filled bar: level n selects buttons 1 through
     * n.
     */
    Button headIntensity1Btn;
    Button headIntensity2Btn;
    Button headIntensity3Btn;
    Button footIntensity1Btn;
    Button footIntensity2Btn;
    Button footIntensity3Btn;
    /**
     * Mode indicators, of which at most one is selected at a time.
     */
    Button mode1Btn;
    Button mode2Btn;
    Button mode3Btn;
    /**
     * Section containers. They get no listener and are only enabled or disabled and dimmed.
     */
    ViewGroup timerLayout;
    ViewGroup headIntensityLayout;
    ViewGroup footIntensityLayout;
    ViewGroup typeLayout;
    ViewGroup bedSelectionLayout;
    /**
     * On/off control with tag "switch". It is left enabled by setUIMassageEnable so the massage
     * can always be turned back on.
     */
    ImageButton massageSwitchBtn;

    public MassageFiveFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates without attaching to the container and runs initView before returning, so the
     * fields are set before any refresh or touch can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_five_massage, container, false);
        initView(view);
        return view;
    }

    /**
     * Sets the inherited isInit flag on first attach. refreshStatus does nothing until this flag
     * is set, and nothing here clears it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!isInit) {
            isInit = true;
        }
    }

    /**
     * Rebuilds the control state from the currently selected device model. If no device is
     * selected, the controls are shown as switched off.
     */
    @Override
    public void refreshStatus() {
        if (!isInit) {
            return;
        }
        if (isBle()) {
            OREBleModel bleModel = OREBleDeviceManager.getInstance().getSelectedDevice();
            if (bleModel != null) {
                // Writes a fixed message to the crash-report log on each Bluetooth refresh that
                // finds a device.
                BuglyLog.i(TAG, "\u84dd\u7259\u6309\u6469\u754c\u9762\u5237\u65b0");
                // Maps the stored bed selection to the three bed buttons: 0 selects AB, 1 selects
                // A, 2 selects B. Any other value leaves the buttons as they were. Only the
                // Bluetooth path updates these buttons.
                switch (ConfigManager.getInstance().getBedSelection()) {
                    case 0:
                        bedSelectionABtn.setSelected(false);
                        bedSelectionBBtn.setSelected(false);
                        bedSelectionABBtn.setSelected(true);
                        break;
                    case 1:
                        bedSelectionABtn.setSelected(true);
                        bedSelectionABBtn.setSelected(false);
                        bedSelectionBBtn.setSelected(false);
                        break;
                    case 2:
                        bedSelectionABBtn.setSelected(false);
                        bedSelectionABtn.setSelected(false);
                        bedSelectionBBtn.setSelected(true);
                        break;
                    default:
                        break;
                }
                // Enabling must come before the value setters because setUIMassageEnable(true)
                // resets every selection to 0. For example, with head intensity 2, the enable call
                // clears the bar, and the next line then selects buttons 1 and 2. Swapping the
                // order would leave every indicator blank.
                if (bleModel.isMassageOn()) {
                    setUIMassageEnable(true);
                    setUIMassageHeadIntensity(bleModel.getHeadIntensity());
                    setUIMassageFootIntensity(bleModel.getFootIntensity());
                    setUIMassageTime(bleModel.getMassageTime());
                    setUIMassageType(bleModel.getMassageWave());
                } else {
                    setUIMassageEnable(false);
                }
            } else {
                setUIMassageEnable(false);
            }
        } else {
            // Any connection type other than Bluetooth takes this path. It mirrors the same
            // massage fields from the Wi-Fi model but leaves the bed buttons untouched.
            OREDeviceModel oreDeviceModel = OREDeviceManager.getInstance().getSelectedDevice();
            if (oreDeviceModel != null) {
                // Writes a fixed message to the crash-report log on each Wi-Fi refresh that finds
                // a device.
                BuglyLog.i(TAG, "Wi-Fi\u6309\u6469\u754c\u9762\u5237\u65b0");
                if (oreDeviceModel.isMassageOn()) {
                    setUIMassageEnable(true);
                    setUIMassageHeadIntensity(oreDeviceModel.getHeadIntensity());
                    setUIMassageFootIntensity(oreDeviceModel.getFootIntensity());
                    setUIMassageTime(oreDeviceModel.getMassageTime());
                    setUIMassageType(oreDeviceModel.getMassageWave());
                } else {
                    setUIMassageEnable(false);
                }
            } else {
                setUIMassageEnable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up each control by id, gives it a tag and registers this fragment as its touch
     * listener. The tag becomes the command suffix in onTouch, so renaming a tag changes the Uri
     * that is sent. Each cast throws ClassCastException if the layout holds a different widget
     * type for that id.
     */
    private void initView(View view) {
        //regist plus button
        headIntensityIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_intensityplus);
        headIntensityIncreaseBtn.setTag("headintensityincrease");
        headIntensityIncreaseBtn.setOnTouchListener(this);
        //regist subtract button
        headIntensityDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_intensitysubtract);
        headIntensityDecreaseBtn.setTag("headintensitydecrease");
        headIntensityDecreaseBtn.setOnTouchListener(this);
        //regist plus button
        footIntensityIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_foot_plus);
        footIntensityIncreaseBtn.setTag("footintensityincrease");
        footIntensityIncreaseBtn.setOnTouchListener(this);
        //regist subtract button
        footIntensityDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_foot_subtract);
        footIntensityDecreaseBtn.setTag("footintensitydecrease");
        footIntensityDecreaseBtn.setOnTouchListener(this);

        //regist plus button
        modeIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_typeplus);
        modeIncreaseBtn.setTag("waveincrease");
        modeIncreaseBtn.setOnTouchListener(this);
        //regist subtract button
        modeDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_typesubtract);
        modeDecreaseBtn.setTag("wavedecrease");
        modeDecreaseBtn.setOnTouchListener(this);

        //regist plus button
        timerIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_time_plus);
        timerIncreaseBtn.setTag("timeincrease");
        timerIncreaseBtn.setOnTouchListener(this);
        //regist subtract button
        timerDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_time_subtract);
        timerDecreaseBtn.setTag("timedecrease");
        timerDecreaseBtn.setOnTouchListener(this);
        //regist timer button
        timer10minBtn = (Button) view.findViewById(R.id.massage_btn_time10);
        timer10minBtn.setTag("time10");
        timer10minBtn.setOnTouchListener(this);
        //regist timer button
        timer20minBtn = (Button) view.findViewById(R.id.massage_btn_time20);
        timer20minBtn.setTag("time20");
        timer20minBtn.setOnTouchListener(this);
        //regist timer button
        timer30minBtn = (Button) view.findViewById(R.id.massage_btn_time30);
        timer30minBtn.setTag("time30");
        timer30minBtn.setOnTouchListener(this);

        //regist plus button
        bedSelectionIncreaseBtn = (Button) view.findViewById(R.id.massage_btn_bed_plus);
        bedSelectionIncreaseBtn.setTag("bedincrease");
        bedSelectionIncreaseBtn.setOnTouchListener(this);
        //regist subtract button
        bedSelectionDecreaseBtn = (Button) view.findViewById(R.id.massage_btn_bed_subtract);
        bedSelectionDecreaseBtn.setTag("beddecrease");
        bedSelectionDecreaseBtn.setOnTouchListener(this);
        //regist a btn
        bedSelectionABtn = (Button) view.findViewById(R.id.massage_btn_bed_a);
        bedSelectionABtn.setTag("beda");
        bedSelectionABtn.setOnTouchListener(this);
        //regist ab btn
        bedSelectionABBtn = (Button) view.findViewById(R.id.massage_btn_bed_ab);
        bedSelectionABBtn.setTag("bedab");
        bedSelectionABBtn.setOnTouchListener(this);
        //regist b btn
        bedSelectionBBtn = (Button) view.findViewById(R.id.massage_btn_bed_b);
        bedSelectionBBtn.setTag("bedb");
        bedSelectionBBtn.setOnTouchListener(this);
        //regist headIntensity1 button
        headIntensity1Btn = (Button) view.findViewById(R.id.massage_btn_intensity1);
        headIntensity1Btn.setTag("headintensity1");
        headIntensity1Btn.setOnTouchListener(this);
        //regist headIntensity2 button
        headIntensity2Btn = (Button) view.findViewById(R.id.massage_btn_intensity2);
        headIntensity2Btn.setTag("headintensity2");
        headIntensity2Btn.setOnTouchListener(this);
        //regist headIntensity3 button
        headIntensity3Btn = (Button) view.findViewById(R.id.massage_btn_intensity3);
        headIntensity3Btn.setTag("headintensity3");
        headIntensity3Btn.setOnTouchListener(this);
        //regist footIntensity1Btn button
        footIntensity1Btn = (Button) view.findViewById(R.id.massage_btn_foot_intensity1);
        footIntensity1Btn.setTag("footintensity1");
        footIntensity1Btn.setOnTouchListener(this);
        //regist footIntensity2Btn button
        footIntensity2Btn = (Button) view.findViewById(R.id.massage_btn_foot_intensity2);
        footIntensity2Btn.setTag("footintensity2");
        footIntensity2Btn.setOnTouchListener(this);
        //regist footIntensity3Btn button
        footIntensity3Btn = (Button) view.findViewById(R.id.massage_btn_foot_intensity3);
        footIntensity3Btn.setTag("footintensity3");
        footIntensity3Btn.setOnTouchListener(this);
        //regist mode1 button
        mode1Btn = (Button) view.findViewById(R.id.massage_btn_type1);
        mode1Btn.setTag("wave1");
        mode1Btn.setOnTouchListener(this);
        //regist mode2 button
        mode2Btn = (Button) view.findViewById(R.id.massage_btn_type2);
        mode2Btn.setTag("wave2");
        mode2Btn.setOnTouchListener(this);
        //regist mode3 button
        mode3Btn = (Button) view.findViewById(R.id.massage_btn_type3);
        mode3Btn.setTag("wave3");
        mode3Btn.setOnTouchListener(this);

        // The containers are looked up only so setUIMassageEnable can dim and disable them.
        timerLayout = (ViewGroup) view.findViewById(R.id.massage_layout_time);
        headIntensityLayout = (ViewGroup) view.findViewById(R.id.massage_layout_intensity);
        footIntensityLayout = (ViewGroup) view.findViewById(R.id.massage_layout_foot_intensity);
        typeLayout = (ViewGroup) view.findViewById(R.id.massage_layout_type);

        // The switch tag lacks the "bed" prefix, so releasing it sends a stop and then a delayed
        // query like the other non-bed controls.
        massageSwitchBtn = (ImageButton)view.findViewById(R.id.massage_btn_switch);
        massageSwitchBtn.setTag("switch");
        massageSwitchBtn.setOnTouchListener(this);
    }

    /**
     * Only 10, 20 and 30 select a preset, each selecting exactly one button. Zero and any other
     * value, such as 15, clear all three.
     */
    private void setUIMassageTime(int time) {
        switch (time) {
            case 0:
                timer30minBtn.setSelected(false);
                timer20minBtn.setSelected(false);
                timer10minBtn.setSelected(false);
                break;
            case 10:
                timer30minBtn.setSelected(false);
                timer20minBtn.setSelected(false);
                timer10minBtn.setSelected(true);
                break;
            case 20:
                timer30minBtn.setSelected(false);
                timer20minBtn.setSelected(true);
                timer10minBtn.setSelected(false);
                break;
            case 30:
                timer30minBtn.setSelected(true);
                timer20minBtn.setSelected(false);
                timer10minBtn.setSelected(false);
                break;
            default:
                timer30minBtn.setSelected(false);
                timer20minBtn.setSelected(false);
                timer10minBtn.setSelected(false);
                break;
        }
    }

    /**
     * Fills the head bar cumulatively. For example, 1 selects button 1 and 3 selects all three.
     * Zero and any value outside 1 to 3, such as 4 or -1, clear the bar.
     */
    private void setUIMassageHeadIntensity(int intensity) {
        switch (intensity) {
            case 0:
                headIntensity1Btn.setSelected(false);
                headIntensity2Btn.setSelected(false);
                headIntensity3Btn.setSelected(false);
                break;
            case 1:
                headIntensity1Btn.setSelected(true);
                headIntensity2Btn.setSelected(false);
                headIntensity3Btn.setSelected(false);
                break;
            case 2:
                headIntensity1Btn.setSelected(true);
                headIntensity2Btn.setSelected(true);
                headIntensity3Btn.setSelected(false);
                break;
            case 3:
                headIntensity1Btn.setSelected(true);
                headIntensity2Btn.setSelected(true);
                headIntensity3Btn.setSelected(true);
                break;
            default:
                headIntensity1Btn.setSelected(false);
                headIntensity2Btn.setSelected(false);
                headIntensity3Btn.setSelected(false);
                break;
        }
    }

    /**
     * Uses the same cumulative rule as the head bar. For example, 2 selects foot buttons 1 and 2
     * but not 3, and out-of-range values clear all three.
     */
    private void setUIMassageFootIntensity(int intensity) {
        switch (intensity) {
            case 0:
                footIntensity1Btn.setSelected(false);
                footIntensity2Btn.setSelected(false);
                footIntensity3Btn.setSelected(false);
                break;
            case 1:
                footIntensity1Btn.setSelected(true);
                footIntensity2Btn.setSelected(false);
                footIntensity3Btn.setSelected(false);
                break;
            case 2:
                footIntensity1Btn.setSelected(true);
                footIntensity2Btn.setSelected(true);
                footIntensity3Btn.setSelected(false);
                break;
            case 3:
                footIntensity1Btn.setSelected(true);
                footIntensity2Btn.setSelected(true);
                footIntensity3Btn.setSelected(true);
                break;
            default:
                footIntensity1Btn.setSelected(false);
                footIntensity2Btn.setSelected(false);
                footIntensity3Btn.setSelected(false);
                break;
        }
    }

    /**
     * Unlike the intensity bars, this selects exactly one mode button for waves 1 to 3. For
     * example, 2 selects only mode2Btn. Zero and other values select none.
     */
    private void setUIMassageType(int type) {
        switch (type) {
            case 0:
                mode1Btn.setSelected(false);
                mode2Btn.setSelected(false);
                mode3Btn.setSelected(false);
                break;
            case 1:
                mode1Btn.setSelected(true);
                mode2Btn.setSelected(false);
                mode3Btn.setSelected(false);
                break;
            case 2:
                mode1Btn.setSelected(false);
                mode2Btn.setSelected(true);
                mode3Btn.setSelected(false);
                break;
            case 3:
                mode1Btn.setSelected(false);
                mode2Btn.setSelected(false);
                mode3Btn.setSelected(true);
                break;
            default:
                mode1Btn.setSelected(false);
                mode2Btn.setSelected(false);
                mode3Btn.setSelected(false);
                break;
        }
    }


    /**
     * Switches the massage controls between the usable state and the greyed-out state. Both
     * branches end by clearing every selection, so callers that need real values must set them
     * afterwards, as refreshStatus does.
     */
    private void setUIMassageEnable(boolean isEnable) {
        if (!isEnable) {
            // Disabling a container does not disable its children, so each button below is also
            // disabled separately.
            timerLayout.setEnabled(false);
            timerLayout.setAlpha(0.5f);
            headIntensityLayout.setEnabled(false);
            headIntensityLayout.setAlpha(0.5f);
            footIntensityLayout.setEnabled(false);
            footIntensityLayout.setAlpha(0.5f);
            typeLayout.setEnabled(false);
            typeLayout.setAlpha(0.5f);

            // A disabled view no longer passes touches to its touch listener, so these steppers
            // stop sending commands while the massage is off.
            headIntensityIncreaseBtn.setEnabled(false);
            headIntensityIncreaseBtn.setAlpha(0.5f);
            headIntensityDecreaseBtn.setEnabled(false);
            headIntensityDecreaseBtn.setAlpha(0.5f);
            footIntensityIncreaseBtn.setEnabled(false);
            footIntensityIncreaseBtn.setAlpha(0.5f);
            footIntensityDecreaseBtn.setEnabled(false);
            footIntensityDecreaseBtn.setAlpha(0.5f);
            modeDecreaseBtn.setEnabled(false);
            modeDecreaseBtn.setAlpha(0.5f);
            modeIncreaseBtn.setEnabled(false);
            modeIncreaseBtn.setAlpha(0.5f);
            timerDecreaseBtn.setEnabled(false);
            timerDecreaseBtn.setAlpha(0.5f);
            timerIncreaseBtn.setEnabled(false);
            timerIncreaseBtn.setAlpha(0.5f);

            // The preset and indicator buttons are disabled but keep full alpha. They are still
            // drawn dimmed because their containers' 0.5 alpha applies to their children.
            timer10minBtn.setEnabled(false);
            timer20minBtn.setEnabled(false);
            timer30minBtn.setEnabled(false);
            headIntensity1Btn.setEnabled(false);
            headIntensity2Btn.setEnabled(false);
            headIntensity3Btn.setEnabled(false);
            footIntensity1Btn.setEnabled(false);
            footIntensity2Btn.setEnabled(false);
            footIntensity3Btn.setEnabled(false);
            mode1Btn.setEnabled(false);
            mode2Btn.setEnabled(false);
            mode3Btn.setEnabled(false);
            // Clears all indicators so that a switched-off massage shows no level, mode or timer.
            setUIMassageHeadIntensity(0);
            setUIMassageFootIntensity(0);
            setUIMassageTime(0);
            setUIMassageType(0);
        } else {
            // Restores full opacity and enabled state on exactly the views the off branch changed.
            timerLayout.setEnabled(true);
            timerLayout.setAlpha(1f);
            headIntensityLayout.setEnabled(true);
            headIntensityLayout.setAlpha(1f);
            footIntensityLayout.setEnabled(true);
            footIntensityLayout.setAlpha(1f);
            typeLayout.setEnabled(true);
            typeLayout.setAlpha(1f);

            headIntensityIncreaseBtn.setEnabled(true);
            headIntensityIncreaseBtn.setAlpha(1f);
            headIntensityDecreaseBtn.setEnabled(true);
            headIntensityDecreaseBtn.setAlpha(1f);
            footIntensityIncreaseBtn.setEnabled(true);
            footIntensityIncreaseBtn.setAlpha(1f);
            footIntensityDecreaseBtn.setEnabled(true);
            footIntensityDecreaseBtn.setAlpha(1f);
            modeDecreaseBtn.setEnabled(true);
            modeDecreaseBtn.setAlpha(1f);
            modeIncreaseBtn.setEnabled(true);
            modeIncreaseBtn.setAlpha(1f);
            timerDecreaseBtn.setEnabled(true);
            timerDecreaseBtn.setAlpha(1f);
            timerIncreaseBtn.setEnabled(true);
            timerIncreaseBtn.setAlpha(1f);

            timer10minBtn.setEnabled(true);
            timer20minBtn.setEnabled(true);
            timer30minBtn.setEnabled(true);
            headIntensity1Btn.setEnabled(true);
            headIntensity2Btn.setEnabled(true);
            headIntensity3Btn.setEnabled(true);
            footIntensity1Btn.setEnabled(true);
            footIntensity2Btn.setEnabled(true);
            footIntensity3Btn.setEnabled(true);
            mode1Btn.setEnabled(true);
            mode2Btn.setEnabled(true);
            mode3Btn.setEnabled(true);

            // Resets the indicators even when enabling, so the screen never shows values left from
            // an earlier device or session until the caller supplies fresh ones.
            setUIMassageTime(0);
            setUIMassageType(0);
            setUIMassageHeadIntensity(0);
            setUIMassageFootIntensity(0);
        }
    }

    /**
     * Every press sends its command at once. Release handling depends on the tag prefix: bed
     * controls confirm the chosen bed, and all others stop and then re-read the device state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // On press, every control sends massageBaseUri plus its tag. For example, the head
            // plus button sends massageBaseUri followed by "headintensityincrease". Bed controls
            // also send this on press, before their release sends the bed Uri.
            onButtonPressed(Uri.parse(massageBaseUri + v.getTag()));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            // Calls toString on the tag, so this assumes every listened view was given a tag,
            // which initView does for each one.
            if(v.getTag().toString().startsWith("bed")) {
                // A cancelled touch is no tap, so it selects no bed.
                if (event.getAction() == MotionEvent.ACTION_UP) onButtonPressed(Uri.parse(bedBaseUrl + v.getTag()));
            }else {
                // Sent on both release and cancel, so a touch interrupted by scrolling or focus
                // loss still stops the motor.
                onButtonPressed(Uri.parse(motorBaseUri + "stop"));
                //then query
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onButtonPressed(Uri.parse(queryBaseUrl + ""));
                    }
                }, 500);
            }

        }
        // Returning false leaves the event unconsumed, so the Button's own touch handling still
        // runs. Because buttons are clickable, they accept the press, which keeps the later
        // release or cancel coming to this listener.
        return false;
    }

    /**
     * Only the Bluetooth connection type returns true. Every other value, including any unset one,
     * makes refreshStatus read the Wi-Fi device manager.
     */
    private boolean isBle() {
        return ConfigManager.getInstance().connecionType
                == ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_BLUETOOTH;
    }

}
