package com.solvimex.bedding.smartbedwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.FunctionActivity;
import com.solvimex.bedding.smartbedwifi.activity.peripheralConfigActivity;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;
import com.solvimex.bedding.smartbedwifi.model.BleManager.LHBleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.BleBed;

/** Test helper for the Bluetooth tests: a signed-in user on the main screen, in Bluetooth mode, and its touches. */
class BleJobs {
    Cloud cloud;
    ActivityController<FunctionActivity> controller;
    FunctionActivity screen;

    /** Signs in, then opens the main screen with Bluetooth LE on and location allowed. */
    void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the singletons outlive a test: they take this test's application and adapter
        ReflectionHelpers.setField(ConfigManager.getInstance(), "isInit", false);
        ConfigManager.getInstance().connecionType = ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_WIFI;
        ReflectionHelpers.setField(LHBleManager.getInstance(), "mContext", null);
        OREBleDeviceManager.getInstance().init(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        cloud = new Cloud();
        cloud.signIn("ble@example.com", "abc12345");
        controller = Robolectric.buildActivity(FunctionActivity.class).setup().visible();
        screen = controller.get();
    }

    void stop() {
        LHBleManager.getInstance().disConnectAllDevices();
        OREBleDeviceManager.getInstance().disconnectAllDevices();
        cloud.stop();
    }

    /** The drawer's Bluetooth radio: Bluetooth mode, which starts a 2 s scan. */
    void bluetoothMode() {
        screen.findViewById(R.id.function_slidemenu_menu_bluetooth).performClick();
        idle(0);
    }

    /** Bluetooth mode, a bed of this kind nearby, and a tap on its row. */
    BleBed connect(BleBed.Type type) {
        bluetoothMode();
        BleBed bed = new BleBed(type, "AA:BB:CC:00:00:0" + type.ordinal(), type + " bed");
        bed.advertise();
        idle(2100);
        tapRow(type + " bed");
        return bed;
    }

    /** The motor-count screen the Bluetooth page opened: picks a count, saves, and returns. */
    void configureMotors(int countButton) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(peripheralConfigActivity.class.getName(), started.getComponent().getClassName());
        peripheralConfigActivity config = Robolectric.buildActivity(peripheralConfigActivity.class, started).setup().get();
        config.findViewById(countButton).performClick();
        config.findViewById(R.id.peripheral_config_btn_save).performClick();
        assertTrue(config.isFinishing());
        controller.pause().resume();
        idle(0);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the drawer's row showing this name and waits for the link (or the disconnect). */
    void tapRow(String name) {
        ListView list = screen.findViewById(R.id.function_slidemenu_devicelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((OREBleModel) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                idle(500);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    BleFunctionFragment blePage() {
        Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.function_host_fragment);
        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(page), page instanceof BleFunctionFragment);
        return (BleFunctionFragment) page;
    }

    /** The control page at this index of the pager. */
    ControlBaseFragment page(int index) {
        return blePage().fragments.get(index);
    }

    /** The view with this id on the Bluetooth page. */
    <T extends View> T view(int id) {
        return blePage().getView().findViewById(id);
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A short tap: down, then up. */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the button for ms, then releases it, as a finger does. */
    void hold(View v, long ms) {
        touch(v, MotionEvent.ACTION_DOWN);
        idle(ms);
        touch(v, MotionEvent.ACTION_UP);
        idle(700);
    }
}
