package com.solvimex.bedding.smartbedwifi.fragment;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Base of the set-up steps. Each step reports to the hosting activity through mListener with one
 * of the URIs below; the host switches on the URI's authority.
 */
public class APStepBaseFragment extends Fragment {
    private static final String BASE_URI = "apstep://";

    protected Uri nextUri = Uri.parse(BASE_URI + "next");
    protected Uri backUri = Uri.parse(BASE_URI + "back");
    protected Uri gotosettingUri = Uri.parse(BASE_URI + "setting");
    protected Uri renameUri = Uri.parse(BASE_URI + "rename");
    protected Uri repairUri = Uri.parse(BASE_URI + "repair");
    /**
     * The query follows directly, e.g. configBaseUri + "ssid=Home&pwd=abc".
     */
    protected String configBaseUri = BASE_URI + "config?";

    protected OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The hosting activity becomes the listener when it implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
