/*
 * Shows OREDeviceModel devices as ListView rows with a name, an online or offline state and a
 * selection mark. Unlike the BLE list, the selection is tracked by row index in selectedPosition,
 * which starts at 0 so the first row is marked until another index is set. getView dims offline
 * devices and shows the offline text and icon, restores full opacity and the online icon
 * otherwise, and sets both branches every time because rows are recycled.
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
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private List<OREDeviceModel> datas;

    /**
     * Index-based: if the list is replaced or reordered, the mark stays on the same index and may
     * land on a different device.
     */
    private int selectedPosition = 0;

    private Context mContext;

    public DeviceAdapter(Context context, List<OREDeviceModel> deviceList){
        super();
        this.datas = deviceList;
        this.mContext = context;
    }

    public void setDatas(List<OREDeviceModel> deviceList){
        this.datas = deviceList;
    }

    /**
     * Only stores the index; rows repaint their marks after notifyDataSetChanged. A position past
     * the end of the list marks no row.
     */
    public void setSelectedPosition(int position){
        if (selectedPosition !=  position){
            selectedPosition = position;
        }
    }


    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list instead of throwing; with a non-null list an out-of-range
        // position still throws from List.get.
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.device_list_item, null);
            // Rows are inflated without a parent, so full width and a fixed height from a
            // dimension resource are set here.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int)mContext.getResources().getDimension(R.dimen.alarm_setting_item_height)
            ));
            holder = new ViewHolder();

            holder.selectView = convertView.findViewById(R.id.device_item_selected);
            holder.devName = convertView.findViewById(R.id.device_item_device_name);
            holder.deviceStatus = convertView.findViewById(R.id.device_item_text_status);
            holder.deviceImage = convertView.findViewById(R.id.device_item_device);
            holder.deviceStatusImg = convertView.findViewById(R.id.device_item_icon_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        OREDeviceModel facModel = datas.get(position);
        holder.devName.setText(facModel.getName() == null ? "Unnamed" : facModel.getName());

        // Offline example: a device whose isOnline is false gets alpha 0.5 on its image and name,
        // a visible status text and the offline icon; the else branch undoes each of these so a
        // recycled row shows no leftover dimming.
        if (!facModel.isOnline()){

            holder.deviceStatus.setVisibility(View.VISIBLE);
            holder.deviceImage.setAlpha(0.5f);
            holder.devName.setAlpha(0.5f);
            // Context.getDrawable requires API level 21 or higher.
            holder.deviceStatusImg.setBackground(mContext.getDrawable(R.drawable.menu_icon_offline_normal));

        }else{

            holder.deviceStatus.setVisibility(View.INVISIBLE);
            holder.deviceImage.setAlpha(1f);
            holder.devName.setAlpha(1f);
            holder.deviceStatusImg.setBackground(mContext.getDrawable(R.drawable.menu_icon_online_normal));

        }

        // With selectedPosition 2, only the third row shows the mark, and every other row hides it
        // explicitly.
        if (position == selectedPosition){
            holder.selectView.setVisibility(View.VISIBLE);
        }else{
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView selectView;

        TextView devName;

        TextView deviceStatus;

        ImageView deviceImage;

        ImageView deviceStatusImg;
    }
}
