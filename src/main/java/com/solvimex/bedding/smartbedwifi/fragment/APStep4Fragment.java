/*
 * Final step of the access-point setup flow, which shows the progress and result of sending the
 * Wi-Fi configuration and binding the device. Callers drive it through changeStatus with one of
 * the CONFIG_STATUS_* codes. adjustView then switches which widgets are visible, appends a status
 * line to a list shown in a WheelView, and scrolls to the newest line. A status set before the
 * view exists is stored and applied once initView finishes. The rename and repair buttons forward
 * renameUri and repairUri to the listener that onAttach takes from the host context.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.view.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class APStep4Fragment extends APStepBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Current stage; it starts at CONFIG_STATUS_UNKNOW, for which adjustView changes nothing, so
     * the layout's own defaults show until a real status arrives.
     */
    private int status=CONFIG_STATUS_UNKNOW;
    /**
     * Stage codes accepted by changeStatus; each has a case in adjustView, with CONNECTING and
     * WAITRESPONS sharing one.
     */
    public static final int CONFIG_STATUS_UNKNOW=0;
    public static final int CONFIG_STATUS_CONNECTING=1;
    public static final int CONFIG_STATUS_WAITRESPONS=2;
    public static final int CONFIG_STATUS_BINDING=3;
    public static final int CONFIG_STATUS_SUCCESS=4;
    public static final int CONFIG_STATUS_FAILED=5;
    public static final int CONFIG_STATUS_SHOWREASON=6;


    private String mParam1;
    private String mParam2;

    ProgressBar loadingBar;
    ImageView stateImageView;
    WheelView statusWheel;
    Button renameBtn,repairBtn;
    TextView whyFailTv;
    View failReason;
    WheelAdapter wheelAdapter;
    /**
     * Status lines shown in the wheel. The same list object is handed to wheelAdapter, so edits
     * here are what the adapter reports after notifyDataSetChanged.
     */
    List<String> datas =new ArrayList<>();
    /**
     * Set once the views are bound in initView; until then changeStatus only records the status.
     */
    boolean isInit=false;

    public APStep4Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment APStep4Fragment.
     */
    public static APStep4Fragment newInstance(String param1, String param2) {
        APStep4Fragment fragment = new APStep4Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("233","ONATTACG");
        // The host activity must implement the listener interface; any other host fails at attach
        // time with a RuntimeException naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e("233","onCreateView");
        View view=inflater.inflate(R.layout.fragment_apstep4, container, false);
        initView(view);
        return view;

    }

    private void initView(View view) {
        renameBtn=(Button)view.findViewById(R.id.apstep4_rename);
        renameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCallback(renameUri);
            }
        });
        repairBtn=(Button)view.findViewById(R.id.apstep4_repair);
        repairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCallback(repairUri);
            }
        });
        failReason=view.findViewById(R.id.apstep4_failreason);
        whyFailTv=(TextView)view.findViewById(R.id.apstep4_whyfailTv);
        whyFailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(CONFIG_STATUS_SHOWREASON);
            }
        });
        loadingBar=(ProgressBar)view.findViewById(R.id.apstep4_progressBar);
        stateImageView=(ImageView)view.findViewById(R.id.apstep4_stateImgView);
        statusWheel=(WheelView)view.findViewById(R.id.apstep4_stateWheelView);
        // The adapter receives the same datas list that adjustView edits, so the later setData
        // calls only point it at that same list again.
        wheelAdapter=new WheelAdapter(datas);
        statusWheel.setAdapter(wheelAdapter);
        // The flag must be set before adjustView runs, so that a status recorded earlier by
        // changeStatus is applied to the new views.
        isInit=true;
        setWheel();
        adjustView(); //调整进入时的状态

    }

    /**
     * 修改状态
     *
     * @param status
     */
    public void changeStatus(int status){
        // Repeating the current status is ignored, e.g. two FAILED calls in a row start the
        // failure animation only once.
        if(this.status!=status){
            this.status=status;
            // Without views, only the field changes; initView applies the stored status later.
            if(!isInit)return;
            adjustView();
        }
    }

    /**
     * 调整状态
     */
    private void adjustView() {
        Log.e("233","调整"+status);
        switch (status){
            case CONFIG_STATUS_CONNECTING:
            case CONFIG_STATUS_WAITRESPONS:
                // A new transmission clears the history, so the wheel restarts with one line.
                // Later stages append theirs: CONNECTING, then BINDING, then SUCCESS leaves
                // transmitting, connecting and success in the list, with item 2 current.
                datas.clear();
                loadingBar.setVisibility(View.VISIBLE);
                stateImageView.setVisibility(View.INVISIBLE);
                statusWheel.setVisibility(View.VISIBLE);
                renameBtn.setVisibility(View.INVISIBLE);
                repairBtn.setVisibility(View.INVISIBLE);
                whyFailTv.setVisibility(View.INVISIBLE);
                failReason.setVisibility(View.INVISIBLE);
                if(!datas.contains(getString(R.string.apstep4_transmitting)))
                    datas.add(getString(R.string.apstep4_transmitting));
                wheelAdapter.setData(datas);
                wheelAdapter.notifyDataSetChanged();
                // Scrolls to the newest line; size minus one is the last index, e.g. 0 when only
                // the transmitting line is listed.
                statusWheel.setCurrentItem(datas.size()-1);
                break;
            case CONFIG_STATUS_BINDING:
                loadingBar.setVisibility(View.VISIBLE);
                stateImageView.setVisibility(View.INVISIBLE);
                statusWheel.setVisibility(View.VISIBLE);
                renameBtn.setVisibility(View.INVISIBLE);
                repairBtn.setVisibility(View.INVISIBLE);
                whyFailTv.setVisibility(View.INVISIBLE);
                failReason.setVisibility(View.INVISIBLE);
                // The line is skipped if it is already present, so returning to BINDING after
                // another stage adds no duplicate.
                if(!datas.contains(getString(R.string.apstep4_connecting)))
                    datas.add(getString(R.string.apstep4_connecting));
                wheelAdapter.setData(datas);
                wheelAdapter.notifyDataSetChanged();
                statusWheel.setCurrentItem(datas.size()-1);
                break;
            case CONFIG_STATUS_SUCCESS:
                loadingBar.setVisibility(View.INVISIBLE);
                stateImageView.setVisibility(View.VISIBLE);
                statusWheel.setVisibility(View.VISIBLE);
                renameBtn.setVisibility(View.VISIBLE);
                repairBtn.setVisibility(View.INVISIBLE);
                whyFailTv.setVisibility(View.INVISIBLE);
                failReason.setVisibility(View.INVISIBLE);
                // Background and foreground images are swapped together. The cast below requires
                // the ap_success drawable to implement Animatable, otherwise it throws
                // ClassCastException.
                stateImageView.setBackground(getActivity()
                        .getDrawable(R.drawable.ap_img_success));
                stateImageView.setImageDrawable(getActivity().getDrawable(R.drawable.ap_success));
                ((Animatable) stateImageView.getDrawable()).start();
                if(!datas.contains(getString(R.string.apstep4_success)))
                    datas.add(getString(R.string.apstep4_success));
                wheelAdapter.setData(datas);
                wheelAdapter.notifyDataSetChanged();
                statusWheel.setCurrentItem(datas.size()-1);
                break;
            case CONFIG_STATUS_FAILED:
                loadingBar.setVisibility(View.INVISIBLE);
                stateImageView.setVisibility(View.VISIBLE);
                statusWheel.setVisibility(View.VISIBLE);
                renameBtn.setVisibility(View.INVISIBLE);
                repairBtn.setVisibility(View.VISIBLE);
                whyFailTv.setVisibility(View.VISIBLE);
                failReason.setVisibility(View.INVISIBLE);
                // Same pattern as success, using the failure images; whyFailTv becomes visible so
                // the user can open the reason panel, and repair sends repairUri.
                stateImageView.setBackground(getActivity()
                        .getDrawable(R.drawable.ap_img_fail));
                stateImageView.setImageDrawable(getActivity().getDrawable(R.drawable.ap_failed));
                ((Animatable) stateImageView.getDrawable()).start();
                if(!datas.contains(getString(R.string.apstep4_failure)))
                    datas.add(getString(R.string.apstep4_failure));
                wheelAdapter.setData(datas);
                wheelAdapter.notifyDataSetChanged();
                statusWheel.setCurrentItem(datas.size()-1);
                break;
            case CONFIG_STATUS_SHOWREASON:
                // The reason panel replaces the wheel and the status image. datas is left
                // untouched, so going back to FAILED shows the earlier lines again without adding
                // a second failure line.
                loadingBar.setVisibility(View.INVISIBLE);
                stateImageView.setVisibility(View.INVISIBLE);
                statusWheel.setVisibility(View.INVISIBLE);
                renameBtn.setVisibility(View.INVISIBLE);
                repairBtn.setVisibility(View.VISIBLE);
                whyFailTv.setVisibility(View.INVISIBLE);
                failReason.setVisibility(View.VISIBLE);
                break;
            case CONFIG_STATUS_UNKNOW:
                break;
        }
    }

    /**
     * Forwards a URI to the host listener; nothing happens while mListener is null.
     */
    public void sendCallback(Uri uri){
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void setWheel() {

    }

    /**
     * Feeds the wheel from a list of strings. It holds a reference, not a copy, so it sees every
     * edit made to that list.
     */
    private class WheelAdapter extends WheelView.WheelAdapter{
        private List<String> data;

        public WheelAdapter(List<String> data) {
            this.data = data;
        }

        protected void setData(List<String> data) {
            this.data = data;
        }

        @Override
        protected int getItemCount() {
            // Relies on data being non-null; initView always passes the datas field, which is
            // created with the object and never reassigned.
            return data.size();
        }

        @Override
        protected String getItem(int position) {
            return data.get(position);
        }
    }
}
