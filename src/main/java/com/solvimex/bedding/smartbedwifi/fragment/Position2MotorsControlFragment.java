/*
 * Drives a two-motor bed screen with head, foot and union up/down buttons, six preset buttons and
 * a light button. initView tags each button and routes its touches to onTouch. On a press, onTouch
 * sends onButtonPressed a URI built from motorBaseUri, memoryBaseUri or lightBaseUri. On release
 * or cancel it sends a motor stop. While a motor button is held, its layout shows a pressed
 * background, which reverts to the normal drawable on release. refreshStatus is empty, so this
 * screen never reads device state into its views.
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

public class Position2MotorsControlFragment extends ControlBaseFragment implements View.OnTouchListener {

    /**
     * Log tag for the press and release lines in onTouch.
     */
    private final static String TAG = "Position2MotorsFragment";

    /**
     * The backgrounds of these three layouts show which motor button is held. The layouts have no
     * listener of their own.
     */
    ViewGroup headLayout;
    ViewGroup footLayout;
    ViewGroup unionLayout;

    Button headupBtn;
    Button headdownBtn;
    Button footupBtn;
    Button footdownBtn;
    Button unionupBtn;
    Button uniondownBtn;

    ImageButton flatBtn;
    ImageButton antiBtn;
    ImageButton zgBtn;
    ImageButton loungeBtn;
    ImageButton tvBtn;
    ImageButton memoryBtn;
    ImageButton lightBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_bed_two_motor, container, false);
        // The view is inflated from view_bed_two_motor, and the log line marks each creation.
        BuglyLog.i(TAG, "Position2MotorsControlFragment-=-=-");
        // isInit is raised only after every field is bound by initView.
        this.initView(view);
        if (!this.isInit)
        {
            this.isInit = true;
        }
        return view;
    }

    /**
     * Empty: no view here reflects device state, so refresh calls leave the screen unchanged.
     */
    @Override
    public void refreshStatus() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every view given this listener gets a non-null String tag here. onTouch depends on that when
     * it casts the tag and switches on it, because a switch on a null String throws.
     */
    private void initView(View view) {
        this.lightBtn = (ImageButton) view.findViewById(R.id.position_two_btn_light);
        this.lightBtn.setTag("light");
        this.lightBtn.setOnTouchListener(this);

        this.flatBtn = (ImageButton) view.findViewById(R.id.position_two_btn_flat);
        this.flatBtn.setTag("flat");
        this.flatBtn.setOnTouchListener(this);

        this.zgBtn = (ImageButton) view.findViewById(R.id.position_two_btn_zg);
        this.zgBtn.setTag("zg");
        this.zgBtn.setOnTouchListener(this);

        this.antiBtn = (ImageButton) view.findViewById(R.id.position_two_btn_anti);
        this.antiBtn.setTag("anti");
        this.antiBtn.setOnTouchListener(this);

        this.loungeBtn = (ImageButton) view.findViewById(R.id.position_two_btn_lounge);
        this.loungeBtn.setTag("lounge");
        this.loungeBtn.setOnTouchListener(this);

        this.memoryBtn = (ImageButton) view.findViewById(R.id.position_two_btn_memory);
        this.memoryBtn.setTag("memory");
        this.memoryBtn.setOnTouchListener(this);

        this.tvBtn = (ImageButton) view.findViewById(R.id.position_two_btn_tv);
        this.tvBtn.setTag("tv");
        this.tvBtn.setOnTouchListener(this);

        this.headupBtn = (Button) view.findViewById(R.id.position_two_btn_headup);
        this.headupBtn.setTag("headup");
        this.headupBtn.setOnTouchListener(this);

        this.headdownBtn = (Button) view.findViewById(R.id.position_two_btn_headdown);
        this.headdownBtn.setTag("headdown");
        this.headdownBtn.setOnTouchListener(this);

        this.headLayout = (ViewGroup) view.findViewById(R.id.position_two_layout_head);
        this.footLayout = (ViewGroup) view.findViewById(R.id.position_two_layout_foot);

        this.footupBtn = (Button) view.findViewById(R.id.position_two_btn_footup);
        this.footupBtn.setTag("footup");
        this.footupBtn.setOnTouchListener(this);

        this.footdownBtn = (Button) view.findViewById(R.id.position_two_btn_footdown);
        this.footdownBtn.setTag("footdown");
        this.footdownBtn.setOnTouchListener(this);

        this.unionLayout = (ViewGroup) view.findViewById(R.id.position_two_layout_union);

        this.unionupBtn = (Button) view.findViewById(R.id.position_two_btn_unionup);
        this.unionupBtn.setTag("unionup");
        this.unionupBtn.setOnTouchListener(this);

        this.uniondownBtn = (Button) view.findViewById(R.id.position_two_btn_uniondown);
        this.uniondownBtn.setTag("uniondown");
        this.uniondownBtn.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A press picks both the command and, for motor buttons, the pressed background from the
        // view's tag.
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
            BuglyLog.i(TAG, "按下" + view.getTag());
            // A tag with no matching case sends nothing and changes no background.
            switch((String) view.getTag())
            {
                case "headup":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + view.getTag()));
                    // The head up and head down buttons share headLayout, which shows a different
                    // hover drawable for each direction.
                    this.headLayout.setBackgroundResource(R.drawable.position_btn_headup_hover);
                    break;
                case "headdown":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + view.getTag()));
                    this.headLayout.setBackgroundResource(R.drawable.position_btn_headdown_hover);
                    break;
                case "footup":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + view.getTag()));
                    this.footLayout.setBackgroundResource(R.drawable.position_btn_footup_hover);
                    break;
                case "footdown":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + view.getTag()));
                    this.footLayout.setBackgroundResource(R.drawable.position_btn_footdown_hover);
                    break;
                case "unionup":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + view.getTag()));
                    this.unionLayout.setBackgroundResource(R.drawable.position_btn_hfup_hover);
                    break;
                case "uniondown":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + view.getTag()));
                    this.unionLayout.setBackgroundResource(R.drawable.position_btn_hfdown_hover);
                    break;
                // Preset tags are appended to memoryBaseUri in place of motorBaseUri, with no
                // background change. For example, the flat button appends "flat".
                case "flat":
                    this.onButtonPressed(Uri.parse(this.memoryBaseUri + view.getTag()));
                    break;
                case "anti":
                    this.onButtonPressed(Uri.parse(this.memoryBaseUri + view.getTag()));
                    break;
                case "zg":
                    this.onButtonPressed(Uri.parse(this.memoryBaseUri + view.getTag()));
                    break;
                case "lounge":
                    this.onButtonPressed(Uri.parse(this.memoryBaseUri + view.getTag()));
                    break;
                case "tv":
                    this.onButtonPressed(Uri.parse(this.memoryBaseUri + view.getTag()));
                    break;
                case "memory":
                    this.onButtonPressed(Uri.parse(this.memoryBaseUri + view.getTag()));
                    break;
                case "light":
                    // The light sends the fixed segment "on" under lightBaseUri, not its tag.
                    this.onButtonPressed(Uri.parse(this.lightBaseUri + "on"));
                    break;
            }
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_CANCEL) ||
                (motionEvent.getAction() == MotionEvent.ACTION_UP)) {
            // Release and cancel are handled the same way, so a touch that slides off the button
            // still stops the motor.
            BuglyLog.i(TAG, "松开" + view.getTag());
            switch((String) view.getTag())
            {
                // Each motor pair sends a stop and restores its layout's normal drawable, undoing
                // the hover set on press.
                case "headup":
                case "headdown":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + "stop"));
                    this.headLayout.setBackgroundResource(R.drawable.position_btn_head_normal);
                    break;
                case "footup":
                case "footdown":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + "stop"));
                    this.footLayout.setBackgroundResource(R.drawable.position_btn_foot_normal);
                    break;
                case "unionup":
                case "uniondown":
                    this.onButtonPressed(Uri.parse(this.motorBaseUri + "stop"));
                    this.unionLayout.setBackgroundResource(R.drawable.position_btn_hf_normal);
                    break;
            }
            // This stop runs after the switch for every tag. A released motor button therefore
            // sends two stop commands, and a released preset or light button sends one.
            this.onButtonPressed(Uri.parse(this.motorBaseUri + "stop"));
        }
        // Returning false leaves the event unconsumed, so the button's own handling keeps
        // delivering the later UP or CANCEL to this listener.
        return false;
    }
}
