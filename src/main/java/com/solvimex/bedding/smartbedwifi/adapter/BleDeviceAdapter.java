/*
 * Lists OREBleModel devices in a ListView and marks one of them as selected with a check image.
 * The selected device is held apart from the list, set through the constructor or
 * setSelectedDevice, and compared against each row's model during getView, so the mark follows the
 * device object rather than a row index. Each row shows the device name, or "Unnamed" when it has
 * none, while the status text and status icon are hidden on every bind.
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
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;

import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {

    private List<OREBleModel> datas;
    private Context mContext;

    /**
     * May be null, in which case no row shows the selection mark.
     */
    private OREBleModel selectedDevice;

    public BleDeviceAdapter(Context context, List<OREBleModel> facList, OREBleModel currentFac){
        super();
        this.datas = facList;
        this.mContext = context;
        this.selectedDevice = currentFac;
    }

    public void setDatas(List<OREBleModel> facList){
        this.datas = facList;
    }

    /**
     * Changing the selection does not redraw any rows; notifyDataSetChanged is needed so getView
     * re-evaluates the marks.
     */
    public void setSelectedDevice(OREBleModel selectedDevice){
        this.selectedDevice = selectedDevice;
    }

    public OREBleModel getSelectedDevice(){
        return this.selectedDevice;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the ListView does not ask getView for any
        // position.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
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
            // Rows are inflated without a parent, so full width and a height from the alarm
            // setting item dimension are set explicitly.
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int)mContext.getResources().getDimension(R.dimen.alarm_setting_item_height)
                    )
            );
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

        OREBleModel facModel = datas.get(position);
        // Reset first so a recycled row that last showed the selected device drops its mark; the
        // check below turns it back on only for a match.
        holder.selectView.setVisibility(View.INVISIBLE);

        if (selectedDevice != null){
            // Matching goes through OREBleModel.equal rather than a reference comparison, so which
            // rows count as selected depends on that method.
            if (facModel.equal(selectedDevice)){
                holder.selectView.setVisibility(View.VISIBLE);
            }
        }

        // Both status views are hidden on every bind, so this list never shows online state even
        // though its layout is the one DeviceAdapter uses for that.
        holder.deviceStatus.setVisibility(View.INVISIBLE);
        holder.deviceStatusImg.setVisibility(View.INVISIBLE);
        holder.devName.setText(facModel.getName() == null ? "Unnamed" : facModel.getName());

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
