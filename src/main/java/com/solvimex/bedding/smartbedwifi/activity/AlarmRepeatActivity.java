/*
 * Lets the user pick which weekdays an alarm repeats on and keeps the choice as a bitmask. Bits 0
 * to 6 stand for Sunday to Saturday, and bit 7 is a flag. The initial mask comes from
 * ConfigManager in BLE mode and from the selected Wi-Fi device otherwise. Each tap toggles one day
 * bit and then sets or clears the flag. onPause writes the final mask back.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.os.Bundle;
import android.util.Log;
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

public class AlarmRepeatActivity extends BaseActivity {
    ImageButton backBtn;
    ListView repeatList;
    AlarmOptionAdapter adapter;
    List<InfoItemModel> days = new ArrayList<>();
    InfoItemModel sunDay, monDay, tuesDay, wednesDay, thursDay, friDay, saturDay;
    /**
     * Day bits sit at the same index as the rows in days, so a list position can be used directly
     * as a shift amount.
     */
    int repeat = 0;

    boolean isBle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_repeat);

        // Any non-null "type" extra switches to BLE mode; the extra's value is never read.
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            isBle = true;
        }

        backBtn = (ImageButton) findViewById(R.id.alarm_repeat_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (isBle) {
            this.repeat = ConfigManager.getInstance().getAlarmRepeat();
        } else {
            this.repeat = OREDeviceManager.getInstance().getSelectedDevice().getAlarmRepeat();
        }
        repeatList = (ListView) findViewById(R.id.alarm_repeat_list);
        // The InfoItemModel edit flag is used here as the row's checked state, taken from the
        // matching bit of repeat.
        sunDay = new InfoItemModel(
                getString(R.string.alarm_repeat_sunday),
                "",
                (repeat & (1 << 0)) != 0
        );
        monDay = new InfoItemModel(
                getString(R.string.alarm_repeat_monday),
                "",
                (repeat & (1 << 1)) != 0
        );
        tuesDay = new InfoItemModel(
                getString(R.string.alarm_repeat_tuesday),
                "",
                (repeat & (1 << 2)) != 0
        );
        wednesDay = new InfoItemModel(
                getString(R.string.alarm_repeat_wednesday),
                "",
                (repeat & (1 << 3)) != 0
        );
        thursDay = new InfoItemModel(
                getString(R.string.alarm_repeat_thursday),
                "",
                (repeat & (1 << 4)) != 0
        );
        friDay = new InfoItemModel(
                getString(R.string.alarm_repeat_friday),
                "",
                (repeat & (1 << 5)) != 0
        );
        saturDay = new InfoItemModel(
                getString(R.string.alarm_repeat_saturday),
                "",
                (repeat & (1 << 6)) != 0
        );
        days.add(sunDay);
        days.add(monDay);
        days.add(tuesDay);
        days.add(wednesDay);
        days.add(thursDay);
        days.add(friDay);
        days.add(saturDay);


        adapter = new AlarmOptionAdapter(mContext, days);
        repeatList.setAdapter(adapter);

        repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("233", "重复值" + repeat);
                if (days.get(position).isCanEdit()) {
                    // If the row was checked, its bit is cleared; otherwise it is set. The row's
                    // checked flag flips to match.
                    repeat &= ~(1 << position);
                    days.get(position).setCanEdit(false);
                } else {
                    repeat |= (1 << position);
                    days.get(position).setCanEdit(true);
                }

                // DACHENG Bluetooth beds keep bit 7 only while at least one day is selected.
                // Example: mask 0x81 (Sunday plus flag) and the user taps Sunday: 0x80 = 128,
                // which becomes 0. From 0, tapping Monday gives 0x02, then 0x82.
                if (isBle && (OREBleDeviceManager.getInstance().getSelectedDevice() != null)
                        && (OREBleDeviceManager.getInstance().getSelectedDevice().getDeviceType() ==
                        OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG)) {
                    if (repeat == 128) {
                        repeat = 0;
                    }
                    if (repeat != 0) {
                        repeat = repeat | (1 << 7);
                    }
                } else {
                    // Every other device keeps bit 7 set, even when no day is selected.
                    repeat |= (1 << 7);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        // The mask is always saved to the config; for a Wi-Fi device it is also stored on the
        // selected device.
        mConfigManager.setAlarmRepeat(repeat);
        if (!isBle) {
            OREDeviceManager.getInstance().getSelectedDevice().setAlarmRepeat(repeat);
        }
        super.onPause();
    }
}
