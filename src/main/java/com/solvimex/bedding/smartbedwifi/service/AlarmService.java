/*
 * Service that opens the AlarmTipActivity alert each time it receives a start command; it cannot
 * be bound. resetAlarm arms an exact wake-up alarm one day ahead that starts this same service
 * again with the given action.
 */
package com.solvimex.bedding.smartbedwifi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvimex.bedding.smartbedwifi.activity.AlarmTipActivity;

import java.util.Calendar;
import java.util.Date;

public class AlarmService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service that the system restarts gets a null intent.
        Log.e("sss", "收到了。。action==" + (intent == null ? null : intent.getAction()));
        //弹窗提醒
        Intent i = new Intent();
        // A Service context has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(this, AlarmTipActivity.class);
        startActivity(i);

        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 重置定时器
     * */
    private void resetAlarm(String action){
        //设置定时器
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // 60*60*24 = 86400 seconds, so the alarm fires exactly 24 hours after now.
        calendar.add(Calendar.SECOND, 60*60*24);

        Intent intent= new Intent(this,com.solvimex.bedding.smartbedwifi.service.AlarmService.class);
        intent.setAction(action);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent equal to this one (same request
        // code 0, class and action), so each action keeps one pending alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm fires.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),
                pendingIntent);
    }
}
