/*
 * Shows the details of the device currently selected in OREDeviceManager. The header shows its
 * name and online state, and a grouped RecyclerView lists a general group (rename, MAC, status,
 * motor configuration) and a network group (BSSID, Wi-Fi, IP). onCreate reads the selected device
 * and builds the list once through initView. onResume redraws from the device model and sends two
 * server queries, and each success calls refreshView again. The row objects are kept as fields so
 * refreshView can change their details in place. Row clicks open the rename or configuration
 * screens, and footer clicks start re-setup or deletion.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.adapter.DeviceInfoAdapter;
import com.solvimex.bedding.smartbedwifi.model.InfoGroupModel;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.view.GroupItemDecoration;
import com.solvimex.bedding.smartbedwifi.view.GroupRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity {

    private RecyclerView deviceInfoListView;
    private DeviceInfoAdapter adapter;

    /**
     * Adapter data in a fixed order: group position 0 is the general group and 1 is the network
     * group, and the child click handler depends on that order.
     */
    private List<InfoGroupModel> infoGroupList = new ArrayList<>();

    private InfoGroupModel generalGroup;
    private List<InfoItemModel> generalInfoList = new ArrayList<>();
    /**
     * Held as fields so refreshView can update each row's detail without rebuilding the lists.
     */
    private InfoItemModel renameItem;
    private InfoItemModel macItem;
    private InfoItemModel statusItem;
    private InfoItemModel configurationItem;

    private InfoGroupModel networkGroup;
    private List<InfoItemModel> networkInfoList = new ArrayList<>();
    private InfoItemModel bssidItem;
    private InfoItemModel wifiItem;
    private InfoItemModel ipItem;

    private ImageButton backBtn;
    private TextView statusTv;
    private ImageView sofaImage;
    private TextView nameTv;
    private Button repairBtn;
    private Button deleteBtn;

    /**
     * The selected device, read once in onCreate; every later method reads this same object.
     */
    private OREDeviceModel deviceModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceModel = OREDeviceManager.getInstance().getSelectedDevice();
        // With no selected device the layout is never set and initView never runs, so the view
        // fields stay null; onResume repeats this check so refreshView does not touch them.
        if (deviceModel == null) {
            return ;
        }

        setContentView(R.layout.activity_device_info);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (deviceModel == null) {
            return ;
        }

        // Shows the values already in the model at once, before either server reply arrives.
        refreshView();

        // The progress HUD is shown once, and each of the two callbacks below dismisses it, so the
        // first reply to arrive hides it.
        kProgressHUD.show();
        // The response body is not read here; refreshView re-reads deviceModel, so the screen
        // changes only where that same object holds new values.
        OREDeviceManager.getInstance().queryInfoStatus(mConfigManager.getUser(), deviceModel.getId(), new OREHttpCallback() {
            @Override
            public void onFailure(String status, String info) {
                kProgressHUD.dismiss();

                // An "Invalid token" reply sends the user back to login, and the message is still
                // shown as a toast afterward.
                if (info.equals("Invalid token")) {
                    goBackLogin();
                }
                mToast.setText(info);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                kProgressHUD.dismiss();
                refreshView();
            }
        });
        OREDeviceManager.getInstance().queryStatus(mConfigManager.getUser(), deviceModel.getId(), new OREHttpCallback() {
            @Override
            public void onFailure(String status, String info) {
                kProgressHUD.dismiss();

                if (info.equals("Invalid token")) {
                    goBackLogin();
                }
                mToast.setText(info);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                kProgressHUD.dismiss();
                refreshView();
            }
        });
    }

    private void initView() {
        backBtn = findViewById(R.id.device_info_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
            }
        });

        statusTv = findViewById(R.id.device_info_text_status);
        sofaImage = findViewById(R.id.device_info_image_bed);
        nameTv = findViewById(R.id.device_info_mid_name);

        deviceInfoListView = findViewById(R.id.device_info_listview);
        deviceInfoListView.setLayoutManager(new LinearLayoutManager(mContext));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View footer = inflater.inflate(R.layout.view_device_info_footer,null);
        int start = (int) getResources().getDimension(R.dimen.info_list_item_footer_start);
        int top = (int) getResources().getDimension(R.dimen.info_list_item_footer_top);
        footer.setPadding(start, top, start, top);

        // The third argument is true for every row except configuration, which takes it from
        // whether the device id starts with "6", the same test the click handler makes before
        // opening config().
        renameItem = new InfoItemModel(getString(R.string.device_info_rename), "", true);
        macItem = new InfoItemModel(getString(R.string.device_info_mac), deviceModel.getMac(), true);
        statusItem = new InfoItemModel(getString(R.string.device_info_status), getString(deviceModel.isOnline() ? R.string.device_info_online : R.string.device_info_offline), true);
        // The detail is the motor count joined to a suffix string: a count of 2 gives "2" followed
        // by the text of device_info_motors.
        configurationItem = new InfoItemModel(getString(R.string.device_info_config), deviceModel.getMotorNumber()+getString(R.string.device_info_motors), deviceModel.getId().startsWith("6"));
        generalInfoList.add(renameItem);
        generalInfoList.add(macItem);
        generalInfoList.add(statusItem);
        generalInfoList.add(configurationItem);
        generalGroup = new InfoGroupModel(getString(R.string.device_info_general), generalInfoList);

        bssidItem = new InfoItemModel(getString(R.string.device_info_bssid), deviceModel.getBssid(), true);
        wifiItem = new InfoItemModel(getString(R.string.device_info_wifi), deviceModel.getWifi(), true);
        ipItem = new InfoItemModel(getString(R.string.device_info_ip), deviceModel.getIp(), true);
        networkInfoList.add(bssidItem);
        networkInfoList.add(wifiItem);
        networkInfoList.add(ipItem);
        networkGroup = new InfoGroupModel(getString(R.string.device_info_network), networkInfoList);

        // Adding general before network is what makes groupPosition 0 mean the general group in
        // the click handler.
        infoGroupList.add(generalGroup);
        infoGroupList.add(networkGroup);
        adapter = new DeviceInfoAdapter(mContext, infoGroupList);
        adapter.setOnChildClickListener(new GroupRecyclerAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View view, int groupPosition, int childPosition) {
                // childPosition indexes generalInfoList: 0 is rename and 3 is configuration, and
                // the MAC and status rows do nothing when clicked.
                if (groupPosition == 0) {
                    switch (childPosition) {
                        case 0:
                            DeviceInfoActivity.this.rename();
                            break;
                        case 3:
                            // Checked again here, so the configuration screen opens only for ids
                            // starting with "6", whatever the row shows.
                            if (deviceModel.getId().startsWith("6")) {
                                DeviceInfoActivity.this.config();
                            }
                            break;
                        default:

                            break;
                    }
                }
            }
        });
        adapter.setOnFooterClickListener(new GroupRecyclerAdapter.OnFooterClickListener() {
            @Override
            public void onFooterItemClick(View view, int position) {
                // Footer position 0 re-runs setup and position 1 deletes the device.
                switch (position) {
                    case 0:
                        DeviceInfoActivity.this.repair();
                        break;
                    case 1:
                        DeviceInfoActivity.this.delete();
                        break;
                    default:
                        break;
                }
            }
        });
        deviceInfoListView.setAdapter(adapter);

        // One 1px drawable is used for the group, title and child dividers alike.
        GroupItemDecoration decoration = new GroupItemDecoration(adapter);
        decoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_list_divider_heighe_1px, null));
        decoration.setTitleDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_list_divider_heighe_1px, null));
        decoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_list_divider_heighe_1px, null));
        deviceInfoListView.addItemDecoration(decoration);

        // Runs last because refreshView needs the adapter and every row field to be set.
        refreshView();
    }

    private void refreshView() {
        // When offline, the status text is made visible and the image drops to half opacity; when
        // online, the text is hidden but keeps its space (INVISIBLE).
        nameTv.setText(deviceModel.getName());
        if (deviceModel.isOnline()) {
            statusTv.setVisibility(View.INVISIBLE);
            sofaImage.setAlpha(1.0f);
        } else {
            statusTv.setVisibility(View.VISIBLE);
            sofaImage.setAlpha(0.5f);
        }
        macItem.setDetail(deviceModel.getMac());
        statusItem.setDetail(getString(deviceModel.isOnline() ? R.string.device_info_online : R.string.device_info_offline));
        bssidItem.setDetail(deviceModel.getBssid());
        wifiItem.setDetail(deviceModel.getWifi());
        ipItem.setDetail(deviceModel.getIp());
        // Rebuilt in the same way as in initView, so a changed motor count shows here.
        configurationItem.setDetail(deviceModel.getMotorNumber() + getString(R.string.device_info_motors));
        // A full refresh is needed because the details were changed inside existing row objects,
        // with no per-item notifications.
        adapter.notifyDataSetChanged();
    }

    private void rename() {
        Intent intent = new Intent(this, RenameActivity.class);
        // The whole model goes as an extra, so OREDeviceModel must be Parcelable or Serializable
        // for this putExtra overload.
        intent.putExtra("device", deviceModel);
        intent.putExtra("isRename", true);
        startActivity(intent);
    }

    private void config() {
        Intent intent = new Intent(this, peripheralConfigActivity.class);
        intent.putExtra("device", deviceModel);
        startActivity(intent);
    }

    private void delete() {
        // The delete request is sent when the footer is clicked; on success this screen closes,
        // and on failure it stays open and shows the message.
        OREDeviceManager.getInstance().deleteDevice(mConfigManager.getUser(), deviceModel.getId(), new OREHttpCallback() {
            @Override
            public void onFailure(String status, String info) {
                kProgressHUD.dismiss();

                if (info.equals("Invalid token")) {
                    goBackLogin();
                }
                mToast.setText(info);
                mToast.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                kProgressHUD.dismiss();
                DeviceInfoActivity.this.finish();
            }
        });
    }

    /**
     * Starts setup with no device extra and closes this screen, so Back from setup does not return
     * here.
     */
    private void repair() {
        Intent intent = new Intent(this, SetupDeviceActivity.class);
        startActivity(intent);
        finish();
    }
}
