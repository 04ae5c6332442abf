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
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 闹钟界面 (Wi-Fi). It shows the selected bed's alarm: on/off, time, repeat days, wake-up action
 * and sound. The time is set into the selected OREDeviceModel and reaches the bed with the next
 * switch-on. The switch sends alarmBaseUri + "switch"; the rows open the settings screens with
 * alarmSettingBaseUri + "repeat" | "wake" | "sound".
 */
public class AlarmFragment extends ControlBaseFragment {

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        // As in the other pages, isInit is set only after the views are bound.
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
                if (getSelectedDevice() != null) {
                    onButtonPressed(Uri.parse(alarmBaseUri + "switch"));
                }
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
                // The settings screens read and write the selected device, so nothing opens
                // without one.
                if (getSelectedDevice() == null) {
                    return;
                }
                switch (position) {
                    case 0:
                        pickTime();
                        break;
                    case 1:
                        onButtonPressed(Uri.parse(alarmSettingBaseUri + "repeat"));
                        break;
                    case 2:
                        onButtonPressed(Uri.parse(alarmSettingBaseUri + "wake"));
                        break;
                    case 3:
                        onButtonPressed(Uri.parse(alarmSettingBaseUri + "sound"));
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
        OREDeviceModel device = getSelectedDevice();
        if (device == null) {
            setUIAlarmEnable(false);
            return;
        }
        setUIAlarmEnable(true);
        // The views' context, because a page the pager has taken off is refreshed too.
        Context context = settingList.getContext();
        alarmSwitchBtn.setSelected(device.isAlarmOn());
        timeItem.setDetail(timeText(device.getAlarmHour(), device.getAlarmMin()));
        repeatItem.setDetail(repeatText(context, device.getAlarmRepeat()));
        wakeItem.setDetail(typeText(context, device.getAlarmType()));
        soundItem.setDetail(ConfigManager.getInstance().getAlarmSong());
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * The new time is only stored on the device model; switching the alarm on sends it.
     */
    private void pickTime() {
        OREDeviceModel device = getSelectedDevice();
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                OREDeviceModel device = getSelectedDevice();
                if (device != null) {
                    device.setAlarmHour(hourOfDay);
                    device.setAlarmMin(minute);
                }
                refreshStatus();
            }
        }, device.getAlarmHour(), device.getAlarmMin(), true).show();
    }

    /**
     * Greyed out and cleared while there is no bed to show.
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

    /**
     * This page also stands in on the Bluetooth screen until a bed type is known; there it has no
     * Wi-Fi bed to show.
     */
    private OREDeviceModel getSelectedDevice() {
        if (ConfigManager.getInstance().connecionType == ConfigManager.OREDeviceConnecionType.CONNECION_TYPE_BLUETOOTH) {
            return null;
        }
        return OREDeviceManager.getInstance().getSelectedDevice();
    }

    static String timeText(int hour, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    /**
     * Bits 0 to 6 are Sunday to Saturday; bit 7 is a flag, not a day.
     */
    static String repeatText(Context context, int repeat) {
        int[] days = {R.string.alarm_repeat_sunday, R.string.alarm_repeat_monday,
                R.string.alarm_repeat_tuesday, R.string.alarm_repeat_wednesday,
                R.string.alarm_repeat_thursday, R.string.alarm_repeat_friday,
                R.string.alarm_repeat_saturday};
        int mask = repeat & 0x7F;
        if (mask == 0) {
            return context.getString(R.string.alarm_page_repeat_never);
        }
        if (mask == 0x7F) {
            return context.getString(R.string.alarm_page_repeat_everyday);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < days.length; i++) {
            if ((mask & (1 << i)) != 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(context.getString(days[i]));
            }
        }
        return text.toString();
    }

    /**
     * The wake-up codes of ConfigManager.ALARM_WAKE_TYPE_*.
     */
    static String typeText(Context context, int type) {
        switch (type) {
            case ConfigManager.ALARM_WAKE_TYPE_M1:
                return context.getString(R.string.alarm_type_m1);
            case ConfigManager.ALARM_WAKE_TYPE_M2:
                return context.getString(R.string.alarm_type_m2);
            case ConfigManager.ALARM_WAKE_TYPE_LIGHT:
                return context.getString(R.string.alarm_type_light);
            case ConfigManager.ALARM_WAKE_TYPE_MEMORY:
                return context.getString(R.string.alarm_type_mmemory);
            case ConfigManager.ALARM_WAKE_TYPE_MASSAGE:
                return context.getString(R.string.alarm_type_massage);
            default:
                return context.getString(R.string.alarm_type_none);
        }
    }
}
