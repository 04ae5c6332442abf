/*
 * The main screen after login: it hosts a navigation fragment picked by connection type and a side
 * drawer with the user's name, an add button, a Bluetooth/Wi-Fi radio menu and one device list.
 * The menu writes mConfigManager.connecionType, and isBle reads it to choose every branch.
 * refreshDeviceList either starts a BLE scan or fetches the bound Wi-Fi devices from the server.
 * The BLE manager's scan, connect and operate callbacks, set in onResume, update the BLE adapter
 * and stop the progress HUD and swipe spinner that refreshDeviceList and selectDevice started.
 * initNav and initMenu must run before any refresh, because the listeners and callbacks use the
 * drawer, adapters and refresh layout that they create.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.adapter.BleDeviceAdapter;
import com.solvimex.bedding.smartbedwifi.adapter.DeviceAdapter;
import com.solvimex.bedding.smartbedwifi.fragment.PositionControlFragment;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.DeviceConnectCallback;
import com.solvimex.bedding.smartbedwifi.model.DeviceOperateCallback;
import com.solvimex.bedding.smartbedwifi.model.DeviceScanCallback;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FunctionActivity extends BaseActivity {
    private final static String TAG = "FunctionActivity";

    protected DrawerLayout drawerLayout;
    protected ImageButton leftMenuBtn;
    protected ListView deviceList;
    protected DeviceAdapter deviceAdapter;
    protected SwipeRefreshLayout refreshLayout;
    protected TextView userName;
    protected ImageView userImg;
    protected RadioGroup menu;
    protected ImageButton addBtn;

    protected BleDeviceAdapter bleDeviceAdapter;
    protected ListView bleDeviceList;

    protected int motorNum = 2;
    protected NavController navController;
    protected PositionControlFragment controlFragment;
    /**
     * Declared as the base manager but always holding the Wi-Fi singleton; every use below casts
     * it to OREDeviceManager, which is the same object that OREDeviceManager.getInstance() returns
     * in refreshDeviceList.
     */
    OREBaseDeviceManager deviceManager= OREDeviceManager.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // Must be found before refreshDeviceConfig runs, since switchFragment navigates through
        // it.
        navController = Navigation.findNavController(this, R.id.function_host_fragment);

        // initNav comes first because the menu's item listener closes drawerLayout;
        // refreshDeviceConfig then shows the fragment for the stored connection type.
        initNav();
        initMenu();
        refreshDeviceConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In Wi-Fi mode the server list is refetched on every resume; in BLE mode scanning waits
        // for the drawer to open, a swipe or a menu change.
        if (!isBle()) {
            refreshDeviceList();
        }
        refreshUserInfo();
        checkPermission();

        // Set again on each resume so the BLE manager reports scans, connections and operations to
        // this activity's adapters and views.
        setCallback();

        if (userName != null){
            userName.setText(mConfigManager.getUser().getUser_name());
        }
    }

    /**
     * Empty marker event: posting it finishes this activity, but only while it is registered,
     * between onStart and onStop.
     */
    public static class MessageEvent { }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode makes finish() run on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }else {
            super.onBackPressed();
        }
    }

    private void initNav(){
        leftMenuBtn = findViewById(R.id.function_nav_leftmenu);
        leftMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        drawerLayout = findViewById(R.id.function_drawer);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Each time the drawer opens in BLE mode a fresh scan starts, so the list shows
                // nearby devices rather than a stored list.
                if (isBle()){
                    refreshDeviceList();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void initMenu(){
        addBtn = findViewById(R.id.function_slidemenu_btn_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDevice();
            }
        });
        userImg = findViewById(R.id.function_slidemenu_img_user);
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FunctionActivity.this,UserInfoActivity.class);
                startActivity(intent);
            }
        });
        deviceList = findViewById(R.id.function_slidemenu_devicelist);
        // The Wi-Fi adapter starts on the manager's bound-device list; refreshDeviceList later
        // replaces its data after each server fetch.
        deviceAdapter = new DeviceAdapter(mContext,((OREDeviceManager)deviceManager).getBindedDevices() );
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectDevice(position);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        refreshLayout = findViewById(R.id.function_slidemenu_refresh);
        // A swipe refetches for the current mode; the spinner is stopped by onScanFinished, by the
        // HTTP callbacks, or at once when Bluetooth is off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDeviceList();
            }
        });

        userName = findViewById(R.id.function_slidemenu_text_name);
        userName.setText(mConfigManager.getUser().getUser_name());
        menu = findViewById(R.id.function_slidemenu_radiogroup_memu);
        menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The connection type is written before refreshDeviceConfig in each branch because
                // switchFragment reads it through isBle. The add button is hidden in Bluetooth
                // mode, so setup of new devices is reachable only in Wi-Fi mode.
                switch (checkedId){
                    case R.id.function_slidemenu_menu_bluetooth:
                        checkPermission();
                        deviceList.setAdapter(bleDeviceAdapter);
                        addBtn.setVisibility(View.INVISIBLE);
                        mConfigManager.connecionType = ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_BLUETOOTH;
                        OREBleDeviceManager.getInstance().init(getApplication());
                        refreshDeviceConfig();
                        break;
                    case R.id.function_slidemenu_menu_wifi:
                        deviceList.setAdapter(deviceAdapter);
                        addBtn.setVisibility(View.VISIBLE);
                        mConfigManager.connecionType = ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_WIFI;
                        refreshDeviceConfig();
                        break;
                }
                // Runs for any checked id, so every menu change reloads the list for the newly
                // chosen mode.
                refreshDeviceList();
            }
        });

        // Created after the listeners are attached, which is enough because the menu listener that
        // uses it only fires on a later user action.
        bleDeviceAdapter = new BleDeviceAdapter(mContext,OREBleDeviceManager.getInstance().getDiscoveryDevices() ,null);
    }

    /**
     * The single source of the current mode; it reads shared config, so a change made elsewhere in
     * mConfigManager also changes this screen's branches.
     */
    private boolean isBle(){
        return mConfigManager.connecionType == ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_BLUETOOTH;
    }

    private void switchFragment(){
        if (isBle()){
            navController.navigate(R.id.navigation_ble);
        }else {
            navController.navigate(R.id.navigation_wifi);
        }
    }

    /**
     * BLE mode: an out-of-range row is ignored; tapping the connected device disconnects it, and
     * any other tap shows the HUD and starts a connect whose result arrives in the connect
     * callbacks. Wi-Fi mode: the index is stored in the manager and mirrored in the adapter.
     * Example: refreshDeviceList passes -1 for an empty list, which is clamped to 0 here.
     */
    private void selectDevice(int position){
        if (isBle()){
            if (position < 0 || position >= OREBleDeviceManager.getInstance().getDiscoveryDevices().size()){
                return;
            }
            refreshDeviceConfig();

            OREBleModel prv = OREBleDeviceManager.getInstance().getSelectedDevice();
            OREBleModel cur = OREBleDeviceManager.getInstance().getDiscoveryDevices().get(position);
            if (prv != null){
                BuglyLog.i(TAG,"蓝牙://///上一个设备:"+prv.getBleDevice().getKey()+
                                                "当前选中设备:"+cur.getBleDevice().getKey());

            }
            // The toggle needs all three checks: a previous device that is not connected, or one
            // with a different key, leads to a new connect rather than a disconnect.
            if (prv != null && prv.isConnected() && prv.getBleDevice().getKey().equals(cur.getBleDevice().getKey())){
                OREBleDeviceManager.getInstance().disconnect();
                // The HUD and selection are cleared here at once; onDisconnect does the same again
                // if the manager reports the disconnect.
                kProgressHUD.dismiss();
                mToast.setText(R.string.function_disconnect);
                mToast.show();
                refreshDeviceConfig();
                bleDeviceAdapter.setSelectedDevice(null);
                bleDeviceAdapter.notifyDataSetChanged();
            }else {
                // The HUD stays up until onConnectSuccessed or onConnectFailed dismisses it.
                kProgressHUD.show();
                OREBleDeviceManager.getInstance().connectdevice(cur);
            }
        }else {
            if (position < 0){
                position = 0;
            }

            ((OREDeviceManager)deviceManager).setSelectedDeviceIndex(position);

            refreshDeviceConfig();
            deviceAdapter.setSelectedPosition(position);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void setupDevice(){
        Intent intent = new Intent(this,SetupDeviceActivity.class);
        startActivity(intent);
    }

    private void setCallback(){
        // Each discovery reloads the whole discovered list into the adapter; only onScanFinished
        // ends the HUD and spinner that refreshDeviceList started.
        OREBleDeviceManager.getInstance().setDeviceScanCallback(new DeviceScanCallback() {
            @Override
            public void onDiscoveryDevice(OREBaseDeviceModel device) {
                BuglyLog.i(TAG,"蓝牙:///发现设备"+device.getName());
                bleDeviceAdapter.setDatas(OREBleDeviceManager.getInstance().getDiscoveryDevices());
                bleDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished() {
                bleDeviceAdapter.setDatas(OREBleDeviceManager.getInstance().getDiscoveryDevices());
                bleDeviceAdapter.notifyDataSetChanged();
                kProgressHUD.dismiss();
                refreshLayout.setRefreshing(false);
            }
        });
        // Success marks the device as selected in the adapter, failure leaves the selection as it
        // was, and a disconnect clears it.
        OREBleDeviceManager.getInstance().setDeviceConnectCallback(new DeviceConnectCallback() {
            @Override
            public void onConnectSuccessed(OREBaseDeviceModel device) {
                kProgressHUD.dismiss();
                bleDeviceAdapter.setSelectedDevice((OREBleModel)device);
                bleDeviceAdapter.notifyDataSetChanged();
                mToast.setText(R.string.function_connected);
                refreshDeviceConfig();
                mToast.show();
            }

            @Override
            public void onConnectFailed(OREBaseDeviceModel device) {
                kProgressHUD.dismiss();
                refreshDeviceConfig();
                mToast.setText(R.string.function_connect_fail);
                mToast.show();
            }

            @Override
            public void onDisconnect(OREBaseDeviceModel device) {
                kProgressHUD.dismiss();
                mToast.setText(R.string.function_disconnect);
                mToast.show();
                refreshDeviceConfig();
                bleDeviceAdapter.setSelectedDevice(null);
                bleDeviceAdapter.notifyDataSetChanged();
            }
        });

        OREBleDeviceManager.getInstance().setOperateCallback(new DeviceOperateCallback() {
            @Override
            public void onOperateSuccess(OREBaseDeviceModel device, int code) {

                // Codes 1-7 are memory position operations
                switch (code){
                    // Operation codes outside 1 to 7 succeed with no message.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:{
                        mToast.setText(R.string.function_memory_save);
                        mToast.show();
                    }break;
                }
            }

            @Override
            public void onOperateFailed(OREBaseDeviceModel device, int code,int err,String msg) {
                // Only the no-permission error sends the user back to login; other failures show
                // nothing.
                if (err == ERROR_CODE_NO_PERMISSION){
                    goBackLogin();
                }
            }
        });
    }

    /**
     * Navigates on every call, including after each connect, fail and disconnect callback and each
     * Wi-Fi selection.
     */
    private void refreshDeviceConfig(){
        switchFragment();
    }

    private void refreshUserInfo(){
        OREUserManager.getInstance().queryUserInfo(mConfigManager.getUser(), new OREHttpCallback() {
            @Override
            public void onFailure(String code, String message) {
                // Only the exact message "Invalid token" forces a return to login; other failures
                // leave the screen as it is.
                if (message.equals("Invalid token")){
                    goBackLogin();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // On success the name is read again from the config user, and the null check
                // covers callbacks that arrive before initMenu has bound the view.
                if (userName != null) {
                    userName.setText(mConfigManager.getUser().getUser_name());
                }
            }
        });
    }

    private void refreshDeviceList(){
        if (isBle()){
            if (!OREBleDeviceManager.getInstance().isBleEnable()) {
                // With Bluetooth off, the system enable dialog is requested and the spinner stops
                // without scanning; the user must refresh again after enabling.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                refreshLayout.setRefreshing(false);
            }else {
                kProgressHUD.show();
                OREBleDeviceManager.getInstance().startScan(2);
            }
        }else {
            OREDeviceManager.getInstance().getBindDevice(mConfigManager.getUser(), new OREHttpCallback() {
                @Override
                public void onFailure(String code, String message) {
                    kProgressHUD.dismiss();
                    // The failure message is still shown as a toast after goBackLogin is called.
                    if (message.equals("Invalid token")){
                        goBackLogin();
                    }
                    mToast.setText(message);
                    mToast.show();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject response) {
                    kProgressHUD.dismiss();
                    refreshLayout.setRefreshing(false);

                    deviceAdapter.setSelectedPosition(((OREDeviceManager)deviceManager).getSelectedDeviceIndex());
                    List<OREDeviceModel> devices = ((OREDeviceManager)deviceManager).getBindedDevices();
                    if (devices.size() != 0 ){
                        if (((OREDeviceManager)deviceManager).getSelectedDeviceIndex() == -1){
                            selectDevice(0);
                        }
                    }else {
                        selectDevice(-1);
                    }
                    deviceAdapter.setDatas(devices);
                    deviceAdapter.setSelectedPosition(((OREDeviceManager)deviceManager).getSelectedDeviceIndex());
                    deviceAdapter.notifyDataSetChanged();

                }
            });
        }
    }
}
