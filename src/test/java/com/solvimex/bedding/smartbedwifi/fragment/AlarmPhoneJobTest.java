/*
 * Switches the bed's alarm on in the main screen and checks the phone alarm it schedules for
 * 07:30. It then plays a new process: the screens are torn down, the ConfigManager singleton is
 * replaced, and the alarm fires. The alarm starts AlarmService, and the service starts the alarm
 * screen. That screen must play the stored sound "chime" until OK, then release the player. A bare
 * start of the service with no intent closes the test.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.AlarmWifiPageJobTest.await;
import static com.solvimex.bedding.smartbedwifi.fragment.AlarmWifiPageJobTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.AlarmTipActivity;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** The bed's alarm switched on arms the phone's alarm, which opens the alarm screen and plays the stored sound until OK. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPhoneJobTest {
    private MainScreen main;

    @After
    public void tearDown() {
        // main stays null if the test failed before creating it, so there is nothing to close.
        if (main != null) main.close();
    }

    @Test
    public void alarmScreenPlaysStoredSoundUntilOk() throws Exception {
        main = new MainScreen();
        main.bed("60000001", "30", true);
        main.open();
        // The alarm page is used only once the device manager reports the bed available.
        await(() -> OREDeviceManager.getInstance().isAvailable());
        // The sound is stored before switching on, so the later, fresh ConfigManager must read it
        // back.
        ConfigManager.getInstance().setAlarmSong("chime");
        main.pager().setCurrentItem(2);
        ListView rows = main.activity.findViewById(R.id.alarm_setting_list);
        pickTime(rows, 7, 30);
        View alarmSwitch = main.activity.findViewById(R.id.alarm_btn_switch);
        alarmSwitch.performClick();
        await(alarmSwitch::isSelected);

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // 07:30 is compared as minutes of the day: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // The alarm must lie ahead of now, not at today's 07:30 if that has passed.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // The alarm goes off in a new process: no screen has run and the settings are read afresh.
        main.controller.pause().stop().destroy();
        main.controller = null;
        // A new ConfigManager is put in its static field, so nothing cached by the earlier screens
        // is seen.
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", ReflectionHelpers.callConstructor(ConfigManager.class));
        // Firing sends the scheduled pending intent, which here must start AlarmService.
        alarms.fireAlarm(alarm);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, using the fired intent.
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmTipActivity.class.getName(), tip.getComponent().getClassName());

        // the phone's player knows the sound (ShadowMediaPlayer.create opens it by this name)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.chime),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<AlarmTipActivity> screen = Robolectric.buildActivity(AlarmTipActivity.class, tip).setup();
        // The player is read from the screen's private field, since nothing else exposes it.
        MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mMediaPlayer");
        // The stored name "chime" must resolve to the raw resource of the same name.
        assertEquals(R.raw.chime, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the OK click finish before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // END means the player was released once the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // the system restarts a sticky service with no intent
        Robolectric.buildService(AlarmService.class).create().get().onStartCommand(null, 0, 2);
    }
}
