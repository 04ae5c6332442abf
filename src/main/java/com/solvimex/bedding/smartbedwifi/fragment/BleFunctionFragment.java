/*
 * Runs the paged bed-control screen for a bed reached over Bluetooth: a view pager of control
 * pages for position, massage and alarm, rebuilt from the selected device's type and motor count
 * on every resume. Child pages report each user action as a Uri through onFragmentInteraction. The
 * scheme picks a handler and the authority picks the command, which goes to the Bluetooth device
 * manager singleton when it reports itself available; otherwise a toast is shown and a reconnect
 * is started. Status the manager pushes back through the callback installed in onResume refreshes
 * the massage or alarm page on the UI thread and mirrors the device alarm into a system alarm. The
 * fragments list and its adapter are shared state: refreshDeviceConfig replaces, adds and removes
 * entries by index, and the handlers count on index 0 being position, 1 massage and 2 alarm.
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
import com.solvimex.bedding.smartbedwifi.activity.peripheralConfigActivity;
import com.solvimex.bedding.smartbedwifi.adapter.FunctionPagerAdapter;
import com.solvimex.bedding.smartbedwifi.model.BedControlInterface;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.DeviceStatusCallback;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.service.AlarmService;
import com.solvimex.bedding.smartbedwifi.view.CustomerViewPager;
import com.rd.PageIndicatorView;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the child pages' interaction listener, so every page in the pager sends its button
 * presses here as Uri values once refreshDeviceConfig has set this fragment as its listener.
 */
public class BleFunctionFragment extends Fragment implements ControlBaseFragment.OnFragmentInteractionListener {

    private static final String TAG = "FunctionActivity";

    protected ImageButton rightMenuBtn;
    protected ImageButton bindBtn;
    protected TextView titleTextView;
    protected Button refreshBtn;
    /**
     * Pager whose swiping each command handler turns off while a control is pressed; only the
     * motor "stop" command turns it back on.
     */
    protected CustomerViewPager viewPager;
    protected FunctionPagerAdapter adapter;
    protected KProgressHUD kProgressHUD;
    protected Toast mToast;
    protected View noDeviceView;
    protected View noNetworkView;
    protected PageIndicatorView pageIndicatorView;
    protected ViewGroup offlineLayout;
    protected TextView offlineText;
    /**
     * Pages shown by the pager, in a fixed index order: 0 position control, 1 massage when the bed
     * has it, 2 alarm. It is changed in place and handed back to the adapter after each change.
     */
    protected List<ControlBaseFragment> fragments;
    /**
     * Starts at 2 to match the Position2MotorsControlFragment that initView puts at index 0, so a
     * two-motor device needs no page swap. It changes only when the selected device reports a
     * different count, and the Dacheng branch also reads it to pick the massage page variant.
     */
    protected int motorNum = 2;
    protected PositionControlFragment controlFragment;
    OREBaseDeviceManager deviceManager = OREDeviceManager.getInstance();
    protected ImageView noDeviceArrowImg;
    protected TextView noDeviceTipText;


    public static class MessageEvent {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initNav must run before initView, because initView hides rightMenuBtn, which is looked
        // up only in initNav; the other order would dereference a null field.
        View view = inflater.inflate(R.layout.fragment_ble_function, container, false);
        initNav(view);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page list is rebuilt for the current device before the status callback is installed,
        // so a status arriving right away finds the pages it indexes into. Running both on every
        // resume picks up a device chosen on another screen.
        refreshDeviceConfig();
        setCallback();

    }

