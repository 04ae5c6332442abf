/*
 * Builds the world the fragment tests run in: a signed-in Cloud, the phone's Wi-Fi shadows joined
 * to the home network, and beds bound to the user before FunctionActivity is built. A test
 * constructs this first, adds any beds with bed, then calls open, then drives the UI with the
 * static helpers, and calls close at the end. next builds the next started activity from its
 * intent. row and detail find list rows by title. hold, release and tap send touch events and move
 * the main looper's clock forward. join rewrites the WifiManager and ConnectivityManager shadows.
 * close undoes the set-up: activity, device connection, beds, then cloud.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.FunctionActivity;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.WifiBed;

/** A signed-in user whose phone is on the home Wi-Fi, beds set up on it, and the main screen. */
class MainScreen {
    /**
     * The network the phone and every bed join; tests compare what screens and beds report against
     * HOME and HOME_BSSID.
     */
    static final String HOME = "HomeWiFi";
    static final String HOME_BSSID = "aa:bb:cc:dd:ee:01";

    /**
     * Beds are created against cloud.server, so they report to this same cloud.
     */
    final Cloud cloud;
    /**
     * open compares the list count with this list's size, and close stops every bed in it.
     */
    final List<WifiBed> beds = new ArrayList<>();
    /**
     * Set only by open; close checks for null when open was never reached.
     */
    ActivityController<FunctionActivity> controller;
    FunctionActivity activity;

    MainScreen() throws Exception {
        // Set before the cloud and any activity are created.
        System.setProperty("smartbed.ap", "127.0.0.1");
        cloud = new Cloud();
        cloud.signIn("sleeper@example.com", "Passw0rd");
        // The phone starts on the home network, so the set-up and device-info screens read HOME
        // and HOME_BSSID.
        join(HOME, HOME_BSSID);
    }

    /** A bed set up earlier on the home Wi-Fi and bound to the user; switched on (port 9090) when on is true. */
    WifiBed bed(String id, String tags, boolean on) throws Exception {
        WifiBed bed = new WifiBed(id, tags, cloud.server);
        // When on is false, the bed is still joined and bound but is never started, so nothing
        // answers on its port.
        if (on) bed.start();
        bed.join(HOME, HOME_BSSID);
        beds.add(bed);
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        final boolean[] bound = {false};
        OREDeviceManager.getInstance().bindDevice(ConfigManager.getInstance().getUser(), id, new OREHttpCallback() {
            @Override public void onResponse(JSONObject response) { bound[0] = true; }
            // A failed bind raises an AssertionError carrying the server's message instead of
            // setting the flag.
            @Override public void onFailure(String code, String message) { throw new AssertionError(message); }
        });
        // Blocks until the bind succeeds, so open sees every bed.
        Cloud.await(() -> bound[0]);
        return bed;
    }

    /** Opens the main screen, as after login, and waits for the bed list. */
    FunctionActivity open() {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(FunctionActivity.class).setup();
        activity = controller.get();
        // Waits until the list has one row per bed and a device is selected exactly when there is
        // at least one bed. With no beds, it ends at count 0 with no selection. With one bed, it
        // ends at count 1 with a selection.
        Cloud.await(() -> list().getCount() == beds.size() && !beds.isEmpty() == (OREDeviceManager.getInstance().getSelectedDevice() != null));
        return activity;
    }

    ListView list() {
        return activity.findViewById(R.id.function_slidemenu_devicelist);
    }

    ViewPager pager() {
        return activity.findViewById(R.id.function_viewpager);
    }

    /** The screen of this type that from started next, built as the system builds it (other intents are passed over). */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent;
        // Started intents with no component or with another class are skipped. The assertion fails
        // once the queue is empty.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        // Building with the started intent passes its extras to the new screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The row of a list whose title is title. */
    static View row(ViewGroup list, String title) {
        // Idling first lets the list lay out rows after the latest change. Only attached children
        // are searched, which is why DeviceInfoJobTest asks for a tall screen.
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.info_list_item_title);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    static String detail(ViewGroup list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.info_list_item_detail)).getText().toString();
    }

    /** Types into an input field (OREInputView). */
    static void type(View input, String text) {
        // An OREInputView is a group, so find searches it for its edit field.
        EditText edit = input instanceof EditText ? (EditText) input : find((ViewGroup) input);
        edit.setText(text);
    }

    private static EditText find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Depth-first, so the first EditText in child order wins; null comes back when the
            // group holds none.
            EditText edit = child instanceof EditText ? (EditText) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (edit != null) return edit;
        }
        return null;
    }

    /** The phone joins a Wi-Fi network. */
    static void join(String ssid, String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Clearing first leaves one active network even after repeated joins.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(100), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Presses a button and keeps it held for ms. */
    static void hold(View button, long ms) {
        // Only the down event is sent; the button stays pressed until release sends the up event,
        // and idling lets repeating timers fire meanwhile.
        touch(button, MotionEvent.ACTION_DOWN);
        idle(ms);
    }

    static void release(View button) {
        touch(button, MotionEvent.ACTION_UP);
        // 200 ms lets work posted on release, such as a stop command, run.
        idle(200);
    }

    static void tap(View button) {
        hold(button, 100);
        release(button);
    }

    static void touch(View view, int action) {
        // Down time and event time are both now; the point (1, 1) falls inside the view and the
        // meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** Lets ms of the phone's time pass. */
    static void idle(long ms) {
        // idleFor advances Robolectric's main-looper clock and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void close() {
        // The controller is null if open never ran; otherwise it is paused, stopped and destroyed
        // in that order.
        if (controller != null) controller.pause().stop().destroy();
        // The device manager is a singleton that outlives the test, so its link is closed here.
        OREDeviceManager.getInstance().disconnect();
        for (WifiBed bed : beds) bed.stop();
        cloud.stop();
    }
}
