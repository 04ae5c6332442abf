/*
 * First step of the access-point setup flow: a confirmation page whose next button stays disabled
 * until the user ticks a check control, after which tapping next hands nextUri to the listener
 * inherited from APStepBaseFragment. The tick state is kept as the selected flag of the image
 * button. Both the button and its text label flip that flag and the next button's enabled state
 * together, so the two always agree.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.R;

public class APStep1Fragment extends APStepBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Button nextBtn;
    ImageButton checkBox;
    TextView checkTv;


    public APStep1Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment APStep1Fragment.
     */
    public static APStep1Fragment newInstance(String param1, String param2) {
        APStep1Fragment fragment = new APStep1Fragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_apstep1, container, false);
        checkBox=(ImageButton)view.findViewById(R.id.apstep1_btn_check);
        // Starts unticked to match the next button, which is disabled further down; each tap flips
        // both, e.g. unticked, tap, then ticked with next enabled, and a second tap returns to
        // unticked and disabled.
        checkBox.setSelected(false);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextBtn is assigned further down in onCreateView, but this body runs only on a
                // click, after onCreateView has returned, so the field is set by then.
                if(!checkBox.isSelected()){
                    nextBtn.setEnabled(true);
                    checkBox.setSelected(true);
                }else {
                    nextBtn.setEnabled(false);
                    checkBox.setSelected(false);
                }
            }
        });
        checkTv=(TextView)view.findViewById(R.id.apstep1_text_check);
        // Tapping the label runs the same toggle as tapping the check button, so the text acts as
        // a second, larger touch target for one shared state.
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBox.isSelected()){
                    nextBtn.setEnabled(true);
                    checkBox.setSelected(true);
                }else {
                    nextBtn.setEnabled(false);
                    checkBox.setSelected(false);
                }
            }
        });
        nextBtn=(Button)view.findViewById(R.id.apstep1_btn_next);
        nextBtn.setEnabled(false);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, the tap is ignored and the page stays where it is.
                if (mListener != null) {
                    mListener.onFragmentInteraction(nextUri);
                }
            }
        });
        return view;
    }

}
