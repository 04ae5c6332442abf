/*
 * Shows a bed control panel with five motor groups (head, foot, union, headtilt and lumbar), six
 * preset buttons and a light button, and converts touches into command URIs passed to
 * onButtonPressed from ControlBaseFragment. initView binds each control, stores a string tag on it
 * and registers this fragment as its touch listener. onTouch reads that tag twice: once on press,
 * to send the matching command and highlight the group's layout, and again on release or cancel,
 * to send stop and restore the layout's normal image. The command URIs are built from
 * motorBaseUri, memoryBaseUri or lightBaseUri plus a suffix.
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

public class Position4MotorsControlFragment extends ControlBaseFragment implements View.OnTouchListener {
    /**
     * Buttons whose press sends a single preset or light command without touching any background.
     */
    ImageButton lightBtn;
    ImageButton flatBtn;
    ImageButton zgBtn;
    ImageButton antiBtn;
    ImageButton loungeBtn;
    ImageButton memoryBtn;
    ImageButton tvBtn;
    /**
     * Up/down pairs for the five motor groups; each pair's direction is shown by repainting its
     * group layout declared below.
     */
    Button headupBtn;
    Button headdownBtn;
    Button footupBtn;
    Button footdownBtn;
    Button lumbarupBtn;
    Button lumbardownBtn;
    Button unionupBtn;
    Button uniondownBtn;
    Button headtiltupBtn;
    Button headtiltdownBtn;
   /**
    * Group backgrounds only, with no listeners; onTouch swaps their drawables between hover and
    * normal images.
    */
   ViewGroup headLayout;
    ViewGroup footLayout;
    ViewGroup lumbarLayout;
    ViewGroup headtiltLayout;
    ViewGroup unionLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container.
        View v = inflater.inflate(R.layout.view_bed_four_motor, container, false);
        // Runs before the view is returned, so all fields that onTouch dereferences are set before
        // any touch can arrive.
        initView(v);
        Log.e("233","Position4MotorsControlFragment-=-=-");
        // isInit is inherited; this class only sets it once, on the first view creation.
        if (!isInit) {
            isInit = true;
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Left empty: nothing in this panel reflects remote status, and backgrounds change only in
     * onTouch.
     */
    @Override
    public void refreshStatus() {

    }


    /**
     * Looks up every control by id, tags it with the literal that onTouch matches, and makes this
     * fragment its touch listener. Adding a control means adding its tag here and a case in both
     * switches of onTouch; otherwise its press does nothing and its release only sends the shared
     * stop.
     */
    private void initView(View mView) {
        lightBtn = (ImageButton) mView.findViewById(R.id.position_four_btn_light);
        lightBtn.setTag("light");
        lightBtn.setOnTouchListener(this);
        flatBtn = (ImageButton) mView.findViewById(R.id.position_four_btn_flat);
        flatBtn.setTag("flat");
        flatBtn.setOnTouchListener(this);
        zgBtn=(ImageButton) mView.findViewById(R.id.position_four_btn_zg);
        zgBtn.setTag("zg");
        zgBtn.setOnTouchListener(this);
        antiBtn=(ImageButton) mView.findViewById(R.id.position_four_btn_anti);
        antiBtn.setTag("anti");
        antiBtn.setOnTouchListener(this);
        loungeBtn=(ImageButton) mView.findViewById(R.id.position_four_btn_lounge);
        loungeBtn.setTag("lounge");
        loungeBtn.setOnTouchListener(this);
        memoryBtn=(ImageButton) mView.findViewById(R.id.position_four_btn_memory);
        memoryBtn.setTag("memory");
        memoryBtn.setOnTouchListener(this);
        tvBtn=(ImageButton) mView.findViewById(R.id.position_four_btn_tv);
        tvBtn.setTag("tv");
        tvBtn.setOnTouchListener(this);
        headupBtn=(Button)mView.findViewById(R.id.position_four_btn_headup);
        headupBtn.setTag("headup");
        headupBtn.setOnTouchListener(this);
        headdownBtn=(Button)mView.findViewById(R.id.position_four_btn_headdown);
        headdownBtn.setTag("headdown");
        headdownBtn.setOnTouchListener(this);
        headLayout=(ViewGroup)mView.findViewById(R.id.position_four_layout_head);
        footLayout=(ViewGroup)mView.findViewById(R.id.position_four_layout_foot);
        footupBtn=(Button)mView.findViewById(R.id.position_four_btn_footup);
        footupBtn.setTag("footup");
        footupBtn.setOnTouchListener(this);
        footdownBtn=(Button)mView.findViewById(R.id.position_four_btn_footdown);
        footdownBtn.setTag("footdown");
        footdownBtn.setOnTouchListener(this);
        unionLayout=(ViewGroup)mView.findViewById(R.id.position_four_layout_union);
        unionupBtn=(Button)mView.findViewById(R.id.position_four_btn_unionup);
        unionupBtn.setTag("unionup");
        unionupBtn.setOnTouchListener(this);
        uniondownBtn=(Button)mView.findViewById(R.id.position_four_btn_uniondown);
        uniondownBtn.setTag("uniondown");
        uniondownBtn.setOnTouchListener(this);
        // The lumbar pair follows the same pattern as the other motor pairs: one layout plus an up
        // button and a down button.
        lumbarLayout=(ViewGroup)mView.findViewById(R.id.position_four_layout_lumbar);
        lumbarupBtn=(Button)mView.findViewById(R.id.position_four_btn_lumbarup);
        lumbarupBtn.setTag("lumbarup");
        lumbarupBtn.setOnTouchListener(this);
        lumbardownBtn=(Button)mView.findViewById(R.id.position_four_btn_lumbardown);
        lumbardownBtn.setTag("lumbardown");
        lumbardownBtn.setOnTouchListener(this);
        headtiltLayout=(ViewGroup)mView.findViewById(R.id.position_four_layout_headtilt);
        headtiltupBtn=(Button)mView.findViewById(R.id.position_four_btn_headtiltup);
        headtiltupBtn.setTag("headtiltup");
        headtiltupBtn.setOnTouchListener(this);
        headtiltdownBtn=(Button)mView.findViewById(R.id.position_four_btn_headtiltdown);
        headtiltdownBtn.setTag("headtiltdown");
        headtiltdownBtn.setOnTouchListener(this);
    }

    /**
     * Handles ACTION_DOWN, ACTION_UP and ACTION_CANCEL; any other action does nothing. It returns
     * false, so the button's default touch handling is not suppressed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int event_up = 9;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // -1 marks an unmatched tag; the dispatch switch has no -1 case, so such a press sends
            // nothing.
            int event_down = -1;
            Log.e("232","按下"+v.getTag());
            // Press codes: 0 to 9 are the five motor pairs in up-then-down order, 10 to 15 are
            // presets, and 16 is the light.
            switch ((String)v.getTag()){
                case "headup":event_down=0;break;
                case "headdown":event_down=1;break;
                case "footup":event_down=2;break;
                case "footdown":event_down=3;break;
                case "unionup":event_down=4;break;
                case "uniondown":event_down=5;break;
                case "headtiltup":event_down=6;break;
                case "headtiltdown":event_down=7;break;
                case "lumbarup":event_down=8;break;
                case "lumbardown":event_down=9;break;
                case "flat":event_down=10;break;
                case "zg":event_down=11;break;
                case "anti":event_down=12;break;
                case "lounge":event_down=13;break;
                case "memory":event_down=14;break;
                case "tv":event_down=15;break;
                case "light":event_down=16;break;

            }
            switch (event_down){
                // Motor presses send motorBaseUri + tag and show the pair's hover image. For
                // example, lumbardown gives 9, sends motorBaseUri + "lumbardown" and paints
                // lumbarLayout with the lumbardown hover drawable.
                case 0:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headLayout.setBackgroundResource(R.drawable.position_btn_headup_hover);break;
                case 1:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headLayout.setBackgroundResource(R.drawable.position_btn_headdown_hover);break;
                case 2:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));footLayout.setBackgroundResource(R.drawable.position_btn_footup_hover);break;
                case 3:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));footLayout.setBackgroundResource(R.drawable.position_btn_footdown_hover);break;
                case 4:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));unionLayout.setBackgroundResource(R.drawable.position_btn_hfup_hover);break;
                case 5:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));unionLayout.setBackgroundResource(R.drawable.position_btn_hfdown_hover);break;
                case 6:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtiltup_hover);break;
                case 7:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtiltdown_hover);break;
                case 8:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));lumbarLayout.setBackgroundResource(R.drawable.position_btn_lumbarup_hover);break;
                case 9:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));lumbarLayout.setBackgroundResource(R.drawable.position_btn_lumbardown_hover);break;
                // Presets send memoryBaseUri + tag and change no background.
                case 10:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 11:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 12:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 13:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 14:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 15:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                // The light always sends "on"; it has no release case of its own.
                case 16:onButtonPressed(Uri.parse(lightBaseUri+"on"));break;
            }

        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            Log.e("232","松开"+v.getTag());
            // Release codes group each up/down pair into two adjacent values that share one case:
            // head 0-1, foot 2-3, headtilt 4-5, union 6-7 and lumbar 8-9. Union and headtilt are
            // swapped compared with the press codes. Every other tag becomes -1.
            switch ((String)v.getTag()){
                case "headup":event_up=0;break;
                case "headdown":event_up=1;break;
                case "footup":event_up=2;break;
                case "footdown":event_up=3;break;
                case "unionup":event_up=6;break;
                case "uniondown":event_up=7;break;
                case "headtiltup":event_up=4;break;
                case "headtiltdown":event_up=5;break;
                case "lumbarup":event_up=8;break;
                case "lumbardown":event_up=9;break;
                default:event_up=-1;break;
            }

            // Example: releasing headtiltup gives 4, which shares the case with 5, sends stop and
            // sets headtiltLayout back to its normal drawable.
            switch (event_up){
                case 0:
                case 1:onButtonPressed(Uri.parse(motorBaseUri +"stop"));headLayout.setBackgroundResource(R.drawable.position_btn_head_normal);break;
                case 2:
                case 3:onButtonPressed(Uri.parse(motorBaseUri +"stop"));footLayout.setBackgroundResource(R.drawable.position_btn_foot_normal);break;
                case 4:
                case 5:onButtonPressed(Uri.parse(motorBaseUri +"stop"));headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtilt_normal);break;
                case 6:
                case 7:onButtonPressed(Uri.parse(motorBaseUri +"stop"));unionLayout.setBackgroundResource(R.drawable.position_btn_hf_normal);break;
                case 8:
                case 9:onButtonPressed(Uri.parse(motorBaseUri +"stop"));lumbarLayout.setBackgroundResource(R.drawable.position_btn_lumbar_normal);break;
            }
            // Sent after the switch whatever the tag, so releasing a motor button sends stop
            // twice, while releasing a preset or light button sends one stop.
            onButtonPressed(Uri.parse(motorBaseUri +"stop"));
        }

        return false;
    }
}
