/*
 * Holds the footer row's delete and repair buttons, found once in the constructor. It hands them
 * out so the owning adapter can attach click handlers.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.R;

public class DeviceInfoFooterViewHolder extends RecyclerView.ViewHolder {

    private Button repairBtn;
    private Button deleteBtn;

    public DeviceInfoFooterViewHolder(View v) {
        super(v);
        deleteBtn = (Button) v.findViewById(R.id.device_info_btn_delete);
        repairBtn = (Button) v.findViewById(R.id.device_info_btn_repair);
    }

    public Button getRepairBtn() {
        return repairBtn;
    }

    public Button getDeleteBtn() {
        return deleteBtn;
    }
}
