package com.solvimex.bedding.smartbedwifi.fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.adapter.AlarmSettingAdapter;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟界面 (Bluetooth CB and Dacheng beds). The alarm that switch-on sends is kept in
 * ConfigManager (time, repeat, wake-up action, sound). An "alarm off" report from the bed zeroes
 * those values unless ConfigManager.isEdit(), so an edit or a switch-off sets it until the alarm is
 * switched on with them, or until another bed or side is shown. The page shows the bed's alarm while it is on and no edit is
 * pending, otherwise the values switch-on will send. It is not an AlarmFragment: the Bluetooth
 * screen swaps an AlarmFragment page for this one.
 */
public class BleAlarmFragment extends ControlBaseFragment {

    // 闹钟开关
    ImageButton alarmSwitchBtn;
    // 时间、重复、唤醒方式、铃声
    ListView settingList;
    AlarmSettingAdapter settingAdapter;
    List<InfoItemModel> settings = new ArrayList<>();
    InfoItemModel timeItem;
    InfoItemModel repeatItem;
    InfoItemModel wakeItem;
    InfoItemModel soundItem;
    // the bed and side the page last showed
    OREBleModel shownDevice;
    int shownSide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_alarm, container, false);
        this.initView(view);
        if (!this.isInit)
            this.isInit = true;
        return view;
    }

    private void initView(View view) {
        this.alarmSwitchBtn = (ImageButton) view.findViewById(R.id.alarm_btn_switch);
        this.alarmSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OREBleModel device = OREBleDeviceManager.getInstance().getSelectedDevice();
                // Switching on sends the ConfigManager values at once; that ends the edit.
                // Switching off keeps them for the next switch-on.
                if (device != null && OREBleDeviceManager.getInstance().isAvailable()) {
                    ConfigManager.getInstance().setEdit(device.isAlarmOn());
                }
                onButtonPressed(Uri.parse(alarmBaseUri + "switch"));
            }
        });

        // The row order is the position the click handler switches on.
        timeItem = new InfoItemModel(getString(R.string.alarm_page_time), "", true);
        repeatItem = new InfoItemModel(getString(R.string.alarm_page_repeat), "", true);
        wakeItem = new InfoItemModel(getString(R.string.alarm_page_wake), "", true);
        soundItem = new InfoItemModel(getString(R.string.alarm_page_sound), "", true);
        settings.clear();
        settings.add(timeItem);
        settings.add(repeatItem);
        settings.add(wakeItem);
        settings.add(soundItem);
        this.settingList = (ListView) view.findViewById(R.id.alarm_setting_list);
        settingAdapter = new AlarmSettingAdapter(getContext(), settings);
        this.settingList.setAdapter(settingAdapter);
        this.settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        pickTime();
                        break;
                    case 1:
                        startEdit();
                        onButtonPressed(Uri.parse(alarmSettingBaseUri + "repeat?type=ble"));
                        break;
                    case 2:
                        startEdit();
                        onButtonPressed(Uri.parse(alarmSettingBaseUri + "wake?type=ble"));
                        break;
                    case 3:
                        startEdit();
                        onButtonPressed(Uri.parse(alarmSettingBaseUri + "sound?type=ble"));
                        break;
                }
            }
        });
    }

    @Override
    public void refreshStatus() {
        // Called before onCreateView too; then there is nothing to show yet.
        if (!this.isInit)
            return;
        OREBleModel device = OREBleDeviceManager.getInstance().getSelectedDevice();
        if (device == null) {
            setUIAlarmEnable(false);
            return;
        }
        setUIAlarmEnable(true);
        Context context = settingList.getContext();
        ConfigManager config = ConfigManager.getInstance();
        if (device != shownDevice || device.getBedSelection() != shownSide) {
            config.setEdit(false);
            shownDevice = device;
            shownSide = device.getBedSelection();
        }
        alarmSwitchBtn.setSelected(device.isAlarmOn());
        if (device.isAlarmOn() && !config.isEdit()) {
            timeItem.setDetail(AlarmFragment.timeText(device.getAlarmHour(), device.getAlarmMin()));
            repeatItem.setDetail(AlarmFragment.repeatText(context, device.getAlarmRepeat()));
            wakeItem.setDetail(AlarmFragment.typeText(context, device.getAlarmType()));
        } else {
            timeItem.setDetail(AlarmFragment.timeText(config.getAlarmHour(), config.getAlarmMin()));
            repeatItem.setDetail(AlarmFragment.repeatText(context, config.getAlarmRepeat()));
            wakeItem.setDetail(AlarmFragment.typeText(context, config.getAlarmType()));
        }
        soundItem.setDetail(config.getAlarmSong());
        settingAdapter.notifyDataSetChanged();
    }

    private void startEdit() {
        ConfigManager.getInstance().setEdit(true);
    }

    /**
     * The new time is stored in ConfigManager; switching the alarm on sends it.
     */
    private void pickTime() {
        // The picker starts at the time the page shows.
        OREBleModel device = OREBleDeviceManager.getInstance().getSelectedDevice();
        ConfigManager config = ConfigManager.getInstance();
        boolean showsBed = device != null && device.isAlarmOn() && !config.isEdit();
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startEdit();
                ConfigManager.getInstance().setAlarmHour(hourOfDay);
                ConfigManager.getInstance().setAlarmMin(minute);
                refreshStatus();
            }
        }, showsBed ? device.getAlarmHour() : config.getAlarmHour(),
                showsBed ? device.getAlarmMin() : config.getAlarmMin(), true).show();
    }

    /**
     * Greyed out and cleared while no bed is selected.
     */
    private void setUIAlarmEnable(boolean isEnable) {
        alarmSwitchBtn.setEnabled(isEnable);
        alarmSwitchBtn.setAlpha(isEnable ? 1.0f : 0.5f);
        settingList.setEnabled(isEnable);
        settingList.setAlpha(isEnable ? 1.0f : 0.5f);
        if (!isEnable) {
            alarmSwitchBtn.setSelected(false);
            for (InfoItemModel item : settings) {
                item.setDetail("");
            }
            settingAdapter.notifyDataSetChanged();
        }
    }
}
