/*
 * Builds the grouped user info list for a RecyclerView: each InfoGroupModel yields a section
 * header and one row per info item, and a footer carries a logout button. The base
 * GroupRecyclerAdapter maps positions onto groups, children and the footer, calling back here to
 * create and bind each kind of holder and to count the children of a group. It shares its header
 * and item layouts and holders with DeviceInfoAdapter and differs only in the footer.
 */
package com.solvimex.bedding.smartbedwifi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.InfoGroupModel;
import com.solvimex.bedding.smartbedwifi.view.GroupRecyclerAdapter;
import com.solvimex.bedding.smartbedwifi.view.InfoItemViewHolder;
import com.solvimex.bedding.smartbedwifi.view.InfoSectionViewHolder;
import com.solvimex.bedding.smartbedwifi.view.UserFooterViewHolder;

import java.util.List;

public class InfoAdapter extends GroupRecyclerAdapter<InfoGroupModel, InfoSectionViewHolder, InfoItemViewHolder, UserFooterViewHolder> {

    private Context mContext;

    public InfoAdapter(Context context, List<InfoGroupModel> list) {
        super(list);

        mContext = context;
    }

    @Override
    protected InfoSectionViewHolder onCreateGroupViewHolder(ViewGroup parent) {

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
    protected UserFooterViewHolder onCreateFooterViewHolder(ViewGroup parent) {

        // The footer uses the user variant of layout and holder, which exposes the logout button.
        return new UserFooterViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.view_user_footer, parent, false)
        );
    }


    @Override
    protected void onBindGroupViewHolder(InfoSectionViewHolder holder, int groupPosition) {
        Log.e("233", "更新组信息" + mGroups.size());
        holder.update(getGroup(groupPosition));
    }


    @Override
    protected void onBindChildViewHolder(InfoItemViewHolder holder, int groupPosition, int childPosition) {
        Log.e("233", "更新cell信息" + mGroups.size());
        // The item is looked up through the group at groupPosition, so a childPosition outside
        // that group's item list throws.
        holder.update(getGroup(groupPosition).getInfoItems().get(childPosition));
    }


    @Override
    protected void onBindFooterViewHolder(UserFooterViewHolder holder, int position) {

        // Without a footer listener at bind time, the logout button gets no click handler.
        if (mOnFooterClickListener != null) {
            holder.getLogoutBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The logout press is reported as footer index 0; the listener is checked
                    // again because it may be removed after binding.
                    if (mOnFooterClickListener != null)
                        mOnFooterClickListener.onFooterItemClick(view, 0);

                }
            });
        }
    }


    @Override
    protected int getChildCount(InfoGroupModel group) {
        Log.e("233", "getChildCount" + group.getInfoItems().size());
        // The size returned here sets how many item rows the base class places under this group's
        // header.
        return group.getInfoItems().size();
    }


}
