/*
 * Opens the repeat, wake-up and sound screens from rows 1 to 3 of the alarm page on a connected
 * Bluetooth bed. Each screen's list rows are tapped by title before going back. The main screen is
 * paused while a settings screen runs and resumed after, as when one screen covers another.
 * Switching the alarm on then sends the choices in the frame just before the last one written, and
 * the page shows them again.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.AlarmWifiPageJobTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.AlarmRepeatActivity;
import com.solvimex.bedding.smartbedwifi.activity.AlarmSoundActivity;
import com.solvimex.bedding.smartbedwifi.activity.AlarmWakeUpActivity;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BleBed;

/** The repeat, wake-up and sound screens store the choice and the next switch-on sends it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsJobTest {
    private final BleJobs jobs = new BleJobs();

    @Before
    public void setUp() throws Exception {
        jobs.start();
    }

    @After
    public void tearDown() {
        jobs.stop();
    }

    /**
     * Page 2 of the pager holds the alarm settings; the 700 ms idle lets the page lay out its
     * list.
     */
    private ListView alarmPage() {
        jobs.blePage().viewPager.setCurrentItem(2);
        jobs.idle(700);
        return jobs.view(R.id.alarm_setting_list);
    }

    /** Opens the settings screen of this alarm page row, taps the rows titled so, and goes back. */
    private void choose(int row, Class<? extends Activity> screen, int list, int back, String... titles) {
        // row is both position and id: 1 repeat, 2 wake-up, 3 sound. No row view is needed for the
        // click.
        alarmPage().performItemClick(null, row, row);
        Intent started = shadowOf(jobs.screen).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The main screen is paused while the settings screen is up and resumed at the end, where
        // it reads the stored choices.
        jobs.controller.pause();
        ActivityController<? extends Activity> settings = Robolectric.buildActivity(screen, started).setup();
        ListView options = settings.get().findViewById(list);
        for (String title : titles) {
            // Every row whose title matches is clicked, in the order the titles are given. A title
            // with no row clicks nothing, and no titles leave the screen unchanged.
            for (int i = 0; i < options.getCount(); i++) {
                if (title.equals(((InfoItemModel) options.getItemAtPosition(i)).getTitle())) options.performItemClick(null, i, i);
            }
        }
        settings.get().findViewById(back).performClick();
        // The back button must close the screen itself.
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        jobs.controller.resume();
        jobs.idle(700);
    }

    private String switchOn(BleBed bed) {
        View alarmSwitch = jobs.view(R.id.alarm_btn_switch);
        alarmSwitch.performClick();
        jobs.idle(1000);
        assertTrue(alarmSwitch.isSelected());
        // The last frame of a switch-on is the query, so the alarm frame is the one before it.
        return ORESocketClient.bytesToHexString(bed.written().get(bed.written().size() - 2));
    }

    @Test
    public void repeatWakeUpAndSoundOnCbBed() {
        BleBed bed = jobs.connect(BleBed.Type.CB);
        jobs.configureMotors(R.id.peripheral_config_btn_two);
        choose(1, AlarmRepeatActivity.class, R.id.alarm_repeat_list, R.id.alarm_repeat_btn_back,
                jobs.screen.getString(R.string.alarm_repeat_monday), jobs.screen.getString(R.string.alarm_repeat_friday));
        choose(2, AlarmWakeUpActivity.class, R.id.alarm_wake_list, R.id.alarm_wake_btn_back,
                jobs.screen.getString(R.string.alarm_type_massage));
        choose(3, AlarmSoundActivity.class, R.id.alarm_sound_list, R.id.alarm_sound_btn_back, "chime");
        // Choosing the sound stores it at once, before any switch-on.
        assertEquals("chime", ConfigManager.getInstance().getAlarmSong());

        // Mon + Fri with bit 7 (A2), massage (09); the page shows the bed's report
        assertEquals("ED800300" + "00A209", switchOn(bed).substring(0, 14));
        // Reopening the page shows what the bed reported after the switch-on.
        ListView rows = alarmPage();
        // Several repeat days are listed in week order, joined by ", ".
        assertEquals(jobs.screen.getString(R.string.alarm_repeat_monday) + ", " + jobs.screen.getString(R.string.alarm_repeat_friday), detail(rows, 1));
        assertEquals(jobs.screen.getString(R.string.alarm_type_massage), detail(rows, 2));
        assertEquals("chime", detail(rows, 3));
    }

    @Test
    public void dachengWakeUpShownIsSent() {
        BleBed bed = jobs.connect(BleBed.Type.DACHENG);
        // nothing stored yet: the screen shows massage ticked; leaving it keeps massage
        choose(2, AlarmWakeUpActivity.class, R.id.alarm_wake_list, R.id.alarm_wake_btn_back);
        // The characters 6 to 8 are the fourth byte of the alarm frame.
        assertEquals("01", switchOn(bed).substring(6, 8));
    }
}
