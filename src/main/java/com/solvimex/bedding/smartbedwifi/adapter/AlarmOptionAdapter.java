/*
 * Feeds a list of InfoItemModel entries into a ListView, one row per entry showing its title, its
 * detail text and a checkbox-style image that appears only for editable items. getView inflates a
 * row once, caches its child views in a ViewHolder stored as the row's tag, and reads that holder
 * back for recycled rows, so every bind re-fills the text and image state from the item at that
 * position.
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

public class AlarmOptionAdapter extends BaseAdapter {

    private Context mContext;

    private List<InfoItemModel> datas;

    public AlarmOptionAdapter(Context context, List<InfoItemModel> datas){
        mContext = context;
        this.datas = datas;
    }

    /**
     * Only swaps the list reference; the ListView does not redraw until notifyDataSetChanged is
     * called on this adapter.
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
        // The position doubles as the id, so ids follow row order and change when the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null){

            convertView = View.inflate(mContext, R.layout.view_alarm_setting_item, null);

            // The view is inflated with no parent, so width and height are set here explicitly:
            // full list width and a height taken from a dimension resource.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int)mContext.getResources().getDimension(R.dimen.info_list_item_height)
            ));

            holder = new ViewHolder();
            holder.devName = convertView.findViewById(R.id.alarm_setting_item_title);
            holder.deviceStatus = convertView.findViewById(R.id.alarm_setting_item_detail);
            holder.arrowImg = convertView.findViewById(R.id.alarm_setting_item_arrow);
            // Applied only when the row is first inflated; recycled rows keep this background, and
            // rebinds only change its visibility.
            holder.arrowImg.setBackgroundResource(R.drawable.base_checkbox_comfirm_selected);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Set value
        InfoItemModel info = datas.get(position);
        holder.devName.setText(info.getTitle());
        holder.deviceStatus.setText(info.getDetailTitle());
        // INVISIBLE rather than GONE keeps the image's space, so titles and details line up across
        // editable and read-only rows.
        holder.arrowImg.setVisibility(info.isCanEdit() ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }


    class ViewHolder {
        TextView devName;
        TextView deviceStatus;
        ImageView arrowImg;
    }
}
