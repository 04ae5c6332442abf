/*
 * Drives a five-motor bed control screen: it inflates the five-motor layout, tags each button with
 * a string and routes every touch through one listener. A press sends a command Uri through
 * onButtonPressed, built from a base Uri plus the tag or a fixed suffix. For motor buttons, a
 * press also swaps that section to its pressed background, and a release or cancel sends a stop
 * and restores the normal background. Bed-selection buttons act only on release, and refreshStatus
 * mirrors the stored bed selection onto the A, AB and B buttons. initView must run before
 * refreshStatus or onTouch, since both use the fields it fills.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.ConfigManager;

public class Position5MotorsControlFragment extends ControlBaseFragment implements View.OnTouchListener {


    /**
     * Preset and accessory buttons; on press each tag is appended to a base Uri, except light,
     * which always sends the suffix on.
     */
    ImageButton lightBtn, flatBtn, zgBtn, antiBtn, m1Btn, m2Btn;

    //head
    Button headupBtn, headdownBtn;
    /**
     * Each motor section has an up and a down button plus the layout whose background shows which
     * direction is being held.
     */
    ViewGroup headLayout;
    //foot
    ViewGroup footLayout;
    Button footupBtn, footdownBtn;
    //hps
    ViewGroup hpsLayout;
    Button hpsupBtn, hpsdownBtn;
    //lumbar
    ViewGroup lumbarLayout;
    Button lumbarupBtn, lumbardownBtn;
    //headtilt
    ViewGroup headtiltLayout;
    Button headtiltupBtn, headtiltdownBtn;

    /**
     * Every tag on these buttons begins with bed, which is how onTouch sends them to its
     * release-only branch; A, AB and B also show the current selection.
     */
    Button bedSelectionIncreaseBtn, bedSelectionDecreaseBtn, bedSelectionABtn, bedSelectionABBtn, bedSelectionBBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_bed_five_motor, container, false);
        // initView runs for every new view, so the fields always point at the views of the latest
        // inflation.
        initView(view);
        // isInit comes from the base class and is only ever set to true here, on view creation.
        if (!isInit) {
            isInit = true;
        }
        return view;
    }

    @Override
    public void refreshStatus() {
        Log.e("233", "Position4MotorsControlFragment-=-=-");
        // Selection code 0 marks AB, 1 marks A and 2 marks B; any other value leaves all three
        // buttons as they were.
        int bedSelection = ConfigManager.getInstance().getBedSelection();
        switch (bedSelection) {
            case 0:
                bedSelectionABtn.setSelected(false);
                bedSelectionBBtn.setSelected(false);
                bedSelectionABBtn.setSelected(true);
                break;
            case 1:
                bedSelectionABtn.setSelected(true);
                bedSelectionABBtn.setSelected(false);
                bedSelectionBBtn.setSelected(false);
                break;
            case 2:
                bedSelectionABBtn.setSelected(false);
                bedSelectionABtn.setSelected(false);
                bedSelectionBBtn.setSelected(true);
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Gives every button its tag and this fragment as touch listener. The tag is both the switch
     * key in onTouch and, for most presses, the path suffix, so renaming a tag changes the command
     * sent; for example headupBtn's tag headup yields motorBaseUri followed by headup.
     */
    private void initView(View view) {
        lightBtn = view.findViewById(R.id.position_five_btn_light);
        lightBtn.setTag("light");
        lightBtn.setOnTouchListener(this);
        flatBtn = view.findViewById(R.id.position_five_btn_flat);
        flatBtn.setTag("flat");
        flatBtn.setOnTouchListener(this);
        zgBtn = view.findViewById(R.id.position_five_btn_zg);
        zgBtn.setTag("zg");
        zgBtn.setOnTouchListener(this);
        antiBtn = view.findViewById(R.id.position_five_btn_anti);
        antiBtn.setTag("anti");
        antiBtn.setOnTouchListener(this);
        m1Btn = view.findViewById(R.id.position_five_btn_m1);
        m1Btn.setTag("m1");
        m1Btn.setOnTouchListener(this);
        m2Btn = view.findViewById(R.id.position_five_btn_m2);
        m2Btn.setTag("m2");
        m2Btn.setOnTouchListener(this);

        headupBtn = view.findViewById(R.id.position_five_btn_headup);
        headupBtn.setTag("headup");
        headupBtn.setOnTouchListener(this);
        headdownBtn = view.findViewById(R.id.position_five_btn_headdown);
        headdownBtn.setTag("headdown");
        headdownBtn.setOnTouchListener(this);
        // Section layouts are only looked up, not tagged or listened to; onTouch swaps their
        // backgrounds.
        headLayout = view.findViewById(R.id.position_five_layout_head);

        footLayout = view.findViewById(R.id.position_five_layout_foot);
        footupBtn = view.findViewById(R.id.position_five_btn_footup);
        footupBtn.setTag("footup");
        footupBtn.setOnTouchListener(this);
        footdownBtn = view.findViewById(R.id.position_five_btn_footdown);
        footdownBtn.setTag("footdown");
        footdownBtn.setOnTouchListener(this);

        hpsLayout = view.findViewById(R.id.position_five_layout_hps);
        hpsupBtn = view.findViewById(R.id.position_five_btn_hpsup);
        hpsupBtn.setTag("hpsup");
        hpsupBtn.setOnTouchListener(this);
        hpsdownBtn = view.findViewById(R.id.position_five_btn_hpsdown);
        hpsdownBtn.setTag("hpsdown");
        hpsdownBtn.setOnTouchListener(this);

        lumbarLayout = view.findViewById(R.id.position_five_layout_lumbar);
        lumbarupBtn = view.findViewById(R.id.position_five_btn_lumbarup);
        lumbarupBtn.setTag("lumbarup");
        lumbarupBtn.setOnTouchListener(this);
        lumbardownBtn = view.findViewById(R.id.position_five_btn_lumbardown);
        lumbardownBtn.setTag("lumbardown");
        lumbardownBtn.setOnTouchListener(this);

        headtiltLayout = view.findViewById(R.id.position_five_layout_headtilt);
        headtiltupBtn = view.findViewById(R.id.position_five_btn_headtiltup);
        headtiltupBtn.setTag("headtiltup");
        headtiltupBtn.setOnTouchListener(this);
        headtiltdownBtn = view.findViewById(R.id.position_five_btn_headtiltdown);
        headtiltdownBtn.setTag("headtiltdown");
        headtiltdownBtn.setOnTouchListener(this);

		// These tags all start with bed; onTouch relies on that prefix to send them on release
		// instead of on press.
		bedSelectionIncreaseBtn = view.findViewById(R.id.position_btn_bed_plus);
        bedSelectionIncreaseBtn.setTag("bedincrease");
        bedSelectionIncreaseBtn.setOnTouchListener(this);
        bedSelectionDecreaseBtn = view.findViewById(R.id.position_btn_bed_subtract);
        bedSelectionDecreaseBtn.setTag("beddecrease");
        bedSelectionDecreaseBtn.setOnTouchListener(this);
        bedSelectionABtn = view.findViewById(R.id.position_btn_bed_a);
        bedSelectionABtn.setTag("beda");
        bedSelectionABtn.setOnTouchListener(this);
		bedSelectionABBtn = view.findViewById(R.id.position_btn_bed_ab);
        bedSelectionABBtn.setTag("bedab");
        bedSelectionABBtn.setOnTouchListener(this);
        bedSelectionBBtn =  view.findViewById(R.id.position_btn_bed_b);
        bedSelectionBBtn.setTag("bedb");
        bedSelectionBBtn.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Motor commands start on ACTION_DOWN and run until the matching release sends stop; the
        // bed tags have no case here, so pressing them sends nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.e("232", "按下" + v.getTag());
            // The cast needs a String tag; every view given this listener in initView has one.
            switch ((String) v.getTag()) {
                case "headup":
                    // Sends motorBaseUri plus the tag, then shows the head section's up-pressed
                    // artwork until release.
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    headLayout.setBackgroundResource(R.drawable.position_btn_headup_hover);
                    break;
                case "headdown":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    headLayout.setBackgroundResource(R.drawable.position_btn_headdown_hover);
                    break;
                case "footup":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    footLayout.setBackgroundResource(R.drawable.position_btn_footup_hover);
                    break;
                case "footdown":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    footLayout.setBackgroundResource(R.drawable.position_btn_footdown_hover);
                    break;
                case "hpsup":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    hpsLayout.setBackgroundResource(R.drawable.position_btn_hipsup_hover);
                    break;
                case "hpsdown":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    hpsLayout.setBackgroundResource(R.drawable.position_btn_hipsdown_hover);
                    break;
                case "lumbarup":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    lumbarLayout.setBackgroundResource(R.drawable.position_btn_lumbarup_hover);
                    break;
                case "lumbardown":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    lumbarLayout.setBackgroundResource(R.drawable.position_btn_lumbardown_hover);
                    break;
                case "headtiltup":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtiltup_hover);
                    break;
                case "headtiltdown":
                    onButtonPressed(Uri.parse(motorBaseUri + v.getTag()));
                    headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtiltdown_hover);
                    break;
                case "flat":
					// Presets go to memoryBaseUri plus the tag and change no background, so their
					// release has no case of its own below.
					onButtonPressed(Uri.parse(memoryBaseUri + v.getTag()));
                    break;
                case "light":
                    // Light ignores the tag and always asks for on; nothing on release turns it
                    // off.
                    onButtonPressed(Uri.parse(lightBaseUri + "on"));
                    break;
                case "anti":
                    onButtonPressed(Uri.parse(memoryBaseUri + v.getTag()));
                    break;

                // zg, m1 and m2 share one branch because each is a memory recall built the same
                // way from its tag.
                case "zg":
                case "m1":
                case "m2":
                    onButtonPressed(Uri.parse(memoryBaseUri + v.getTag()));
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            Log.e("232", "松开" + v.getTag());
            // Bed buttons are handled before the motor switch and return early, so they never send
            // the trailing stop.
            if (v.getTag().toString().startsWith("bed")) {
                // A cancelled touch is no tap, so it selects no bed.
                if (event.getAction() == MotionEvent.ACTION_UP) onButtonPressed(Uri.parse(bedBaseUrl + v.getTag()));
                return false;
            }
            // Both directions of a section share one stop and one normal artwork, since a single
            // layout shows either direction.
            switch ((String) v.getTag()) {
            case "headup":
            case "headdown":
                onButtonPressed(Uri.parse(motorBaseUri + "stop"));
                headLayout.setBackgroundResource(R.drawable.position_btn_head_normal);
                break;
            case "footup":
            case "footdown":
                onButtonPressed(Uri.parse(motorBaseUri + "stop"));
                footLayout.setBackgroundResource(R.drawable.position_btn_foot_normal);
                break;
            case "hpsup":
            case "hpsdown":
                onButtonPressed(Uri.parse(motorBaseUri + "stop"));
                hpsLayout.setBackgroundResource(R.drawable.position_btn_hips_normal);
                break;
            case "lumbarup":
            case "lumbardown":
                  onButtonPressed(Uri.parse(motorBaseUri + "stop"));
                  lumbarLayout.setBackgroundResource(R.drawable.position_btn_lumbar_normal);
                break;
            case "headtiltup":
            case "headtiltdown":
                  onButtonPressed(Uri.parse(motorBaseUri + "stop"));
                  headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtilt_normal);
                  break;
            }
            // Runs for every non-bed release, including light and presets, so those also send a
            // motor stop; for motor buttons it follows the stop already sent in the switch.
            onButtonPressed(Uri.parse(motorBaseUri + "stop"));
        }
        return false;
    }

}
