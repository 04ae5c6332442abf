/*
 * Shared base for the app's screens that sets up a progress HUD, a reusable toast, the
 * ConfigManager singleton and a location-services dialog, and offers helpers for subclasses.
 * checkPermission launches PermissionsActivity when fine location is missing and shows the dialog
 * when location is off. onActivityResult shows the same dialog when that request returns code 1.
 * goBackLogin clears device, Bluetooth and user state and restarts at RegionalActivity. Subclasses
 * must call super.onCreate before using these fields or helpers.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.util.PermissionsChecker;

public class BaseActivity extends AppCompatActivity {
    protected KProgressHUD kProgressHUD;
    protected Context mContext;
    protected ConfigManager mConfigManager;
    /**
     * Per-instance flag, so each new activity runs the setup once; it only stops a repeated
     * onCreate on the same object.
     */
    private boolean isInit = false;
    protected Toast mToast;
    /**
     * Links the PermissionsActivity launch to the check in onActivityResult.
     */
    private static final int PERMISSIONS_REQUESTCODE = 233;
    static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,};
    private LocationManager locationManager;//定位管理器

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!isInit) {
            isInit = true;
            mContext = this;
            kProgressHUD = KProgressHUD.create(mContext);
            kProgressHUD.setCancellable(false);
            // Created once with empty text, so subclasses call setText and then show on this
            // single Toast object.
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            mConfigManager = ConfigManager.getInstance();
            mConfigManager.init(this.getApplicationContext());
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.common_tip));
            builder.setMessage(getString(R.string.tip_location));
            builder.setNegativeButton(getString(R.string.common_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("2333","fasdadw231");

                }
            });
            // The positive button opens the system location settings, and the negative button only
            // logs. Either button closes the dialog, as AlertDialog buttons do.
            builder.setPositiveButton(getString(R.string.common_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            alertDialog = builder.create();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private AlertDialog alertDialog;

    protected void checkPermission() {
        // VERSION_CODES.O is API 26, so this strict check runs only on API 27 and later, and older
        // versions skip both checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {//8.0以上
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            }
            // 判断定位是否开启
            boolean isLocationOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Location counts as on if either the GPS or the network provider is enabled. This
            // runs even right after the permission screen was launched, so both can appear
            // together.
            if (!isLocationOpen) {
                alertDialog.show();
            }


        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, PERMISSIONS_REQUESTCODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 1: permissions were denied
        if (requestCode == PERMISSIONS_REQUESTCODE && resultCode == 1) {
            alertDialog.show();
        }
    }

    protected void goBackLogin(){
        OREDeviceManager.getInstance().clear();
        // runOnUiThread runs the disconnect at once on the UI thread and posts it otherwise, so it
        // may finish after the clears and navigation below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OREBleDeviceManager.getInstance().disconnectAllDevices();
            }
        });
        OREUserManager.getInstance().clear();
        Intent intent = new Intent(this, RegionalActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so back cannot
        // return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

}
