/*
 * Pages a supplied list of ControlBaseFragment instances through a ViewPager, one full-width page
 * per fragment, handing out the fragments already held in the list instead of creating new ones.
 */
package com.solvimex.bedding.smartbedwifi.adapter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvimex.bedding.smartbedwifi.fragment.ControlBaseFragment;

import java.util.List;

public class FunctionPagerAdapter extends FragmentStatePagerAdapter {

    private List<ControlBaseFragment> fragmentList;

    public FunctionPagerAdapter(FragmentManager fm, List<ControlBaseFragment> fragments){
        super(fm);
        fragmentList = fragments;
    }

    /**
     * Only swaps the list; notifyDataSetChanged is needed for the pager to pick up the change.
     */
    public void setFragmentList(List<ControlBaseFragment> fragments){
        fragmentList = fragments;
    }

    @Override
    public Fragment getItem(int position) {

        Log.e("233", "getItem：" + fragmentList.get(position).toString());
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        Log.e("233", "数量：" + fragmentList.size());
        return fragmentList.size();
    }

    @Override
    public float getPageWidth(int position) {

        return 1f;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every existing page as removed on
        // notifyDataSetChanged, so all pages are rebuilt from the current list, for example after
        // setFragmentList.
        return POSITION_NONE;
    }
}
