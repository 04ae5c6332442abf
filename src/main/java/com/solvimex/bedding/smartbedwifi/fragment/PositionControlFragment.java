/*
 * Hosts a motor control area whose inner layout follows the selected device's motor count.
 * onCreateView inflates the outer layout, stores its inner container and resets the cached count;
 * refreshStatus compares the device's count with the cache and, only when they differ, clears the
 * container and inflates the matching motor view into it.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;

public class PositionControlFragment extends ControlBaseFragment {
    /**
     * Motor count of the layout now in the container; 0 means none has been inflated yet, so any
     * real count differs.
     */
    private int motorNumber;
    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_position_control, container, false);
        initView(v);
        // A new view starts with an empty container, so the next refresh inflates the motor layout.
        motorNumber = 0;
        if (!isInit) {
            isInit = true;
        }
        return v;
    }


    /**
     * 刷新床状态
     */
    public void refreshStatus() {
        OREDeviceModel selectedDevice = OREDeviceManager.getInstance().getSelectedDevice();
        // With no selected device the current layout stays as it is.
        if (selectedDevice == null) return;
        // Rebuilding only on a change keeps repeated refreshes from reinflating the same view.
        if (motorNumber != selectedDevice.getMotorNumber()) {
            motorNumber = selectedDevice.getMotorNumber();
            container.removeAllViews();
            View motorLayout;
            switch (motorNumber) {
                case 2:
                    motorLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_bed_two_motor, container, false);
                    break;
                case 3:
                    motorLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_bed_three_motor, container, false);
                    break;
                case 4:
                    motorLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_bed_four_motor, container, false);
                    break;
                // Any other count, such as 5, falls back to the two-motor layout; the cache still
                // holds 5, so it is not rebuilt until the count changes.
                default:
                    motorLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_bed_two_motor, container, false);
            }
            container.addView(motorLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        //主界面布局
        container = view.findViewById(R.id.fragment_position_layout);
    }
}
