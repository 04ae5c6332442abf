package com.solvimex.bedding.smartbedwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;

import org.json.JSONObject;

/**
 * 外设配置: the user picks how many motors the bed has (2, 3 or 4).
 * Wi-Fi (extra "device", an id starting with "6"): the count is sent as the bed type 20 / 30 / 40
 * and kept in the model's tags, which getMotorNumber reads. Bluetooth (no extra): the count is set
 * on the selected OREBleModel.
 */
public class peripheralConfigActivity extends BaseActivity {

    private ImageButton backBtn;
    private Button twoMotorBtn;
    private Button threeMotorBtn;
    private Button fourMotorBtn;
    private Button saveBtn;

    /** Null on the Bluetooth path. */
    private OREDeviceModel deviceModel;
    private int motorNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peripheral_config);
        initView();

        Intent intent = getIntent();
        deviceModel = (OREDeviceModel) intent.getSerializableExtra("device");
        // The current count is preselected. A newly bound bed has no tags yet, so none is.
        if (deviceModel != null) {
            selectMotorNumber(deviceModel.getTags() == null ? 0 : deviceModel.getMotorNumber());
        } else {
            OREBleModel bleModel = OREBleDeviceManager.getInstance().getSelectedDevice();
            selectMotorNumber(bleModel == null ? 0 : bleModel.getMotorNumber());
        }
    }

    private void initView() {
        backBtn = findViewById(R.id.peripheral_config_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        twoMotorBtn = findViewById(R.id.peripheral_config_btn_two);
        twoMotorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMotorNumber(2);
            }
        });
        threeMotorBtn = findViewById(R.id.peripheral_config_btn_three);
        threeMotorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMotorNumber(3);
            }
        });
        fourMotorBtn = findViewById(R.id.peripheral_config_btn_four);
        fourMotorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMotorNumber(4);
            }
        });
        saveBtn = findViewById(R.id.peripheral_config_btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Save is enabled only once a count of 2 to 4 is chosen.
     */
    private void selectMotorNumber(int number) {
        motorNumber = number;
        twoMotorBtn.setSelected(number == 2);
        threeMotorBtn.setSelected(number == 3);
        fourMotorBtn.setSelected(number == 4);
        saveBtn.setEnabled(number >= 2 && number <= 4);
    }

    private void save() {
        if (deviceModel == null) {
            OREBleModel bleModel = OREBleDeviceManager.getInstance().getSelectedDevice();
            if (bleModel != null) {
                bleModel.setMotorNumber(motorNumber);
            }
            finish();
            return;
        }
        // 2 motors → bed type 20 → tags "20", and so on.
        final int bedType = motorNumber * 10;
        saveBtn.setEnabled(false);
        kProgressHUD.show();
        OREDeviceManager.getInstance().setDeviceType(mConfigManager.getUser(), deviceModel.getId(), bedType, new OREHttpCallback() {
            @Override
            public void onFailure(String status, String info) {
                kProgressHUD.dismiss();
                if ("Invalid token".equals(info)) {
                    goBackLogin();
                }
                saveBtn.setEnabled(true);
                mToast.setText(info);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                kProgressHUD.dismiss();
                String tags = String.valueOf(bedType);
                // The extra is a copy, so the cached and the selected model are set too.
                deviceModel.setTags(tags);
                OREDeviceModel cached = OREDeviceManager.getInstance().getDevice(deviceModel.getId());
                if (cached != null) {
                    cached.setTags(tags);
                }
                if (deviceModel.isEqual(OREDeviceManager.getInstance().getSelectedDevice())) {
                    OREDeviceManager.getInstance().getSelectedDevice().setTags(tags);
                }
                finish();
            }
        });
    }
}
