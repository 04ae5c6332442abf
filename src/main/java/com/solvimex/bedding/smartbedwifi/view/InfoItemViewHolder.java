/*
 * Binds one row that shows an InfoItemModel's title and detail text, with an arrow marking rows
 * that can be edited. The three views are looked up once in the constructor, and update only
 * copies model values into them.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;

public class InfoItemViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTv;
    private TextView detailTv;
    private ImageView arrow;

    public InfoItemViewHolder(View v) {
        super(v);

        titleTv = (TextView) v.findViewById(R.id.info_list_item_title);
        detailTv = (TextView) v.findViewById(R.id.info_list_item_detail);
        arrow = (ImageView) v.findViewById(R.id.info_list_item_arrow);
    }

    public void update(InfoItemModel model) {
        titleTv.setText(model.getTitle());
        detailTv.setText(model.getDetailTitle());
        // 是否可以编辑
        if (model.isCanEdit()) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the text lines up the same in
            // editable and read-only rows.
            arrow.setVisibility(View.INVISIBLE);
        }
    }
}
