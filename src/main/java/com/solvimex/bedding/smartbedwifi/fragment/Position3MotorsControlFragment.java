/*
 * Inflates a bed control panel and turns each button press and release into a command URI, which
 * it hands to onButtonPressed from ControlBaseFragment. initView looks up every control, gives it
 * a string tag and makes this fragment its touch listener. onTouch then switches on that tag to
 * pick both the command and the panel background to swap. Motor buttons come in up/down pairs that
 * share one ViewGroup; its background shows the held direction and goes back to a normal image on
 * release. A press sends motorBaseUri, memoryBaseUri or lightBaseUri plus a suffix, and every
 * release or cancel ends with a stop sent on motorBaseUri.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.solvimex.bedding.smartbedwifi.R;
import com.tencent.bugly.crashreport.BuglyLog;

public class Position3MotorsControlFragment extends ControlBaseFragment implements View.OnTouchListener {
    private static final String TAG ="Position3MotorsFragment" ;
    /**
     * Preset and light buttons: a press sends a single command and changes no background.
     */
    ImageButton lightBtn;
    ImageButton flatBtn;
    ImageButton zgBtn;
    ImageButton antiBtn;
    ImageButton loungeBtn;
    ImageButton memoryBtn;
    ImageButton tvBtn;
    /**
     * Up/down pairs for the head, foot, union and headtilt groups; each pair sits in one of the
     * layouts below, and onTouch repaints that layout.
     */
    Button headupBtn;
    Button headdownBtn;
    ViewGroup headLayout;
    ViewGroup footLayout;
    Button footupBtn;
    Button footdownBtn;
    ViewGroup unionLayout;
    Button unionupBtn;
    Button uniondownBtn;
    ViewGroup headtiltLayout;
    Button headtiltupBtn;
    Button headtiltdownBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.view_bed_three_motor, container, false);
        BuglyLog.i(TAG,"Position3MotorsControlFragment-=-=-");
        // Must run before the view is returned, because onTouch dereferences the layout and button
        // fields that initView fills.
        initView(v);
        // isInit is inherited from ControlBaseFragment; this class only sets it to true on the
        // first view creation and never clears it.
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
     * Intentionally empty: the only visual state here is the panel backgrounds, and onTouch
     * changes those directly.
     */
    @Override
    public void refreshStatus() {

    }

    /**
     * Finds each control by id, tags it with the exact string that onTouch switches on, and routes
     * its touches here. If a tag is changed without updating onTouch, a press sends nothing, but
     * the release still sends the trailing stop.
     */
    private void initView(View mView) {

        lightBtn = (ImageButton) mView.findViewById(R.id.position_three_btn_light);
        lightBtn.setTag("light");
        lightBtn.setOnTouchListener(this);
        flatBtn = (ImageButton) mView.findViewById(R.id.position_three_btn_flat);
        flatBtn.setTag("flat");
        flatBtn.setOnTouchListener(this);
        zgBtn=(ImageButton) mView.findViewById(R.id.position_three_btn_zg);
        zgBtn.setTag("zg");
        zgBtn.setOnTouchListener(this);
        antiBtn=(ImageButton) mView.findViewById(R.id.position_three_btn_anti);
        antiBtn.setTag("anti");
        antiBtn.setOnTouchListener(this);
        loungeBtn=(ImageButton) mView.findViewById(R.id.position_three_btn_lounge);
        loungeBtn.setTag("lounge");
        loungeBtn.setOnTouchListener(this);
        memoryBtn=(ImageButton) mView.findViewById(R.id.position_three_btn_memory);
        memoryBtn.setTag("memory");
        memoryBtn.setOnTouchListener(this);
        tvBtn=(ImageButton) mView.findViewById(R.id.position_three_btn_tv);
        tvBtn.setTag("tv");
        tvBtn.setOnTouchListener(this);

        headupBtn=(Button)mView.findViewById(R.id.position_three_btn_headup);
        headupBtn.setTag("headup");
        headupBtn.setOnTouchListener(this);
        headdownBtn=(Button)mView.findViewById(R.id.position_three_btn_headdown);
        headdownBtn.setTag("headdown");
        headdownBtn.setOnTouchListener(this);
        // The four layouts get no listener; they only serve as backgrounds that onTouch swaps to
        // highlight the active direction.
        headLayout=(ViewGroup)mView.findViewById(R.id.position_three_layout_head);
        footLayout=(ViewGroup)mView.findViewById(R.id.position_three_layout_foot);
        footupBtn=(Button)mView.findViewById(R.id.position_three_btn_footup);
        footupBtn.setTag("footup");
        footupBtn.setOnTouchListener(this);
        footdownBtn=(Button)mView.findViewById(R.id.position_three_btn_footdown);
        footdownBtn.setTag("footdown");
        footdownBtn.setOnTouchListener(this);
        unionLayout=(ViewGroup)mView.findViewById(R.id.position_three_layout_union);
        unionupBtn=(Button)mView.findViewById(R.id.position_three_btn_unionup);
        unionupBtn.setTag("unionup");
        unionupBtn.setOnTouchListener(this);
        uniondownBtn=(Button)mView.findViewById(R.id.position_three_btn_uniondown);
        uniondownBtn.setTag("uniondown");
        uniondownBtn.setOnTouchListener(this);
        headtiltLayout=(ViewGroup)mView.findViewById(R.id.position_three_layout_headtilt);
        headtiltupBtn=(Button)mView.findViewById(R.id.position_three_btn_headtiltup);
        headtiltupBtn.setTag("headtiltup");
        headtiltupBtn.setOnTouchListener(this);
        headtiltdownBtn=(Button)mView.findViewById(R.id.position_three_btn_headtiltdown);
        headtiltdownBtn.setTag("headtiltdown");
        headtiltdownBtn.setOnTouchListener(this);
    }

    /**
     * Acts only on ACTION_DOWN and on ACTION_UP or ACTION_CANCEL; moves and other actions pass
     * through and send nothing. It returns false, so the button's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int event_up = 4;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stays -1 when no case matches; the second switch has no -1 case, so nothing is sent.
            int event_down = -1;
            BuglyLog.e(TAG,"按下"+v.getTag());
         // Press codes: 0 to 7 are motor directions, 8 to 13 are presets, and 14 is the light.
         switch ((String)v.getTag()){
             case "headup":event_down=0;break;
             case "headdown":event_down=1;break;
             case "footup":event_down=2;break;
             case "footdown":event_down=3;break;
             case "unionup":event_down=4;break;
             case "uniondown":event_down=5;break;
             case "headtiltup":event_down=6;break;
             case "headtiltdown":event_down=7;break;
             case "flat":event_down=8;break;
             case "zg":event_down=9;break;
             case "anti":event_down=10;break;
             case "lounge":event_down=11;break;
             case "memory":event_down=12;break;
             case "tv":event_down=13;break;
             case "light":event_down=14;break;
        }
            switch (event_down){
                // Example: pressing footdown gives code 3, which sends motorBaseUri + "footdown"
                // and paints footLayout with the footdown hover image.
                case 0:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headLayout.setBackgroundResource(R.drawable.position_btn_headup_hover);break;
                case 1:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headLayout.setBackgroundResource(R.drawable.position_btn_headdown_hover);break;
                case 2:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));footLayout.setBackgroundResource(R.drawable.position_btn_footup_hover);break;
                case 3:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));footLayout.setBackgroundResource(R.drawable.position_btn_footdown_hover);break;
                case 4:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));unionLayout.setBackgroundResource(R.drawable.position_btn_hfup_hover);break;
                case 5:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));unionLayout.setBackgroundResource(R.drawable.position_btn_hfdown_hover);break;
                case 6:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtiltup_hover);break;
                case 7:onButtonPressed(Uri.parse(motorBaseUri+v.getTag()));headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtiltdown_hover);break;
                // Presets send memoryBaseUri plus the tag and leave every background unchanged.
                case 8:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 9:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 10:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 11:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 12:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                case 13:onButtonPressed(Uri.parse(memoryBaseUri+v.getTag()));break;
                // The light button always sends "on" whatever its tag; on release it produces only
                // the shared stop below.
                case 14:onButtonPressed(Uri.parse(lightBaseUri+"on"));break;
            }

        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            BuglyLog.e(TAG,"松开"+v.getTag());
           // Release codes give each up/down pair adjacent values that share one case. Here union
           // is 6 and 7 and headtilt is 4 and 5, the reverse of the press codes. Any other tag
           // becomes -1.
           switch ((String)v.getTag()){
               case "headup":event_up=0;break;
               case "headdown":event_up=1;break;
               case "footup":event_up=2;break;
               case "footdown":event_up=3;break;
               case "unionup":event_up=6;break;
               case "uniondown":event_up=7;break;
               case "headtiltup":event_up=4;break;
               case "headtiltdown":event_up=5;break;
               default:event_up=-1;break;
           }
            // Example: releasing uniondown gives 7, which shares the case with 6, sends stop and
            // restores unionLayout to its normal image.
            switch (event_up){
                case 0:
                case 1:onButtonPressed(Uri.parse(motorBaseUri +"stop"));headLayout.setBackgroundResource(R.drawable.position_btn_head_normal);break;
                case 2:
                case 3:onButtonPressed(Uri.parse(motorBaseUri +"stop"));footLayout.setBackgroundResource(R.drawable.position_btn_foot_normal);break;
                case 4:
                case 5:onButtonPressed(Uri.parse(motorBaseUri +"stop"));headtiltLayout.setBackgroundResource(R.drawable.position_btn_headtilt_normal);break;
                case 6:
                case 7:onButtonPressed(Uri.parse(motorBaseUri +"stop"));unionLayout.setBackgroundResource(R.drawable.position_btn_hf_normal);break;
            }
           // Runs after the switch for every tag, so a motor release sends stop twice and a preset
           // or light release sends one stop.
           onButtonPressed(Uri.parse(motorBaseUri +"stop"));
        }
        return false;
    }
}
