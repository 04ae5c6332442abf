/*
 * Base for control pages that report user actions as URIs to a parent fragment. On attach it takes
 * the parent as its listener when the parent is a BleFunctionFragment or WifiFunctionFragment, and
 * it clears the listener on detach. Every resume calls the subclass's refreshStatus. The string
 * fields are scheme prefixes for those URIs, one per control area plus one for internal queries.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

public abstract class ControlBaseFragment extends Fragment {
    boolean isInit=false;
    String motorBaseUri="motor://";//电动
    String memoryBaseUri="memory://";//记忆
    String lightBaseUri="light://";// 灯光
    String massageBaseUri="massage://";// 按摩
    String alarmSettingBaseUri="alarmsetting://";// 闹钟设置
    String alarmBaseUri="alarm://";// 闹钟控制
    String bedBaseUrl="bed://";// 床主页按键

    String queryBaseUrl="query://";//内部查询类
    protected OnFragmentInteractionListener mListener;

    public ControlBaseFragment() {

    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 点击后调用 mListener
     * @param uri
     */
    public void onButtonPressed(Uri uri) {
        // When no listener is set, the press is dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        this.mListener=listener;
        Log.e("2333","123121");

    }

    /**
     * detach 关闭mListener
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * attach 获得listener
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       // The cast requires each of these parent types to implement OnFragmentInteractionListener;
       // any other parent leaves the listener unchanged.
       if (getParentFragment()!=null&&getParentFragment() instanceof BleFunctionFragment){
           setListener((OnFragmentInteractionListener)getParentFragment());
       }
       if(getParentFragment()!=null&&getParentFragment() instanceof WifiFunctionFragment){
           setListener((OnFragmentInteractionListener)getParentFragment());
       }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, so subclasses resync their display each time
        // the page comes back.
        refreshStatus();
    }

    public abstract void refreshStatus();



}
