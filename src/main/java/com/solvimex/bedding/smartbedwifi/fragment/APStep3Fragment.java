package com.solvimex.bedding.smartbedwifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvimex.bedding.smartbedwifi.R;

/**
 * Third setup step: the user joins the bed's hotspot (a network whose name holds "ore_") in the
 * Wi-Fi settings. There is no next button; SetupDeviceActivity goes on by itself once the phone is
 * on that network when it comes back to the front.
 */
public class APStep3Fragment extends APStepBaseFragment {

    Button settingBtn;
    Button backBtn;

    public APStep3Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apstep3, container, false);
        settingBtn = (Button) view.findViewById(R.id.apstep3_btn_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(gotosettingUri);
                }
            }
        });
        backBtn = (Button) view.findViewById(R.id.apstep3_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(backUri);
                }
            }
        });
        return view;
    }
}