    private void initNav(View view) {

        rightMenuBtn = (ImageButton) view.findViewById(R.id.functiion_nav_rightmenu);
        // Opens the device info screen; the button stays hidden until onNoDevice(false) reveals it
        // for a selected device.
        rightMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BleFunctionFragment.this.getContext(), DeviceInfoActivity.class);
                startActivity(intent);
            }
        });
        titleTextView = (TextView) view.findViewById(R.id.function_nav_title);

    }

    private void initView(View view) {
        // The progress HUD is made non-cancellable. A single toast with empty text is created here
        // so that later tips reuse it by changing its text, rather than queueing a new toast on
        // every press.
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setCancellable(false);
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        noDeviceView = view.findViewById(R.id.function_nodevice);
        pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.function_pagecontrol);
        noNetworkView = view.findViewById(R.id.functiion_nonetwork);

        noDeviceTipText = (TextView) view.findViewById(R.id.view_nodevice_tip);
        noDeviceArrowImg = (ImageView) view.findViewById(R.id.view_nodevice_triangle);
        // Stays hidden until refreshDeviceConfig finds a selected device.
        rightMenuBtn.setVisibility(View.INVISIBLE);
        viewPager = (CustomerViewPager) view.findViewById(R.id.function_viewpager);
        fragments = new ArrayList<>();
        // The starting list is a generic two-motor set. refreshDeviceConfig later swaps, adds or
        // drops entries to fit the device type.
        controlFragment = new PositionControlFragment();
        fragments.add(new Position2MotorsControlFragment());
        fragments.add(new MassageFragment());
        fragments.add(new AlarmFragment());
        // Uses the child fragment manager, so the page fragments belong to this fragment's
        // lifecycle and not to the activity's.
        adapter = new FunctionPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title follows the page. Selecting the massage or alarm page also asks the
                // device for its current state, and the answer comes back through the status
                // callback, which refreshes that page.
                switch (position) {
                    case 0:
                        titleTextView.setText(R.string.function_title_position);
                        break;
                    case 1:
                        OREBleDeviceManager.getInstance().queryMassageStatus();
                        titleTextView.setText(R.string.function_title_massage);
                        break;
                    case 2:
                        OREBleDeviceManager.getInstance().queryAlarmStatus();
                        titleTextView.setText(R.string.function_title_alarm);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setCallback() {
        // A new callback object is passed to the manager on each resume. It handles two kinds of
        // event: a status update, sorted by type, and a change of selected device.
        OREBleDeviceManager.getInstance().setStatusCallback(new DeviceStatusCallback() {
            @Override
            public void onStatusChange(OREBaseDeviceModel newStatus, int type) {
                // The manager keeps this callback after the page has gone, e.g. in Wi-Fi mode.
                if (getActivity() == null) return;
                // 1: massage status changed, 2: alarm status changed
                if (type == DEVICE_STATUS_MASSAGE){
                    BuglyLog.e(TAG, "蓝牙:////按摩状态需要更新");
                    // The page refresh goes through runOnUiThread so the page's views are touched
                    // on the main thread, whatever thread the manager uses for the callback.
                    BleFunctionFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The massage page is dropped for plain Bluetooth beds without
                            // massage, which can leave a list of one, so the index is checked
                            // before use.
                            if (fragments.size() > 1) {
                                fragments.get(1).refreshStatus();
                            }
                        }
                    });
                }else if(type == DEVICE_STATUS_ALARM){
                    // The device's alarm flag decides whether a local system alarm is scheduled or
                    // cancelled, so the phone's alarm follows the bed's alarm each time the alarm
                    // status arrives.
                    if (((OREBleModel) newStatus).isAlarmOn()){
                        setLocAlarm();
                    }else{
                        cancelAlarm();
                    }
                    BleFunctionFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragments.get(2).refreshStatus();
                        }
                    });
                }
            }
            @Override
            public void onSelectDeviceChange(OREBaseDeviceModel newStatus) {
                // A change of selected device rebuilds the page list for the new device's type and
                // motor count.
                refreshDeviceConfig();
            }
        });
    }

    /**
     * Rebuilds the pages for the selected device's type. A plain Bluetooth bed gets a position
     * page sized by motor count, loses the alarm page, and loses the massage page if it has none.
     * CB and Dacheng beds get a massage page back and a BleAlarmFragment at index 2. After that
     * every page gets its listener, the online or no-device state is shown, and the indicator is
     * sized to the list. A null device skips all three type branches.
     */
    private void refreshDeviceConfig() {

        OREBleModel bleModel = OREBleDeviceManager.getInstance().getSelectedDevice();
        if (bleModel != null && bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH) {
            // The protocol name, set by device type, selects how the manager encodes commands for
            // this bed.
            OREBleDeviceManager.getInstance().setProtocol("OREBedBleProtocol");
            // The position page is swapped only when the count differs, so resuming with the same
            // device keeps the current page instance. Example: motorNum 2 and the device reports
            // 3, so index 0 becomes Position3MotorsControlFragment and motorNum becomes 3. A count
            // other than 2, 3 or 4 updates motorNum but keeps the old page.
            if (bleModel != null && motorNum != bleModel.getMotorNumber()) {
                motorNum = bleModel.getMotorNumber();
                // 根据电机设置对应控制页面
                switch (motorNum) {
                    case 2:
                        fragments.set(0, new Position2MotorsControlFragment());
                        // The adapter is handed the list again and notified, so the pager drops
                        // the old page instance and shows the new one.
                        adapter.setFragmentList(fragments);
                        adapter.notifyDataSetChanged();
                        break;
                    case 3:
                        fragments.set(0, new Position3MotorsControlFragment());
                        adapter.setFragmentList(fragments);
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        fragments.set(0, new Position4MotorsControlFragment());
                        adapter.setFragmentList(fragments);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

            // 移除闹钟页面，无按摩功能时移除按摩页面
            if (fragments.size() >= 3) {
                // The alarm page at index 2 is removed before the massage page at index 1.
                // Removing index 1 first would shift the alarm page into index 1, and the second
                // step would then remove the wrong page.
                fragments.remove(2);
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            }
            // Example: a bed without massage and a list of [position, massage, alarm] ends as
            // [position], so the indicator shows a single dot.
            if (bleModel != null && !bleModel.isHaveMassage() && fragments.size() >= 2) {
                fragments.remove(1);
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            }
        } else if (bleModel != null && bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_CB) {
            OREBleDeviceManager.getInstance().setProtocol("SinoProtocol");
            // An earlier bed without massage may have left the position page alone.
            if (fragments.size() < 2) {
                // The massage page goes back at index 1 before the alarm handling below, so the
                // alarm page ends at index 2.
                fragments.add(new MassageFragment());
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            }
            // A motor count of 0 opens peripheralConfigActivity and returns before the listener
            // wiring and the online, no-device and indicator updates at the end, so those keep
            // their previous state until the next refresh.
            if (bleModel.getMotorNumber() == 0) {
                startActivity(new Intent(getContext(), peripheralConfigActivity.class));
                return;
            } else
            if (bleModel != null && motorNum != bleModel.getMotorNumber()) {
                motorNum = bleModel.getMotorNumber();
                // 根据电机设置对应控制页面
                switch (motorNum) {
                    case 2:
                        fragments.set(0, new Position2MotorsControlFragment());
                        adapter.setFragmentList(fragments);
                        adapter.notifyDataSetChanged();
                        break;
                    case 3:
                        fragments.set(0, new Position3MotorsControlFragment());
                        adapter.setFragmentList(fragments);
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        fragments.set(0, new Position4MotorsControlFragment());
                        adapter.setFragmentList(fragments);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }


            }
            // Makes index 2 a BleAlarmFragment: it is appended when the list has only two pages,
            // and the generic AlarmFragment placed there by initView is replaced.
            if (fragments.size() < 3) {
                fragments.add(new BleAlarmFragment());
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            } else if (fragments.get(2) instanceof AlarmFragment) {
                fragments.remove(2);
                fragments.add(new BleAlarmFragment());
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            }
        } else if (bleModel != null && bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG) {
            OREBleDeviceManager.getInstance().setProtocol("DachengProtocol");
            if (fragments.size() < 2) {
                // motorNum still holds the value from the previous refresh here, so the five-motor
                // massage page is picked only if the last device already had five motors; the swap
                // below covers a change.
                fragments.add(motorNum == 5 ? new MassageFiveFragment() : new MassageFragment());
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            }
            if (bleModel.getMotorNumber() == 0) {
                startActivity(new Intent(getContext(), peripheralConfigActivity.class));
                return;
            } else
            if (bleModel != null && motorNum != bleModel.getMotorNumber()) {
                motorNum = bleModel.getMotorNumber();
                // 根据电机设置对应控制页面
                if (motorNum == 5) {
                    fragments.set(0, new Position5MotorsControlFragment());
                    fragments.set(1, new MassageFiveFragment());
                    adapter.setFragmentList(fragments);
                    adapter.notifyDataSetChanged();
                }
            }
            // Same BleAlarmFragment placement at index 2 as in the CB branch.
            if (fragments.size() < 3) {
                fragments.add(new BleAlarmFragment());
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            } else if (fragments.get(2) instanceof AlarmFragment) {
                fragments.remove(2);
                fragments.add(new BleAlarmFragment());
                adapter.setFragmentList(fragments);
                adapter.notifyDataSetChanged();
            }
        }
        // Every page, including any created just above, gets this fragment as its listener, so its
        // Uri actions reach onFragmentInteraction.
        for (ControlBaseFragment fragment : fragments) {
            fragment.setListener(this);
        }
        // When the manager is not available, showOffline shows a toast and asks the manager to
        // activate, provided a device is selected.
        if (OREBleDeviceManager.getInstance().isAvailable()) {
            showOnline();
        } else {
            showOffline();
        }

        // The no-device placeholder is shown only when no device is selected. With a device, the
        // placeholder is hidden and the menu button is shown.
        if (bleModel != null) {
            onNoDevice(false);
        } else {
            onNoDevice(true);
        }
        // The refresh ends with the menu button hidden, whatever onNoDevice set above, and with
        // one indicator dot per page in the list.
        rightMenuBtn.setVisibility(View.INVISIBLE);
        pageIndicatorView.setCount(fragments.size());
    }


    /**
     * The placeholder and the menu button always take opposite visibility.
     */
    private void onNoDevice(boolean noDevice) {
        if (noDevice) {
            noDeviceView.setVisibility(View.VISIBLE);
            rightMenuBtn.setVisibility(View.INVISIBLE);
        } else {
            noDeviceView.setVisibility(View.INVISIBLE);
            rightMenuBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a selected device this shows a fresh toast, not the shared mToast, and starts the
     * manager's activation. Without one it shows the no-device placeholder.
     */
    private void showOffline() {
        if (OREBleDeviceManager.getInstance().getSelectedDevice() != null) {
            Toast.makeText(getContext(), R.string.function_not_connected, Toast.LENGTH_SHORT).show();
            OREBleDeviceManager.getInstance().activate();
        } else {
            onNoDevice(true);
        }
    }

    private void showOnline() {
        //显示在线
        onNoDevice(false);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {
        String scheme = uri.getScheme();
        BuglyLog.i(TAG, "选中的操作:" + scheme);
        switch (scheme) {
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
            case "bed":
                handleBedCmd(uri);
                break;
            case "query":
                handleQueryCmd(uri);
                break;
            default:
                break;
        }
    }

    /**
     * The "query" scheme ignores the rest of the Uri and asks the Bluetooth device for its massage
     * status.
     */
    private void handleQueryCmd(Uri uri) {
        OREBleDeviceManager.getInstance().queryMassageStatus();
    }

    /**
     * Schedules two HTTP status queries for the selected device, one at 1000 ms and one at 2500
     * ms, through the general device manager. Both callbacks are empty here. The Handler is bound
     * to the calling thread's looper, and each runnable reads the selected device only when it
     * runs.
     */
    private void queryHttpMassageStatus() {
        // 延时查询两次状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OREDeviceManager.getInstance().queryStatus(ConfigManager.getInstance().getUser(), OREDeviceManager.getInstance().getSelectedDevice().getId(), new OREHttpCallback() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                    @Override
                    public void onFailure(String reason, String detail) {

                    }
                });
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OREDeviceManager.getInstance().queryStatus(ConfigManager.getInstance().getUser(), OREDeviceManager.getInstance().getSelectedDevice().getId(), new OREHttpCallback() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                    @Override
                    public void onFailure(String reason, String detail) {

                    }
                });
            }
        }, 2500);
    }

    /**
     * Toggles the bed alarm from the cached model state. When it is off, four bytes are packed
     * from the stored settings in the order hour, minute, repeat, type, each cast to byte, which
     * keeps its low 8 bits; for example 7:30 sends {7, 30, repeat, type}.
     */
    private void handleAlarmCmd(Uri uri) {
        if (!(OREBleDeviceManager.getInstance().isAvailable())) {
            tipLocalDisconnect();
            showOffline();
        } else {
            OREBleModel bleModel = OREBleDeviceManager.getInstance().getSelectedDevice();
            if (bleModel.isAlarmOn()) {
                OREBleDeviceManager.getInstance().turnOffAlarm(null);
            } else {
                byte[] alarmData = new byte[]{(byte) ConfigManager.getInstance().getAlarmHour(),
                        (byte) ConfigManager.getInstance().getAlarmMin(),
                        (byte) ConfigManager.getInstance().getAlarmRepeat(),
                        (byte) ConfigManager.getInstance().getAlarmType()};
                OREBleDeviceManager.getInstance().turnOnAlarm(alarmData);
            }
            // For CB and Dacheng beds the alarm state is queried 600 ms after the toggle. The
            // answer arrives through the status callback, which refreshes the alarm page and sets
            // or cancels the local alarm.
            if (bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_CB ||
                    bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OREBleDeviceManager.getInstance().queryAlarmStatus();
                    }
                }, 600);
            }
        }

    }

    /**
     * The authority picks the alarm settings screen: sound, repeat or wake-up. A "type=ble" query
     * parameter adds the same "type" extra to the intent. Other authorities open nothing, and a
     * null authority would throw in the String switch.
     */
    private void handleAlarmSettingCmd(Uri uri) {
        String host = uri.getAuthority();
        String type = uri.getQueryParameter("type");
        if (type != null && type.equals("ble")) {
            switch (host) {
                case "sound":
                    Intent soundIntent = new Intent(getContext(), AlarmSoundActivity.class);
                    soundIntent.putExtra("type", "ble");
                    startActivity(soundIntent);
                    break;
                case "repeat":
                    Intent repeatIntent = new Intent(getContext(), AlarmRepeatActivity.class);
                    repeatIntent.putExtra("type", "ble");
                    startActivity(repeatIntent);
                    break;
                case "wake":
                    Intent wakeIntent = new Intent(getContext(), AlarmWakeUpActivity.class);
                    wakeIntent.putExtra("type", "ble");
                    startActivity(wakeIntent);
                    break;
            }
        } else {
            switch (host) {
                case "sound":
                    startActivity(new Intent(getContext(), AlarmSoundActivity.class));
                    break;
                case "repeat":
                    startActivity(new Intent(getContext(), AlarmRepeatActivity.class));
                    break;
                case "wake":
                    startActivity(new Intent(getContext(), AlarmWakeUpActivity.class));
                    break;
            }
        }
    }

    /**
     * Each massage authority follows one pattern: if the manager is unavailable, show the tip and
     * start reconnecting; otherwise send the command. In both cases swiping is turned off. For
     * example, "time20" calls setMassageTime(20), and "wave3" calls setMassageMode(3).
     */
    private void handleMassageCmd(Uri uri) {
        String host = uri.getAuthority();
        switch (host) {
            case "intensityincrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageIntensityIncrease();
                }
                // Swiping stays off even when no command was sent; only the motor "stop" command
                // turns it back on.
                viewPager.setPagingEnabled(false);
                break;
            case "intensitydecrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageIntensityDecrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headintensityincrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageHeadIntensityIncrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headintensitydecrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageHeadIntensityDecrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footintensityincrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageFootIntensityIncrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footintensitydecrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageFootIntensityDecrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "waveincrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageModeIncrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "wavedecrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageModeDecrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "time10":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageTime(10);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "time20":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageTime(20);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "time30":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageTime(30);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "intensity1":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageIntensity(1);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "intensity2":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageIntensity(2);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "intensity3":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageIntensity(3);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headintensity1":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageHeadIntensity(1);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headintensity2":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageHeadIntensity(2);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headintensity3":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageHeadIntensity(3);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footintensity1":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageFootIntensity(1);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footintensity2":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageFootIntensity(2);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footintensity3":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageFootIntensity(3);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "wave1":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageMode(1);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "wave2":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageMode(2);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "wave3":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().setMassageMode(3);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "timeincrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageTimeIncrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "timedecrease":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().massageTimeDecrease();
                }
                viewPager.setPagingEnabled(false);
                break;
            case "switch":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    // On and off are chosen from the massage flag in the cached device model, so
                    // the command depends on the last state the app received.
                    if (OREBleDeviceManager.getInstance().getSelectedDevice().isMassageOn()) {
                        OREBleDeviceManager.getInstance().turnOffMassage();
                    } else {
                        OREBleDeviceManager.getInstance().turnOnMassage();
                    }
                }
                viewPager.setPagingEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * The only light command, "on", toggles: it turns the light off if the cached model says it is
     * on, and on otherwise.
     */
    private void handleLightCmd(Uri uri) {
        String host = uri.getAuthority();
        switch (host) {
            case "on":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    if (OREBleDeviceManager.getInstance().getSelectedDevice().isLightOn()) {
                        OREBleDeviceManager.getInstance().turnOffLight();
                    } else {
                        OREBleDeviceManager.getInstance().turnOnLight();
                    }
                }
                viewPager.setPagingEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Each authority recalls one stored bed position through callMemory. "m1" and "memory" both
     * send MEMORY_TYPE_MEMORY1, and any other authority sends nothing.
     */
    private void handleMemoryCmd(Uri uri) {
        String host = uri.getAuthority();
        switch (host) {
            case "flat":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_FLAT);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "zg":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_ZG);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "m1":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_MEMORY1);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "m2":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_MEMORY2);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "anti":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_ANTI);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "lounge":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_LOUNGE);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "memory":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_MEMORY1);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "tv":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().callMemory(BedControlInterface.MEMORY_TYPE_TV);
                }
                viewPager.setPagingEnabled(false);
                break;
            default:
                break;
        }

    }

    /**
     * Bed selection uses 0 for both sides, 1 for bed A and 2 for bed B. Increase cycles 0→2→1→0
     * and decrease cycles 0→1→2→0; for example, index 1 with "bedincrease" becomes 0. The result
     * is stored in ConfigManager and on the selected device. Then the current page's status is
     * queried again and every page refreshes. An unknown authority keeps the stored value but
     * still runs these steps.
     */
    private void handleBedCmd(Uri uri) {
        String host = uri.getAuthority();
        int index = ConfigManager.getInstance().getBedSelection();
        switch (host) {
            case "beda":
                index = 1;
                ConfigManager.getInstance().setBedSelection(1);
                break;
            case "bedb":
                index = 2;
                ConfigManager.getInstance().setBedSelection(2);
                break;
            case "bedab":
                index = 0;
                ConfigManager.getInstance().setBedSelection(0);
                break;
            case "bedincrease":
                switch (index) {
                    case 0:
                        index = 2;
                        break;
                    case 1:
                        index = 0;
                        break;
                    case 2:
                        index = 1;
                    default:
                        break;
                }
                ConfigManager.getInstance().setBedSelection(index);
                break;
            case "beddecrease":
                switch (index) {
                    case 0:
                        index = 1;
                        break;
                    case 1:
                        index = 2;
                        break;
                    case 2:
                        index = 0;
                    default:
                        break;
                }
                ConfigManager.getInstance().setBedSelection(index);
                break;
            default:
                break;
        }
        if (OREBleDeviceManager.getInstance().getSelectedDevice() != null) {
            OREBleDeviceManager.getInstance().getSelectedDevice().setBedSelection(index);
        }
        // Only the page on screen is queried again for the newly selected side: index 1 for
        // massage, index 2 for alarm.
        if (viewPager.getCurrentItem() == 1) {
            OREBleDeviceManager.getInstance().queryMassageStatus();
        } else if (viewPager.getCurrentItem() == 2) {
            OREBleDeviceManager.getInstance().queryAlarmStatus();
        }
        for (ControlBaseFragment fragment : fragments) {
            fragment.refreshStatus();
        }
    }

    /**
     * Each up or down authority drives one motor while the control is pressed and turns swiping
     * off, so a drag on the button does not change page. "hpsup" and "hpsdown" map to
     * MOTOR_TYPE_HIPS.
     */
    private void handleMotorCmd(Uri uri) {
        String host = uri.getAuthority();
        // motor ids: 1 head, 2 foot, 3 union, 4 head tilt, 5 lumbar, 6 hps
        switch (host) {
            case "headup":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();

                } else {
                    OREBleDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_HEAD);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headdown":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_HEAD);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "hpsup":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_HIPS);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "hpsdown":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_HIPS);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footup":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_FOOT);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "footdown":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_FOOT);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headtiltup":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_HEADTILT);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "headtiltdown":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_HEADTILT);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "unionup":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_UNION);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "uniondown":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_UNION);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "lumbarup":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorUp(BedControlInterface.MOTOR_TYPE_LUMBAR);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "lumbardown":
                if (!(OREBleDeviceManager.getInstance().isAvailable())) {
                    tipLocalDisconnect();
                    showOffline();
                } else {
                    OREBleDeviceManager.getInstance().motorDown(BedControlInterface.MOTOR_TYPE_LUMBAR);
                }
                viewPager.setPagingEnabled(false);
                break;
            case "stop":
                // "stop" turns swiping back on and sends motorStop without checking availability,
                // so a release always tries to halt the motor.
                viewPager.setPagingEnabled(true);
                OREBleDeviceManager.getInstance().motorStop();
                break;
            default:
                break;
        }
    }


    /**
     * Reuses the single toast, so repeated presses while disconnected update one message rather
     * than queueing many.
     */
    private void tipLocalDisconnect() {
        mToast.setText(R.string.function_not_connected);
        mToast.show();
    }

    /**
     * Same shared-toast pattern, with the same-network message.
     */
    private void tipNeedSameWifi() {
        mToast.setText(R.string.function_need_same_wifi);
        mToast.show();
    }


    /**
     * Schedules an AlarmService start at the device's alarm hour and minute, at second 0, today or
     * tomorrow. The current time is read first so the target can be compared against it. The
     * Intent action "alarm" and request code 233 must match cancelAlarm, because the system finds
     * a pending intent by that identity.
     */
    private void setLocAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int hour = OREBleDeviceManager.getInstance().getSelectedDevice().getAlarmHour();
        int minute = OREBleDeviceManager.getInstance().getSelectedDevice().getAlarmMin();
        BuglyLog.i(TAG, "设置的闹钟hour==" + hour + "minute==" + minute + "week==");
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        // alarm time already passed today: schedule for tomorrow
        if (hour < hourOfDay || (hour == hourOfDay && minute < min) || (hour == hourOfDay && minute == min && sec > 0)) {
            // Example: it is now 08:15:20 and the alarm is 08:15. Seconds are past zero, so 86400
            // seconds are added and the alarm fires tomorrow at 08:15:00. An alarm at 09:00 stays
            // today, and an alarm at exactly the current minute with the seconds at 0 is set for
            // now.
            alarmTime.add(Calendar.SECOND, 24 * 60 * 60);
        }
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.setAction("alarm");
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 233, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // On API 23 and later the alarm fires exactly even in idle mode. On API 19 to 22 setExact
        // is used. Older versions get a daily repeating alarm of 86,400,000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
        }
    }

    /**
     * Builds the same component, action and request code as setLocAlarm, so the system matches the
     * pending intent already scheduled and cancels it. FLAG_CANCEL_CURRENT also cancels any
     * existing matching PendingIntent before it is created again.
     */
    private void cancelAlarm() {
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.setAction("alarm");
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 233, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }


    /**
     * True when ConfigManager's stored connection type is Bluetooth.
     */
    private boolean isBle() {
        return ConfigManager.getInstance().connecionType == ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_BLUETOOTH;
    }


    /**
     * Returns the constant false.
     */
    public boolean isLAN() {
        return false;
    }
}
