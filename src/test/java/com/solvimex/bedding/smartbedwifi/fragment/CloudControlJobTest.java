package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WifiBed;

/** From another network commands go through the cloud and the status is polled back; the offline banner and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class CloudControlJobTest {
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void commandsGoThroughTheCloudAndOfflineBannerRefreshes() throws Exception {
        screen = new MainScreen();
        WifiBed bed = screen.bed("4300000001", "", true);
        join("Office", "aa:bb:cc:dd:ee:02");
        screen.open();
        assertEquals("Phone and device must be on the same Wi-Fi", ShadowToast.getTextOfLatestToast());
        hold(view(R.id.position_three_btn_headup), 600);  // motors only over the local link
        assertNull(bed.motion());
        release(view(R.id.position_three_btn_headup));

        screen.pager().setCurrentItem(1, false);
        tap(view(R.id.massage_btn_switch));
        idle(1000);  // the status poll after a cloud command
        Cloud.await(() -> view(R.id.massage_btn_time10).isSelected());

        // The phone leaves the app and comes back (the list is loaded again); then the bed is switched off.
        screen.controller.pause().resume();
        Cloud.await(() -> screen.list().getCount() == 1);
        bed.stop();
        tap(view(R.id.massage_btn_time30));
        idle(2500);
        Cloud.await(() -> true);
        tap(view(R.id.massage_btn_time30));
        View banner = view(R.id.function_layout_offline);
        assertEquals(View.VISIBLE, banner.getVisibility());

        bed.start();
        banner.performClick();
        assertEquals("Connecting…", ((TextView) view(R.id.function_text_offline)).getText().toString());
        Cloud.await(() -> banner.getVisibility() == View.INVISIBLE);
    }

    private View view(int id) {
        return screen.activity.findViewById(id);
    }
}
