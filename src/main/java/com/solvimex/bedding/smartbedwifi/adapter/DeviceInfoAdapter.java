/*
 * Binds a grouped RecyclerView of device details: each InfoGroupModel becomes a section header
 * followed by one row per info item, and the list ends in a footer with repair and delete buttons.
 * GroupRecyclerAdapter drives the flow, asking this class to create the three kinds of holder, to
 * count the children of each group through getChildCount and to bind each position; the group list
 * and the footer listener are fields of that base class. Footer presses reach the footer listener
 * with index 0 for repair and 1 for delete.
 */
package com.solvimex.bedding.smartbedwifi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.InfoGroupModel;
import com.solvimex.bedding.smartbedwifi.view.DeviceInfoFooterViewHolder;
import com.solvimex.bedding.smartbedwifi.view.GroupRecyclerAdapter;
import com.solvimex.bedding.smartbedwifi.view.InfoItemViewHolder;
import com.solvimex.bedding.smartbedwifi.view.InfoSectionViewHolder;

import java.util.List;

public class DeviceInfoAdapter extends GroupRecyclerAdapter<InfoGroupModel, InfoSectionViewHolder, InfoItemViewHolder, DeviceInfoFooterViewHolder> {

    private Context mContext;

    public DeviceInfoAdapter(Context context, List<InfoGroupModel> list) {
        super(list);

        mContext = context;
    }

    @Override
    protected InfoSectionViewHolder onCreateGroupViewHolder(ViewGroup parent) {

        // Inflating against the parent with attachToRoot false applies the layout's own size
        // parameters and leaves attaching the view to the RecyclerView.
        return new InfoSectionViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.view_info_section, parent, false)
        );
    }


    @Override
    protected InfoItemViewHolder onCreateChildViewHolder(ViewGroup parent) {

        return new InfoItemViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.view_info_item, parent, false)
        );
    }


    @Override
    protected DeviceInfoFooterViewHolder onCreateFooterViewHolder(ViewGroup parent) {

        return new DeviceInfoFooterViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.view_device_info_footer, parent, false)
        );
    }


    @Override
    protected void onBindGroupViewHolder(InfoSectionViewHolder holder, int groupPosition) {
        Log.e("233", "更新组信息" + mGroups.size());
        // The holder fills the header from the whole group object fetched through the base class.
        holder.update(getGroup(groupPosition));
    }


    @Override
    protected void onBindChildViewHolder(InfoItemViewHolder holder, int groupPosition, int childPosition) {
        Log.e("233", "更新cell信息" + mGroups.size());
        // childPosition indexes the group's info item list, so it must stay below the count
        // getChildCount reported for that group.
        holder.update(getGroup(groupPosition).getInfoItems().get(childPosition));
    }


    @Override
    protected void onBindFooterViewHolder(DeviceInfoFooterViewHolder holder, int position) {

        // Click handlers are attached only if a footer listener exists when the footer is bound; a
        // listener set later takes effect only after the footer is bound again.
        if (mOnFooterClickListener != null) {
            holder.getRepairBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checked again at click time because the listener can be cleared after
                    // binding.
                    if (mOnFooterClickListener != null)
                        mOnFooterClickListener.onFooterItemClick(view, 0);

                }
            });

            holder.getDeleteBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnFooterClickListener != null)
                        mOnFooterClickListener.onFooterItemClick(view, 1);

                }
            });
        }
    }


    @Override
    protected int getChildCount(InfoGroupModel group) {
        Log.e("233", "getChildCount" + group.getInfoItems().size());
        // The size returned here tells the base class how many item rows follow this group's
        // header.
        return group.getInfoItems().size();
    }


}
