/*
 * Checks the drawer's bed list through one MainScreen. Two beds are registered before opening and
 * a third afterwards, which only appears after the refresh listener is called by hand. The test
 * then selects the second row. The pager's page classes and the offline banner's visibility are
 * read before and after that selection, showing that the selected bed's kind decides the pages.
 * Holding the four-motor head-up button then moves the WifiBed, tying the selection to the frames
 * sent. names and pages read the list adapter's rows and the pager adapter's items.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.MainScreen.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WifiBed;

/** The drawer's bed list loads, refreshes and selects; the selected bed's type picks the pages and protocol. */
@RunWith(RobolectricTestRunner.class)
public class BedListJobTest {
    /**
     * Closed by close() after each test, even one that failed.
     */
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void listLoadsRefreshesAndSelectedBedPicksPagesAndProtocol() throws Exception {
        screen = new MainScreen();
        screen.bed("4300000001", "", false);
        WifiBed box = screen.bed("6000000002", "40", true);
        screen.open();
        // names() reads the text shown in each row, so this checks both the loading order and what
        // the rows display.
        assertEquals(Arrays.asList("4300000001", "6000000002"), names());
        // Before any tap, the pages are the three-motor and massage pages, with no alarm page.
        assertEquals(Arrays.asList("Position3MotorsControlFragment", "MassageFragment"), pages());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.function_layout_offline).getVisibility());

        // A bed added on another phone shows after a pull on the list (the pull's end animation
        // does not run here: its listener is called as the layout calls it).
        screen.bed("4200000003", "", false);
        SwipeRefreshLayout pull = screen.activity.findViewById(R.id.function_slidemenu_refresh);
        // The listener is taken from the layout's private field by reflection and called directly,
        // instead of simulating a swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // Cloud.await polls until the reloaded list holds all three beds.
        Cloud.await(() -> screen.list().getCount() == 3);

        // Position 1 is the "6000000002" bed, as the order checked by names() shows.
        screen.list().performItemClick(null, 1, 1);
        Cloud.await(() -> OREDeviceManager.getInstance().isAvailable());
        // This bed gets a four-motor page and an extra alarm page, and the offline banner becomes
        // invisible once the manager reports it available.
        assertEquals(Arrays.asList("Position4MotorsControlFragment", "MassageFragment", "AlarmFragment"), pages());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.function_layout_offline).getVisibility());
        // false skips the smooth scroll; each idle(1000) lets the pages' posted work run before
        // the next step.
        screen.pager().setCurrentItem(2, false);  // to the alarm page and back
        idle(1000);
        screen.pager().setCurrentItem(0, false);
        idle(1000);
        View headUp = screen.activity.findViewById(R.id.position_four_btn_headup);
        // Held 600 ms so the frames reach the box before its motion is checked.
        hold(headUp, 600);
        Cloud.await(() -> "headup".equals(box.motion()));  // the box reads only Sino frames
        release(headUp);
        // After release the box's motion goes back to null, showing that the release stopped the
        // move.
        Cloud.await(() -> box.motion() == null);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // A null convertView builds every row fresh, so rows that are off screen are read too.
        for (int i = 0; i < screen.list().getCount(); i++) {
            View row = screen.list().getAdapter().getView(i, null, screen.list());
            names.add(((TextView) row.findViewById(R.id.device_item_device_name)).getText().toString());
        }
        return names;
    }

    private List<String> pages() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) screen.pager().getAdapter();
        List<String> pages = new ArrayList<>();
        // Only each item's simple class name is kept, so the list compares page kinds, not
        // fragment instances.
        for (int i = 0; i < adapter.getCount(); i++) pages.add(adapter.getItem(i).getClass().getSimpleName());
        return pages;
    }
}
