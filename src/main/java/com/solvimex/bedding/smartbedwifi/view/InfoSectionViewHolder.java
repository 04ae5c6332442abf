/*
 * Section header holder: its TextView is looked up once in the constructor, and update shows the
 * InfoGroupModel's title in it.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.InfoGroupModel;

public class InfoSectionViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTv;

    public InfoSectionViewHolder(View v) {
        super(v);

        titleTv = (TextView) v.findViewById(R.id.bluetooth_section_title);
    }

    public void update(InfoGroupModel model) {
        titleTv.setText(model.getTitle());
    }

}
