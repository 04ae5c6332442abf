/*
 * Shows InfoItemModel entries as ListView rows of title, detail text and a right-arrow image that
 * is visible only when the item is editable. Rows use the same layout as the alarm option list,
 * and the ViewHolder tag lets recycled rows skip the findViewById lookups so that only their text
 * and arrow visibility are reset from the item at that position.
 */
package com.solvimex.bedding.smartbedwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;

import java.util.List;

public class AlarmSettingAdapter extends BaseAdapter {

    private Context mContext;

    private List<InfoItemModel> datas;

    public AlarmSettingAdapter(Context context, List<InfoItemModel> datas){
        mContext = context;
        this.datas = datas;
    }

    /**
     * Replaces the backing list without notifying; call notifyDataSetChanged afterwards so the
     * ListView requeries getCount and getView.
     */
    public void setDatas(List<InfoItemModel> datas){
        this.datas = datas;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, e.g. the fourth row has id 3 until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null){

            convertView = View.inflate(mContext, R.layout.view_alarm_setting_item, null);

            // Fixed row height from a dimension resource at full list width, needed because the
            // row is inflated without a parent.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int)mContext.getResources().getDimension(R.dimen.info_list_item_height)
            ));

            holder = new ViewHolder();
            holder.devName = convertView.findViewById(R.id.alarm_setting_item_title);
            holder.deviceStatus = convertView.findViewById(R.id.alarm_setting_item_detail);
            holder.arrowImg = convertView.findViewById(R.id.alarm_setting_item_arrow);
            // The arrow drawable is applied once at inflation; later binds only toggle whether it
            // shows.
            holder.arrowImg.setBackgroundResource(R.drawable.arrowright);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Set value
        InfoItemModel info = datas.get(position);
        holder.devName.setText(info.getTitle());
        holder.deviceStatus.setText(info.getDetailTitle());
        // Visibility is set in both directions on every bind because a recycled row may still
        // carry the previous item's state.
        holder.arrowImg.setVisibility(info.isCanEdit() ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }


    class ViewHolder {
        TextView devName;
        TextView deviceStatus;
        ImageView arrowImg;
    }
}
