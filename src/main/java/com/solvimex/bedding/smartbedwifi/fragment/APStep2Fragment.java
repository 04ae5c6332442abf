/*
 * Second step of the access-point setup flow, where the user confirms the Wi-Fi network name and
 * enters its password. Tapping next builds a URI from configBaseUri plus the URL-encoded SSID and
 * password and passes it to the listener inherited from APStepBaseFragment; back sends backUri,
 * and the SSID field's right button sends gotosettingUri. Whether OREWifiInfo reports Wi-Fi as
 * enabled decides both whether next can be pressed and whether the SSID field shows the current
 * network or a placeholder. That check runs when the view is created, when the page becomes
 * visible or is shown, and on resume.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.util.socket.OREWifiInfo;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;

public class APStep2Fragment extends APStepBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Button nextBtn;
    Button backBtn;
    OREInputView ssidInput,passwordInput;

    public APStep2Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment APStep2Fragment.
     */
    public static APStep2Fragment newInstance(String param1, String param2) {
        APStep2Fragment fragment = new APStep2Fragment();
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
        View view=inflater.inflate(R.layout.fragment_apstep2, container, false);
        nextBtn=(Button)view.findViewById(R.id.apstep2_btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // If the inputs hold Home and a&b, the listener receives configBaseUri
                    // followed by ssid=Home&pwd=a%26b.
                    mListener.onFragmentInteraction(Uri.parse(configBaseUri+"ssid="+
                            Uri.encode(ssidInput.getEditText())+"&pwd="+Uri.encode(passwordInput.getEditText())));
                }
            }
        });
        // Back sends backUri alone; the values typed into the inputs are not passed along.
        backBtn=(Button)view.findViewById(R.id.apstep2_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(backUri);
                }
            }
        });
        ssidInput=(OREInputView)view.findViewById(R.id.apstep2_input_ssid);
        ssidInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onEditTextChange(String newText) {

            }

            // The SSID field's right button sends gotosettingUri; the SSID shown is read again
            // from OREWifiInfo in onResume, so a network change made elsewhere appears once the
            // page resumes.
            @Override
            public void onRightBtnClick() {
                if (mListener != null) {
                    mListener.onFragmentInteraction(gotosettingUri);
                }
            }

            @Override
            public void onMidBtnClick() {

            }
        });

        passwordInput=(OREInputView)view.findViewById(R.id.apstep2_input_password);
        // The password field needs no callbacks, because its text is read only when next is
        // tapped.
        passwordInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onEditTextChange(String newText) {

            }

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onMidBtnClick() {

            }
        });
        // Checked when the view is created, and again each time the page is shown or resumed.
        if(!OREWifiInfo.isWifiEnable(getActivity())){
            //没连接wifi 下一步按键不可用
            nextBtn.setEnabled(false);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the hint can arrive before the view has been created
        if (isVisibleToUser && ssidInput != null) {
            // Enabling next and filling the SSID happen in the same pass, so a visible page with
            // Wi-Fi off shows the placeholder text and cannot submit it.
            nextBtn.setEnabled(OREWifiInfo.isWifiEnable(getContext()));
            if (OREWifiInfo.isWifiEnable(getContext())) {
                String ssid = OREWifiInfo.getSsid(getContext());
                // The current network name replaces whatever is in the field each time the page
                // becomes visible, so a hand-typed SSID does not survive a hide and show.
                ssidInput.setEditText(ssid);
            }else {
                ssidInput.setEditText(getString(R.string.apstep_ssid_unknow));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // SetupDeviceActivity switches steps with hide/show, which is when this step becomes visible.
        super.onHiddenChanged(hidden);
        // Hidden maps to not visible, so only the show transition triggers the Wi-Fi refresh;
        // hiding calls the hint with false, which changes nothing.
        setUserVisibleHint(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check like the one in setUserVisibleHint is needed here, because onResume
        // follows onCreateView and the views are already bound.
        nextBtn.setEnabled(OREWifiInfo.isWifiEnable(getContext()));
        if (OREWifiInfo.isWifiEnable(getContext())) {
            String ssid = OREWifiInfo.getSsid(getContext());
            ssidInput.setEditText(ssid);
        }else {
            ssidInput.setEditText(getString(R.string.apstep_ssid_unknow));
        }
    }
}
