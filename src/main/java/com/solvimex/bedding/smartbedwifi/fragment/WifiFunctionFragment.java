/*
 * Hosts a swipeable set of bed control pages (position, massage and, for some devices, alarm) and
 * turns taps on those pages into commands on the shared OREDeviceManager singleton. Child pages
 * report taps as Uris to onFragmentInteraction, which picks a handler by the Uri scheme and an
 * action by its authority. Most handlers first check that the selected device is online and that
 * the manager is available; if it is not available they call activate() when the phone is on the
 * device's Wi-Fi, or otherwise either send the command anyway or show a toast. On every resume,
 * refreshDeviceConfig rebuilds the page list for the selected device's motor count and id prefix,
 * and setCallback installs connection, operation and status callbacks on the manager. An alarm
 * status change also schedules or cancels a local AlarmManager wake-up that starts AlarmService.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.AlarmRepeatActivity;
import com.solvimex.bedding.smartbedwifi.activity.AlarmSoundActivity;
import com.solvimex.bedding.smartbedwifi.activity.AlarmWakeUpActivity;
import com.solvimex.bedding.smartbedwifi.activity.DeviceInfoActivity;
import com.solvimex.bedding.smartbedwifi.activity.RegionalActivity;
import com.solvimex.bedding.smartbedwifi.activity.SetupDeviceActivity;
import com.solvimex.bedding.smartbedwifi.adapter.FunctionPagerAdapter;
import com.solvimex.bedding.smartbedwifi.model.BedControlInterface;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.DeviceConnectCallback;
import com.solvimex.bedding.smartbedwifi.model.DeviceOperateCallback;
import com.solvimex.bedding.smartbedwifi.model.DeviceStatusCallback;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.service.AlarmService;
import com.solvimex.bedding.smartbedwifi.util.socket.OREWifiInfo;
import com.solvimex.bedding.smartbedwifi.view.CustomerViewPager;
import com.rd.PageIndicatorView;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the page listener interface so that refreshDeviceConfig can register this fragment on
 * every page through setListener, which routes each page's taps to onFragmentInteraction.
 */
public class WifiFunctionFragment extends Fragment implements ControlBaseFragment.OnFragmentInteractionListener {

    /**
     * Log tag passed to BuglyLog for every log line written by this fragment.
     */
    private static final String TAG = "FunctionActivity";

    /**
     * All view fields are bound in initNav and initView, which run from onCreateView. They stay
     * null until then, and refreshDeviceConfig and the handlers call methods on them, so none of
     * those may run before the view exists.
     */
    protected View noNetworkView;
    protected View noDeviceView;
    protected ImageButton rightMenuBtn;
    protected PageIndicatorView pageIndicatorView;
    protected Button refreshBtn;
    protected ImageButton bindBtn;
    protected ImageView noDeviceArrowImg;
    protected TextView noDeviceTipText;
    protected TextView offlineText;
    protected ViewGroup offlineLayout;

    /**
     * The command handlers turn paging off whenever a command is sent. Only the motor "stop"
     * action turns it back on, so a tap on any other control leaves the user on the current page
     * until a stop arrives.
     */
    protected CustomerViewPager viewPager;

    protected PositionControlFragment controlFragment;
    /**
     * Index 0 is the position page, which is swapped by motor count. Index 1 is massage, and index
     * 2 is alarm. The alarm page is present only for device ids starting with "6". onPageSelected
     * and the status callback use indices 1 and 2 directly.
     */
    protected List<ControlBaseFragment> fragments;
    /**
     * The adapter is handed this same list. Every change to the list is followed by
     * setFragmentList and notifyDataSetChanged so that the pager picks up the new pages.
     */
    protected FunctionPagerAdapter adapter;

    /**
     * Shown just before each activate() call and dismissed by the connect callbacks or by
     * refreshDeviceList. It is not cancellable, so the user waits until one of those runs.
     */
    protected KProgressHUD kProgressHUD;
    /**
     * One Toast is reused for every message. Each caller sets its text and shows it again, so a
     * new message replaces the last one instead of queuing behind it.
     */
    protected Toast mToast;
    /**
     * The motor count last applied to page 0.
     */
    protected int motorNum = 2;
    /**
     * The bed whose link the last selection opened.
     */
    protected OREDeviceModel linkedDevice;

    /**
     * Set from onPageSelected to the title of the page now shown.
     */
    protected TextView titleTextView;

