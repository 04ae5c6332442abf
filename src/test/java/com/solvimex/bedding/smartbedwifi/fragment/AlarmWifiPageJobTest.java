/*
 * Drives the alarm page of the main screen against a WifiBed. It opens the screen and waits until
 * the device manager reports a usable device, then swipes to the third pager page. There it sets
 * the time through row 0's picker dialog and switches the alarm on and then off, checking the
 * switch state, the row's time text and the start of the bed's last report after each step. The
 * static helpers are shared: pickTime relies on the row click opening a TimePickerDialog, and
 * await gives the main looper 100 ms before every check so the app's posted work keeps running
 * while Cloud.await polls.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.WifiBed;

/** A Wi-Fi "6..." bed on the phone's Wi-Fi: the alarm page sets the time and switches the bed's alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmWifiPageJobTest {
    /**
     * Kept in a field so tearDown can close it even when an assertion fails midway; it stays null
     * if the test never created it.
     */
    private MainScreen main;

    @After
    public void tearDown() {
        if (main != null) main.close();
    }

    @Test
    public void setTimeSwitchOnAndOff() throws Exception {
        main = new MainScreen();
        WifiBed bed = main.bed("60000001", "30", true);
        main.open();
        // The page is only swiped to once the manager reports the bed available, so the alarm page
        // is built for a connected device.
        await(() -> OREDeviceManager.getInstance().isAvailable());
        // Index 2 is the alarm page for this kind of bed; BedListJobTest shows the alarm page
        // third in the pager for a "6..." bed.
        main.pager().setCurrentItem(2);
        View alarmSwitch = main.activity.findViewById(R.id.alarm_btn_switch);
        ListView rows = main.activity.findViewById(R.id.alarm_setting_list);
        // Seeing "00:00" in row 0 shows the page has loaded the bed's starting time before the
        // test changes anything.
        await(() -> "00:00".equals(detail(rows, 0)));

        pickTime(rows, 7, 30);
        alarmSwitch.performClick();
        // Waiting for the switch to show selected, rather than asserting at once, gives the
        // command time to reach the bed before its last report is read.
        await(alarmSwitch::isSelected);
        // The report text is the assertion message, so a mismatch prints the whole hex text; only
        // its prefix is fixed.
        assertTrue(bed.lastReport(), bed.lastReport().startsWith("ed8003071e"));
        // The picked time still shows after switching on, so switching does not reset row 0.
        assertEquals("07:30", detail(rows, 0));

        alarmSwitch.performClick();
        await(() -> !alarmSwitch.isSelected());
        // Switching off leaves a report with a different prefix; again only its start is compared.
        assertTrue(bed.lastReport(), bed.lastReport().startsWith("ed800300000000"));
    }

    /** Row 0 of the alarm page: the time picker, set to hour:minute. */
    static void pickTime(ListView rows, int hour, int minute) {
        // A null view and id 0 still reach the list's item listener for position 0, which must
        // open the time dialog.
        rows.performItemClick(null, 0, 0);
        // The latest dialog is cast directly; if the row opened any other dialog, the cast throws
        // ClassCastException.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button, not updateTime alone, delivers the picked time to the app's
        // listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the bed's answers, letting the app's delayed queries run. */
    static void await(BooleanSupplier condition) {
        Cloud.await(() -> {
            // Each poll advances the main looper by 100 ms of virtual time, so the app's delayed
            // queries run; a bare check would never see the bed's answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The detail text of a row of the alarm page (0 time, 1 repeat, 2 wake-up, 3 sound). */
    static String detail(ListView rows, int position) {
        // A null convertView makes the adapter build a fresh row from its current data, so the
        // text reflects the latest state.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.alarm_setting_item_detail)).getText().toString();
    }
}
