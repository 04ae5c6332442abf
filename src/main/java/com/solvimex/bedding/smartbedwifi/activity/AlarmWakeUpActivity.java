/*
 * Lets the user pick which action an alarm wakes with from a single-choice list, and saves the
 * pick whenever the screen pauses. A non-null "type" intent extra selects the Bluetooth path,
 * which reads and writes the code through ConfigManager only. Otherwise the code is read from the
 * selected Wi-Fi device and written back to it as well as to ConfigManager. A Bluetooth device of
 * the DACHENG type gets a two-item list, and every other case gets a five-item list. `type` holds
 * the current code, and `lastItem` is the one entry whose canEdit flag the click handlers move
 * from row to row.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.adapter.AlarmOptionAdapter;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmWakeUpActivity extends BaseActivity {

    ImageButton backBtn;

    ListView typeList;
    AlarmOptionAdapter adapter;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_wake_up);
        // Only the extra's presence matters: any non-null value selects the Bluetooth path. isBle
        // must be set before the reads below and stays fixed for onPause.
        if (getIntent().getStringExtra("type") != null) {
            isBle = true;
        }
        backBtn = (ImageButton) findViewById(R.id.alarm_wake_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmWakeUpActivity.this.finish();
            }
        });

        if (isBle) {
            type = ConfigManager.getInstance().getAlarmType();
        } else {
            // The Wi-Fi path dereferences the selected device directly, so a device must already
            // be selected when this screen opens.
            type = OREDeviceManager.getInstance().getSelectedDevice().getAlarmType();
        }
        typeList = (ListView) findViewById(R.id.alarm_wake_list);
        // All six items start unmarked, and canEdit serves as the selection mark. Through
        // lastItem, at most one item has it set at a time.
        noneType = new InfoItemModel(getString(R.string.alarm_type_none), "", false);
        m1Type = new InfoItemModel(getString(R.string.alarm_type_m1), "", false);
        memoryType = new InfoItemModel(getString(R.string.alarm_type_mmemory), "", false);
        m2Type = new InfoItemModel(getString(R.string.alarm_type_m2), "", false);
        massageType = new InfoItemModel(getString(R.string.alarm_type_massage), "", false);
        lightType = new InfoItemModel(getString(R.string.alarm_type_light), "", false);
        // Only a Bluetooth device of the DACHENG type gets the short list. A Bluetooth screen with
        // no selected device, or with another type, falls to the five-item list, yet onPause still
        // saves only to ConfigManager.
        if (isBle && OREBleDeviceManager.getInstance().getSelectedDevice() != null && OREBleDeviceManager.getInstance().getSelectedDevice().getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG) {
            types.add(memoryType);
            types.add(massageType);
            // Any code other than 20 preselects massage, and `type` follows what is shown.
            switch (type) {
                case ConfigManager.ALARM_WAKE_TYPE_MEMORY:
                    memoryType.setCanEdit(true);
                    lastItem = memoryType;
                    break;
                case ConfigManager.ALARM_WAKE_TYPE_MASSAGE:
                    massageType.setCanEdit(true);

                    lastItem = massageType;
                    break;
                default:
                    type = ConfigManager.ALARM_WAKE_TYPE_MASSAGE;
                    massageType.setCanEdit(true);
                    lastItem = massageType;
                    break;
            }

            adapter = new AlarmOptionAdapter(mContext, types);
            typeList.setAdapter(adapter);
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (lastItem != null) {
                        lastItem.setCanEdit(false);
                    }
                    // Positions follow the order of types.add above: 0 is memory and 1 is massage.
                    // Reordering the list requires matching changes in the switch below.
                    types.get(position).setCanEdit(true);
                    lastItem = types.get(position);
                    switch (position) {
                        case 0:
                            type = ConfigManager.ALARM_WAKE_TYPE_MEMORY;
                            break;
                        case 1:
                            type = ConfigManager.ALARM_WAKE_TYPE_MASSAGE;
                            break;

                    }
                    // Redraws the rows so the old mark clears and the new one shows.
                    adapter.notifyDataSetChanged();
                }

            });
        } else {
            types.add(noneType);
            types.add(m1Type);
            types.add(m2Type);
            types.add(massageType);
            types.add(lightType);
            // Unlike the short list, a code that matches none of these cases leaves every item
            // unmarked, lastItem null and `type` unchanged until a row is tapped, so onPause
            // writes the original code back.
            switch (type) {
                case ConfigManager.ALARM_WAKE_TYPE_M1:
                    m1Type.setCanEdit(true);
                    lastItem = m1Type;
                    break;
                case ConfigManager.ALARM_WAKE_TYPE_M2:
                    m2Type.setCanEdit(true);
                    lastItem = m2Type;
                    break;
                case ConfigManager.ALARM_WAKE_TYPE_MASSAGE:
                    massageType.setCanEdit(true);
                    lastItem = massageType;
                    break;
                case ConfigManager.ALARM_WAKE_TYPE_LIGHT:
                    lightType.setCanEdit(true);
                    lastItem = lightType;
                    break;
                case ConfigManager.ALARM_WAKE_TYPE_NONE:
                    noneType.setCanEdit(true);
                    lastItem = noneType;
                    break;
            }

            adapter = new AlarmOptionAdapter(mContext, types);
            typeList.setAdapter(adapter);
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (lastItem != null) {
                        lastItem.setCanEdit(false);
                    }
                    types.get(position).setCanEdit(true);
                    lastItem = types.get(position);
                    // Position maps to a code by list order: 0 none, 1 M1, 2 M2, 3 massage, 4
                    // light. For example, tapping the fourth row stores ALARM_WAKE_TYPE_MASSAGE.
                    switch (position) {
                        case 0:
                            type = ConfigManager.ALARM_WAKE_TYPE_NONE;
                            break;
                        case 1:
                            type = ConfigManager.ALARM_WAKE_TYPE_M1;
                            break;
                        case 2:
                            type = ConfigManager.ALARM_WAKE_TYPE_M2;
                            break;
                        case 3:
                            type = ConfigManager.ALARM_WAKE_TYPE_MASSAGE;
                            break;
                        case 4:
                            type = ConfigManager.ALARM_WAKE_TYPE_LIGHT;
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }

            });
        }


    }

    /**
     * Created with the object, so the list is empty and ready before onCreate fills it. Each
     * entry's index is what the click handlers map to a code.
     */
    List<InfoItemModel> types = new ArrayList<>();
    InfoItemModel noneType, m1Type, m2Type, memoryType, massageType, lightType;
    InfoItemModel lastItem;

    boolean isBle = false;

    @Override
    protected void onPause() {
        // Saving runs on every pause, not only on back, so leaving the app also commits the
        // choice. The Wi-Fi path writes both the device and ConfigManager.
        if (!isBle) {
            OREDeviceManager.getInstance().getSelectedDevice().setAlarmType(type);
        }

        mConfigManager.setAlarmType(type);
        super.onPause();

    }
}