    OREBaseDeviceManager deviceManager = OREDeviceManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_function, container, false);
        // initNav must run first: initView hides rightMenuBtn, and initNav is what binds that
        // button.
        initNav(view);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Rebuilds the pages for the current selection, then installs this fragment's callbacks on
        // the shared manager. Both run on every resume, so a device chosen or bound on another
        // screen shows up on return.
        super.onResume();
        refreshDeviceConfig();
        setCallback();
    }

    private void initNav(View view) {
        rightMenuBtn = view.findViewById(R.id.functiion_nav_rightmenu);
        // Opens the device info screen. The button starts hidden and is shown by
        // refreshDeviceConfig or onNoDevice once a device is selected.
        rightMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DeviceInfoActivity.class);
                startActivity(intent);
            }
        });
        titleTextView = view.findViewById(R.id.function_nav_title);
    }

    private void initView(View view){
        // The HUD and the toast are built once with the fragment's context and then reused by
        // every handler.
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setCancellable(false);
        // Created with empty text. Every caller sets the real text before calling show().
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        noDeviceView = view.findViewById(R.id.function_nodevice);
        pageIndicatorView = view.findViewById(R.id.function_pagecontrol);
        noNetworkView = view.findViewById(R.id.functiion_nonetwork);
        refreshBtn = view.findViewById(R.id.view_nonetwork_btn);
        // The no-network view's button fetches the bound device list again over HTTP.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDeviceList();
            }
        });
        bindBtn = view.findViewById(R.id.view_nodevice_btn);
        // The no-device view's button starts the setup flow for a new device.
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDevice();
            }
        });
        noDeviceTipText = view.findViewById(R.id.view_nodevice_tip);
        noDeviceArrowImg = view.findViewById(R.id.view_nodevice_triangle);
        // Kept hidden until refreshDeviceConfig finds a selected device.
        rightMenuBtn.setVisibility(View.INVISIBLE);
        viewPager = view.findViewById(R.id.function_viewpager);

        // The starting pages (2-motor position, massage, alarm) match motorNum's starting value of
        // 2 and a three-page list. refreshDeviceConfig then adjusts the list to fit the real
        // device.
        fragments = new ArrayList<>();
        controlFragment = new PositionControlFragment();
        fragments.add(new Position2MotorsControlFragment());
        fragments.add(new MassageFragment());
        fragments.add(new AlarmFragment());


        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        adapter = new FunctionPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the massage or alarm page asks the device for its current state. The
                // answer comes back through the status callback, which calls refreshStatus on that
                // page. Position 2 can only be reached while the alarm page is in the list.
                switch (position){
                    case 0:
                        titleTextView.setText(R.string.function_title_position);
                        break;
                    case 1:
                        OREDeviceManager.getInstance().queryMassageStatus();
                        titleTextView.setText(R.string.function_title_massage);
                        break;
                    case 2:
                        OREDeviceManager.getInstance().queryAlarmStatus();
                        titleTextView.setText(R.string.function_title_alarm);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        offlineLayout = view.findViewById(R.id.function_layout_offline);
        // Tapping the offline banner asks the server for the device status and shows a connecting
        // label. queryDeviceStatus's onResponse puts back the offline label and hides the banner
        // if the device is now online.
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryDeviceStatus();
                offlineText.setText(R.string.common_device_connecting);
            }
        });
        // Bound after the banner's listener is set. That order works because the listener reads
        // offlineText only when the banner is clicked.
        offlineText = view.findViewById(R.id.function_text_offline);

    }

    /**
     * Clamps a negative index to 0, stores it as the selection and rebuilds the pages. It then
     * jumps to page 0, because that page may just have been swapped for a different motor layout.
     */
    private void selectDevice(int i){
        if(i < 0)
            i = 0;
        OREDeviceManager.getInstance().setSelectedDeviceIndex(i);
        refreshDeviceConfig();
        viewPager.setCurrentItem(0);
    }

    /**
     * Starts SetupDeviceActivity, which is reached from the no-device bind button.
     */
    private void setupDevice(){
        Intent intent = new Intent(getContext(), SetupDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Installs three callbacks on the manager: connect (toasts and HUD), operate (memory-save
     * toast and logout on permission loss), and status (massage/alarm page refresh, local alarm
     * and selection change).
     */
    private void setCallback(){
        // The connect success and failure callbacks dismiss the HUD shown before activate(). A
        // disconnect only shows a toast.
        OREDeviceManager.getInstance().setDeviceConnectCallback(new DeviceConnectCallback() {
            @Override
            public void onConnectSuccessed(OREBaseDeviceModel mDevice) {
                kProgressHUD.dismiss();
                mToast.setText(R.string.function_connected);
                mToast.show();
            }

            @Override
            public void onConnectFailed(OREBaseDeviceModel mDevice) {
                kProgressHUD.dismiss();
                mToast.setText(R.string.function_connect_fail);
                mToast.show();
            }

            @Override
            public void onDisconnect(OREBaseDeviceModel mDevice) {
                mToast.setText(R.string.function_disconnect);
                mToast.show();
            }
        });

        // Only the six memory-save operation types produce a toast. Success of any other operation
        // is silent.
        OREDeviceManager.getInstance().setOperateCallback(new DeviceOperateCallback() {
            @Override
            public void onOperateSuccess(OREBaseDeviceModel mDevice, int operateType) {
                switch (operateType){
                    case OPERATE_MEMORY_TYPE_FLAT_SAVE:
                    case OPERATE_MEMORY_TYPE_ANTI_SAVE:
                    case OPERATE_MEMORY_TYPE_LOUNGE_SAVE:
                    case OPERATE_MEMORY_TYPE_MEMORY1_SAVE:
                    case OPERATE_MEMORY_TYPE_ZG_SAVE:
                    case OPERATE_MEMORY_TYPE_TV_SAVE:
                        mToast.setText(R.string.function_memory_save);
                        mToast.show();
                        break;
                }
            }

            @Override
            public void onOperateFailed(OREBaseDeviceModel mDevice, int operateType, int errorCode, String message) {
                // A permission error on any operation clears the session and returns to the region
                // screen. Other failures are ignored here.
                if(errorCode == ERROR_CODE_NO_PERMISSION)
                    goBackLogin();
            }
        });

        OREDeviceManager.getInstance().setStatusCallback(new DeviceStatusCallback() {
            @Override
            public void onStatusChange(OREBaseDeviceModel mDevice, int changeType) {
                // The manager keeps this callback after the page has gone, e.g. in Bluetooth mode.
                if (getActivity() == null) return;
                // The page refresh goes through runOnUiThread so that it runs on the main thread,
                // whichever thread delivers the callback.
                if (changeType == DEVICE_STATUS_MASSAGE){
                    BuglyLog.i(TAG,"WiFi:////按摩状态需要更新");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragments.get(1).refreshStatus();
                        }
                    });
                }else if(changeType == DEVICE_STATUS_ALARM){
                    // Assumes the device is an OREDeviceModel; any other subclass would throw
                    // ClassCastException. An alarm turned on schedules the local wake-up for the
                    // device's hour and minute, and an alarm turned off cancels it. This runs on
                    // the callback's own thread, before the page refresh is posted.
                    if(((OREDeviceModel) mDevice).isAlarmOn())
                        WifiFunctionFragment.this.setLocAlarm();
                    else
                        WifiFunctionFragment.this.cancelAlarm();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Index 2 is the alarm page, which refreshDeviceConfig keeps only for
                            // device ids whose first character is "6".
                            fragments.get(2).refreshStatus();
                        }
                    });

                }
            }

            @Override
            public void onSelectDeviceChange(OREBaseDeviceModel mDevice) {
                // A selection change in the manager rebuilds the page list and the link state,
                // just as a resume does.
                refreshDeviceConfig();
            }
        });

    }

    /**
     * Logs out. It clears the device manager, disconnects all Bluetooth devices on the main
     * thread, clears the user, and opens RegionalActivity. It is called when an operation returns
     * a permission error or when a server call fails with "Invalid token".
     */
    protected void goBackLogin(){
        OREDeviceManager.getInstance().clear();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OREBleDeviceManager.getInstance().disconnectAllDevices();
            }
        });
        OREUserManager.getInstance().clear();
        Intent intent = new Intent(getContext(), RegionalActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from the region
        // screen cannot return to this fragment's activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Rebuilds the screen for the selected device in a fixed order. First it shows or hides the
     * no-device view, then it swaps page 0 by motor count, then it opens a link for a newly
     * selected bed, and finally it shows the online/offline banner, chooses the protocol and alarm
     * page by id prefix, and re-registers listeners and the indicator count.
     */
    private void refreshDeviceConfig(){
//配置协议
        bindBtn.setVisibility(View.VISIBLE);
        // These views sit inside noDeviceView, whose own visibility onNoDevice controls just
        // below.
        noDeviceArrowImg.setVisibility(View.VISIBLE);
        noDeviceTipText.setVisibility(View.VISIBLE);
        rightMenuBtn.setVisibility(View.VISIBLE);
        // A default protocol. The id-prefix check further down sets the final protocol for any
        // selected device.
        OREDeviceManager.getInstance().setProtocol("SinoProtocol");
        // With nothing selected, the method stops right after showing the no-device view. Pages,
        // listeners and indicator count are left as they were.
        if (OREDeviceManager.getInstance().getSelectedDevice() == null) {
            onNoDevice(true);
            return;
        } else {
            onNoDevice(false);
        }

        // This block runs only when the motor count differs from the last one seen. motorNum
        // starts at 2, matching the page added in initView, so a 2-motor device skips the page
        // swap. A count other than 2, 3 or 4 is stored, but the current position page is kept.
        if (OREDeviceManager.getInstance().getSelectedDevice() == null || motorNum == OREDeviceManager.getInstance().getSelectedDevice().getMotorNumber());
        else {
            motorNum = OREDeviceManager.getInstance().getSelectedDevice().getMotorNumber();
            // Example: the pages start with motorNum 2, and a 3-motor device is selected. 2 != 3,
            // so motorNum becomes 3 and page 0 becomes Position3MotorsControlFragment. A later
            // refresh of the same device finds 3 == 3 and skips this block, so the page is not
            // rebuilt.
            switch (motorNum) {
                case 2: {
                    // Each case puts a new page instance at index 0 and hands the list back to the
                    // adapter, so the pager drops the old page.
                    fragments.set(0, new Position2MotorsControlFragment());
                    adapter.setFragmentList(fragments);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 3: {
                    fragments.set(0, new Position3MotorsControlFragment());
                    adapter.setFragmentList(fragments);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 4: {
                    fragments.set(0, new Position4MotorsControlFragment());
                    adapter.setFragmentList(fragments);
                    adapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
        // A newly selected bed opens its link.
        if (linkedDevice != OREDeviceManager.getInstance().getSelectedDevice()) {
            // Compared by reference, so a refresh that returns the same device object does not
            // open the link again. The field is updated before the online check, so an offline bed
            // counts as handled and is not retried until a different object is selected.
            linkedDevice = OREDeviceManager.getInstance().getSelectedDevice();
            // An offline device gets no link attempt. The banner logic below shows it as offline.
            if (OREDeviceManager.getInstance().getSelectedDevice() == null || !OREDeviceManager.getInstance().getSelectedDevice().isOnline())
                ;
            else {
                // When the manager is not available, a phone on the device's Wi-Fi tries a local
                // link with the HUD up until a connect callback. Otherwise it only tells the user
                // to join the same Wi-Fi.
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    } else {
                        tipNeedSameWifi();
                    }
                } else if (isLAN()) {
                }
            }
        }

        if (OREDeviceManager.getInstance().getSelectedDevice() == null) {

        } else {
            // The banner shows the device's cached online flag. It is shown at every refresh, not
            // only for a newly selected bed.
            if (OREDeviceManager.getInstance().getSelectedDevice().isOnline())
                showOnline();
            else
                showOffline();
            String deviceId = OREDeviceManager.getInstance().getSelectedDevice().getId();
            // The first character of the device id picks the protocol and whether the alarm page
            // exists. Example: an id starting with "6" gets SinoProtocol and three pages, and any
            // other id gets OREBedBleProtocol and two pages. An empty id would make substring
            // throw.
            if (deviceId.substring(0,1).equals("6")){
                OREDeviceManager.getInstance().setProtocol("SinoProtocol");
                // A size below 3 means the alarm page was removed for an earlier device, so it is
                // appended again at index 2.
                if (fragments.size() < 3) {
                    fragments.add(new AlarmFragment());
                    adapter.setFragmentList(fragments);
                    adapter.notifyDataSetChanged();
                }
                BuglyLog.i(TAG, "外挂WIFI控制盒" + deviceId);
            }else {
                OREDeviceManager.getInstance().setProtocol("OREBedBleProtocol");
                BuglyLog.i(TAG, "新款控制盒" + deviceId);
                // Removing index 2 leaves only the position and massage pages. Any later code that
                // reaches for index 2 must check the size first.
                if (fragments.size() >= 3) {
                    fragments.remove(2);
                    adapter.setFragmentList(fragments);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Listeners are set again on every page, including pages just created above, so that each
        // page's taps reach onFragmentInteraction.
        for(ControlBaseFragment fragment : fragments){
            fragment.setListener(this);
        }
        // The page indicator follows the list size: 3 with the alarm page, 2 without it.
        pageIndicatorView.setCount(fragments.size());
    }

    /**
     * Uses the selected device's id with no null check, so a device must be selected; the banner
     * that calls this is set up only once one is.
     */
    private void queryDeviceStatus(){
        OREDeviceManager.getInstance().queryStatus(ConfigManager.getInstance().getUser(), OREDeviceManager.getInstance().getSelectedDevice().getId(), new OREHttpCallback() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                // Error code "-1001" shows the no-network view. Any other code hides it and shows
                // the menu button again.
                if(errCode.equals("-1001")) onNetworkError(true);
                else onNetworkError(false);
                // A token rejected by the server logs out, but the toast below still shows the
                // message before the new screen appears.
                if(errMsg.equals("Invalid token")) goBackLogin();
                mToast.setText(errMsg);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Replaces the connecting label set by the banner tap, then shows or hides the
                // banner from the device's online flag after the query.
                offlineText.setText(R.string.common_device_offline);
                if (OREDeviceManager.getInstance().getSelectedDevice().isOnline())
                    showOnline();
                else
                    showOffline();
            }
        });

    }

    /**
     * Fetches the bound device list over HTTP from the no-network refresh button. It then fixes
     * the selection index and rebuilds the screen through refreshDeviceConfig.
     */
    private void refreshDeviceList() {
        OREDeviceManager.getInstance().getBindDevice(ConfigManager.getInstance().getUser(), new OREHttpCallback() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                kProgressHUD.dismiss();
                // The same error handling as queryDeviceStatus, plus dismissing the HUD.
                if(errCode.equals("-1001")) onNetworkError(true);
                else onNetworkError(false);
                if(errMsg.equals("Invalid token")) goBackLogin();
                mToast.setText(errMsg);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                kProgressHUD.dismiss();
                final List<OREDeviceModel> deviceList = OREDeviceManager.getInstance().getBindedDevices();
                onNetworkError(false);
                // An empty list still stores index 0, so refreshDeviceConfig shows the no-device
                // view if getSelectedDevice returns null for it. A non-empty list with no
                // selection (-1) picks the first device. An existing valid index is kept, so the
                // user's choice survives a refresh.
                if (deviceList.size() == 0) {
                    OREDeviceManager.getInstance().setSelectedDeviceIndex(0);
                } else {
                    if (OREDeviceManager.getInstance().getSelectedDeviceIndex() == -1) {
                        OREDeviceManager.getInstance().setSelectedDeviceIndex(0);
                    }
                }
                refreshDeviceConfig();
                offlineText.setText(R.string.common_device_offline);
            }
        });
    }

    /**
     * Shows the no-network view and hides the menu button, or the other way round. onNoDevice also
     * writes the menu button, so whichever runs last decides it.
     */
    private void onNetworkError(boolean flag){
        if(flag){
            noNetworkView.setVisibility(View.VISIBLE);
            rightMenuBtn.setVisibility(View.INVISIBLE);
        }else{
            noNetworkView.setVisibility(View.INVISIBLE);
            rightMenuBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same toggle as onNetworkError, but for the no-device view.
     */
    private void onNoDevice(boolean flag){
        if(flag){
            noDeviceView.setVisibility(View.VISIBLE);
            rightMenuBtn.setVisibility(View.INVISIBLE);
        }else{
            noDeviceView.setVisibility(View.INVISIBLE);
            rightMenuBtn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * INVISIBLE keeps the banner's layout space, so the pages do not shift when it appears or
     * disappears.
     */
    private void showOffline(){
        offlineLayout.setVisibility(View.VISIBLE);
    }
    private void showOnline(){
        offlineLayout.setVisibility(View.INVISIBLE);
    }

    public static class MessageEvent {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        String actionName = uri.getScheme();
        /**
         * 选中按键后的操作
         */
        BuglyLog.i(TAG, "选中的操作:" + actionName);
        switch (actionName) {
            case "motor":
                handleMotorCmd(uri);
                break;
            case "memory":
                handleMemoryCmd(uri);
                break;
            case "light":
                handleLightCmd(uri);
                break;
            case "massage":
                handleMassageCmd(uri);
                break;
            case "alarmsetting":
                handleAlarmSettingCmd(uri);
                break;
            case "alarm":
                handleAlarmCmd(uri);
                break;
        }
    }

    /**
     * Queues two server status queries, 1000 ms and 2500 ms after the command, for the path where
     * the command went out without a local link. Both callbacks are empty, so only what
     * queryStatus itself does has any effect. Each runnable reads the selected device when it
     * runs, so a selection changed in between is queried instead.
     */
    private void queryHttpMassageStatus(){
        // The no-argument Handler uses the calling thread's Looper. The handlers that call this
        // method run from page taps on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OREDeviceManager.getInstance().queryStatus( ConfigManager.getInstance().getUser(),
                        OREDeviceManager.getInstance().getSelectedDevice().getId(),
                        new OREHttpCallback() {

                            @Override
                            public void onFailure(String errCode, String errMsg) {

                            }

                            @Override
                            public void onResponse(JSONObject response) {

                            }
                        });
            }
        },1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OREDeviceManager.getInstance().queryStatus( ConfigManager.getInstance().getUser(),
                        OREDeviceManager.getInstance().getSelectedDevice().getId(),
                        new OREHttpCallback() {

                            @Override
                            public void onFailure(String errCode, String errMsg) {

                            }

                            @Override
                            public void onResponse(JSONObject response) {

                            }
                        });
            }
        },2500);
    }

    /**
     * Toggles the device alarm from its cached isAlarmOn flag. An offline device only shows the
     * banner. On a phone on the device's Wi-Fi without a link, it only activates and sends
     * nothing. Otherwise it sends the toggle, plus the two delayed server queries when there is no
     * link.
     */
    private void handleAlarmCmd(Uri uri) {
        OREDeviceModel device = OREDeviceManager.getInstance().getSelectedDevice();
        if(!device.isOnline()){
            showOffline();
            return;
        }else
            showOnline();
        if (!OREDeviceManager.getInstance().isAvailable()) {
            if (isLAN()) {
                tipLocalDisconnect();
                kProgressHUD.show();
                OREDeviceManager.getInstance().activate();
            }else {
                if(device.isAlarmOn()) {
                    OREDeviceManager.getInstance().turnOffAlarm(null);
                }else {
                    // The turn-on payload is four bytes in the order hour, minute, repeat, type,
                    // each cut to its low 8 bits by the cast. Example: 07:30 gives {7, 30, repeat,
                    // type}.
                    OREDeviceManager.getInstance().turnOnAlarm(new byte[]{(byte) device.getAlarmHour(), (byte) device.getAlarmMin(), (byte) device.getAlarmRepeat(), (byte) device.getAlarmType()});
                }
                queryHttpMassageStatus();
            }
            // For WIFI_CB devices, the alarm state is read back 300 ms later so that the status
            // callback can refresh the alarm page and the local alarm.
            if (device.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_WIFI_CB){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OREDeviceManager.getInstance().queryAlarmStatus();
                    }
                },300);


            }
            return;
        }else {

            // With a link available, the same toggle is sent without the server queries.
            if(device.isAlarmOn()) {
                OREDeviceManager.getInstance().turnOffAlarm(null);
            }else {
                OREDeviceManager.getInstance().turnOnAlarm(new byte[]{(byte) device.getAlarmHour(), (byte) device.getAlarmMin(), (byte) device.getAlarmRepeat(), (byte) device.getAlarmType()});
            }
            if (device.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_WIFI_CB){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OREDeviceManager.getInstance().queryAlarmStatus();
                    }
                },300);


            }
            return;
        }

    }

    /**
     * Opens the repeat, wake-up or sound settings screen for the alarm. These screens need no
     * online check. Unknown authorities are ignored, and a null authority would throw in the
     * switch.
     */
    private void handleAlarmSettingCmd(Uri uri) {
        switch (uri.getAuthority()){
            case "repeat":
                startActivity(new Intent(getContext(), AlarmRepeatActivity.class));
                break;
            case "wake":
                startActivity(new Intent(getContext(), AlarmWakeUpActivity.class));
                break;
            case "sound":
                startActivity(new Intent(getContext(), AlarmSoundActivity.class));
                break;
        }
    }

    private void handleMassageCmd(Uri uri) {
        // Every massage action follows the same steps. An offline device shows the banner. Without
        // a link, a phone on the device's Wi-Fi activates and sends nothing, while a phone on
        // another network sends the command and queues the two server queries. With a link, the
        // command is sent directly. Paging is turned off on every path, including the early
        // returns.
        switch (uri.getAuthority()){
            // The increase and decrease actions step the massage intensity (these two) or the wave
            // mode (the next two) up or down by one from the device's current setting.
            case "intensityincrease":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().massageIntensityIncrease();
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().massageIntensityIncrease();
                viewPager.setPagingEnabled(false);
                break;
            case "intensitydecrease":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        OREDeviceManager.getInstance().massageIntensityDecrease();
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }

                OREDeviceManager.getInstance().massageIntensityDecrease();
                viewPager.setPagingEnabled(false);
                break;
            case "waveincrease":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().massageModeIncrease();
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }

                OREDeviceManager.getInstance().massageModeIncrease();
                viewPager.setPagingEnabled(false);
                break;
            case "wavedecrease":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        OREDeviceManager.getInstance().massageModeDecrease();
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;

                }
                OREDeviceManager.getInstance().massageModeDecrease();
                viewPager.setPagingEnabled(false);
                break;
            // The time10, time20 and time30 actions pass 10, 20 and 30 to setMassageTime.
            case "time10":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        OREDeviceManager.getInstance().setMassageTime(10);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                 }
                OREDeviceManager.getInstance().setMassageTime(10);
                viewPager.setPagingEnabled(false);
                break;
            case "time20":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        OREDeviceManager.getInstance().setMassageTime(20);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }

                OREDeviceManager.getInstance().setMassageTime(20);

                viewPager.setPagingEnabled(false);
                break;
            case "time30":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if (isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    } else {
                        OREDeviceManager.getInstance().setMassageTime(30);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;

                }
                OREDeviceManager.getInstance().setMassageTime(30);
                viewPager.setPagingEnabled(false);
                break;
            // The intensity1 to intensity3 actions set an absolute intensity value, and wave1 to
            // wave3 below set an absolute mode value.
            case "intensity1":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().setMassageIntensity(1);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().setMassageIntensity(1);
                viewPager.setPagingEnabled(false);
                break;
            case "intensity2":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().setMassageIntensity(2);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().setMassageIntensity(2);
                viewPager.setPagingEnabled(false);
                break;
            case "intensity3":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        OREDeviceManager.getInstance().setMassageIntensity(3);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().setMassageIntensity(3);

                viewPager.setPagingEnabled(false);
                break;
            case "wave1":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().setMassageMode(1);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().setMassageMode(1);

                viewPager.setPagingEnabled(false);
                break;
            case "wave2":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().setMassageMode(2);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }

                OREDeviceManager.getInstance().setMassageMode(2);
                viewPager.setPagingEnabled(false);
                break;
            case "wave3":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        OREDeviceManager.getInstance().setMassageMode(3);
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().setMassageMode(3);

                viewPager.setPagingEnabled(false);
                break;
            // Toggles massage from the cached isMassageOn flag. The flag is read from the device
            // object at tap time, so a stale flag sends the opposite of what the user expects.
            case "switch":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()) {
                    if(isLAN()) {
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else{
                        if(OREDeviceManager.getInstance().getSelectedDevice() != null){
                            if(OREDeviceManager.getInstance().getSelectedDevice().isMassageOn()) OREDeviceManager.getInstance().turnOffMassage();
                            else OREDeviceManager.getInstance().turnOnMassage();
                        }
                        queryHttpMassageStatus();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                if(OREDeviceManager.getInstance().getSelectedDevice() != null){
                    if(OREDeviceManager.getInstance().getSelectedDevice().isMassageOn()) OREDeviceManager.getInstance().turnOffMassage();
                    else OREDeviceManager.getInstance().turnOnMassage();
                }

                viewPager.setPagingEnabled(false);
                break;
        }
    }

    /**
     * Toggles the light from the cached isLightOn flag. It skips the online and link checks that
     * the other groups make, and still turns paging off.
     */
    private void handleLightCmd(Uri uri) {
        switch (uri.getAuthority()){
            case "on":
                if(OREDeviceManager.getInstance().getSelectedDevice() != null){
                    if(OREDeviceManager.getInstance().getSelectedDevice().isLightOn()) OREDeviceManager.getInstance().turnOffLight();
                    else OREDeviceManager.getInstance().turnOnLight();
                }

                viewPager.setPagingEnabled(false);
                break;
        }
    }

    /**
     * Calls up a stored bed position. It checks only the online flag, so callMemory is sent
     * whether or not the manager is available.
     */
    private void handleMemoryCmd(Uri uri) {
        switch (uri.getAuthority()){
            case "flat":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                OREDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_FLAT);
                viewPager.setPagingEnabled(false);
                break;
            case "zg":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                OREDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_ZG);
                viewPager.setPagingEnabled(false);
                break;
            case "anti":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                OREDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_ANTI);
                viewPager.setPagingEnabled(false);
                break;
            case "lounge":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                OREDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_LOUNGE);
                viewPager.setPagingEnabled(false);
                break;
            case "memory":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                OREDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_MEMORY1);
                viewPager.setPagingEnabled(false);
                break;
            case "tv":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }

                OREDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_TV);
                viewPager.setPagingEnabled(false);
                break;
        }
    }

    /**
     * Every motor action checks the online flag, then the link. Unlike massage, a phone on another
     * network gets only the same-Wi-Fi tip and no command is sent. A press turns paging off, and
     * only "stop" turns it back on, so the pager cannot be swiped while a motor runs.
     */
    private void handleMotorCmd(Uri uri) {
        switch (uri.getAuthority()){
            // Each "up" or "down" action maps its part (head, foot, head tilt, union, lumbar) to
            // the matching BedControlInterface motor constant.
            case "headup":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_HEAD);
                viewPager.setPagingEnabled(false);
                break;
            case "headdown":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_HEAD);
                viewPager.setPagingEnabled(false);
                break;
            case "footup":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_FOOT);
                viewPager.setPagingEnabled(false);
                break;
            case "footdown":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_FOOT);
                viewPager.setPagingEnabled(false);
                break;
            case "headtiltup":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_HEADTILT);
                viewPager.setPagingEnabled(false);
                break;
            case "headtiltdown":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_HEADTILT);
                viewPager.setPagingEnabled(false);
                break;
            case "unionup":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_UNION);
                viewPager.setPagingEnabled(false);
                break;
            case "uniondown":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_UNION);
                viewPager.setPagingEnabled(false);
                break;
            case "lumbarup":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_LUMBAR);
                viewPager.setPagingEnabled(false);
                break;
            case "lumbardown":
                if(!OREDeviceManager.getInstance().getSelectedDevice().isOnline()){
                    showOffline();
                    viewPager.setPagingEnabled(false);
                    return;
                }else{
                    showOnline();
                }
                if (!OREDeviceManager.getInstance().isAvailable()){
                    if (isLAN()){
                        tipLocalDisconnect();
                        kProgressHUD.show();
                        OREDeviceManager.getInstance().activate();
                    }else {
                        tipNeedSameWifi();
                    }
                    viewPager.setPagingEnabled(false);
                    return;
                }
                OREDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_LUMBAR);
                viewPager.setPagingEnabled(false);
                break;
            // Stop is sent with no online or link check, and paging is turned back on first, so a
            // stop always unlocks the pager even if the command fails.
            case "stop":
                viewPager.setPagingEnabled(true);
                OREDeviceManager.getInstance().motorStop();
                break;

            default:
                break;
        }
    }

    /***
     * 判断手机连接的网络与设备是否一致
     * @return 一致
     */
    public boolean isLAN(){
        // Compares the selected device's stored Wi-Fi name with the phone's current SSID using
        // exact String equality. The result is false when no device is selected. The SSID is read
        // again just for the log line.
        boolean ret = false;
        OREDeviceModel device = OREDeviceManager.getInstance().getSelectedDevice();
        if (device != null){
            ret = device.getWifi().equals(OREWifiInfo.getSsid(getContext()));
        }
        BuglyLog.i(TAG, "当前连接的网络:" + OREWifiInfo.getSsid(getContext()));
        return ret;
    }

    /**
     * Shown when the manager has no link and a local activate() is about to be tried.
     */
    private void tipLocalDisconnect(){
        mToast.setText(R.string.function_not_connected);
        mToast.show();
    }

    /**
     * Shown when the phone is not on the device's Wi-Fi, so no local link can be tried.
     */
    private void tipNeedSameWifi(){
        mToast.setText(R.string.function_need_same_wifi);
        mToast.show();
    }

    /**
     * Schedules the local wake-up at the device's alarm hour and minute, with seconds set to 0.
     * Milliseconds are left at the current value. Example: now is 08:15:20 and the alarm is 08:15.
     * Same hour and minute with seconds > 0 moves it 24 h ahead, to tomorrow at 08:15:00. At
     * exactly 08:15:00 it is not moved. The repeat days are not used here.
     */
    private void setLocAlarm() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int currentMinute = now.get(Calendar.MINUTE);
        int currentSecond = now.get(Calendar.SECOND);

        int calHr = OREDeviceManager.getInstance().getSelectedDevice().getAlarmHour();
        int calMin = OREDeviceManager.getInstance().getSelectedDevice().getAlarmMin();
        BuglyLog.i(TAG, "设置的闹钟hour==" + calHr + "minute==" + calMin + "week==");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, calHr);
        calendar.set(Calendar.MINUTE, calMin);
        calendar.set(Calendar.SECOND, 0);
        // 设置的时间小于当前时间，闹钟自动跳到下一天
        if (calHr < currentHour
                || calHr == currentHour && calMin < currentMinute
                || calHr == currentHour && calMin == currentMinute && currentSecond > 0)
            calendar.add(Calendar.SECOND,  24 * 60 * 60);
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.setAction("alarm");
        // Request code 233 and the "alarm" action must match cancelAlarm's PendingIntent, because
        // AlarmManager finds the alarm to cancel by that match.
        PendingIntent pi = PendingIntent.getService(getContext(), 233, intent, 0);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // A 24 h interval in milliseconds (86,400,000), used only as the repeat interval in the
        // branch for the oldest API levels.
        long next = 24 * 60 * 60 * 1000L;
        // On API 23 and up, the alarm is exact and fires even in Doze. On API 19 to 22 it is exact
        // but one-shot. Only older devices get a daily repeating alarm; on newer ones the next
        // day's alarm relies on this method being called again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            return;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        } else {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), next, pi);
        }
    }

    /**
     * Builds a PendingIntent that matches setLocAlarm's (same service, action and request code
     * 233). AlarmManager.cancel then removes the scheduled wake-up. FLAG_CANCEL_CURRENT also drops
     * the old PendingIntent before this one is made.
     */
    private void cancelAlarm(){
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.setAction("alarm");
        PendingIntent pi = PendingIntent.getService(getContext(), 233, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pi);
    }
}
