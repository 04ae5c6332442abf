/*
 * Lets the user rename a device passed in through the intent, sending the new name to the server
 * through OREDeviceManager. Typing updates the preview label and enables the save button only
 * while the input is non-empty. A successful save writes the name into the local model, and also
 * into the manager's selected device when it is the same one. It then opens
 * peripheralConfigActivity for ids starting with '6', or just finishes otherwise. Back and the
 * close button go through goToConfig, which finishes at once when isRename is set and otherwise
 * asks for confirmation with tipRename.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;

import org.json.JSONObject;

public class RenameActivity extends BaseActivity {

    /** 控件 */
    private ImageButton closeBtn;
    private ImageView sofaImage;
    private TextView nameTv;
    private OREInputView nameInput;
    private Button saveBtn;

    /** 其他变量 */
    private String deviceName;
    /**
     * Set only from the "device" extra; it supplies the id for the rename call and receives the
     * new name on success.
     */
    private OREDeviceModel deviceModel;
    /**
     * Read from the "isRename" extra and false when that extra is absent; it decides whether
     * leaving needs the confirmation dialog.
     */
    private boolean isRename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        // The views must exist before the extras below are applied to nameTv.
        initView();
        //获取传递参数
        Intent intent = getIntent();
        isRename = intent.getBooleanExtra("isRename",false);
        OREDeviceModel device = (OREDeviceModel) intent.getSerializableExtra("device");
        if (device != null) {
            deviceModel = device;
            Log.e("233","deviceid" + deviceModel.getId());
            nameTv.setText(device.getName());
        }
        // Save starts disabled and is enabled again only by a non-empty edit in the input
        // callback.
        saveBtn.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        goToConfig();
    }


    /** 初始化 */
    private void initView() {
        closeBtn = findViewById(R.id.rename_nav_rightmenu);
        // The close button takes the same exit path as back, with a bottom slide transition added.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToConfig();
                overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
            }
        });
        sofaImage = findViewById(R.id.rename_image_sofa);
        nameTv = findViewById(R.id.rename_mid_name);
        nameInput = findViewById(R.id.rename_mid_input);
        nameInput.setCallback(new OREInputView.OREInputViewCallback() {
            @Override
            public void onMidBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onEditTextChange(String text) {
                // Typing "Bed" shows "(Bed)" and stores it in deviceName. Clearing the field shows
                // the unnamed text and disables save, while deviceName keeps its last non-empty
                // value.
                if (text.length() > 0) {
                    nameTv.setText("(" + text + ")");
                    deviceName = text;
                    saveBtn.setEnabled(true);
                } else {
                    nameTv.setText(R.string.rename_unnamed);
                    saveBtn.setEnabled(false);
                }
            }
        });
        /** 保存 */
        saveBtn = findViewById(R.id.rename_btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps don't send it twice. The failure
                // path enables it again; success leaves the screen.
                saveBtn.setEnabled(false);

                kProgressHUD.show();
                // 修改名字的方法
                OREDeviceManager.getInstance().renameDevice(mConfigManager.getUser(),
                        deviceModel.getId(), deviceName, new OREHttpCallback() {
                            @Override
                            public void onResponse(JSONObject response) {
                                kProgressHUD.dismiss();
                                //更新名字
                                deviceModel.setName(deviceName);

                                // 是否是选中的设备
                                if (deviceModel.isEqual(OREDeviceManager.getInstance().getSelectedDevice())) {
                                    // The manager holds its own selected-device object, so when
                                    // isEqual matches, its name is updated too and both carry the
                                    // new name.
                                    OREDeviceManager.getInstance().getSelectedDevice().setName(deviceName);
                                }

                                // id 以 6 开头的设备
                                String prefix = deviceModel.getId().substring(0,1);
                                if (prefix.equals("6")) {
                                    // 跳转到外设配置
                                    Intent intent = new Intent(RenameActivity.this,peripheralConfigActivity.class);
                                    intent.putExtra("device",deviceModel);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    //退出设置界面
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                kProgressHUD.dismiss();
                                //判断用户token的有效性
                                if (message.equals("Invalid token")) {
                                   // An "Invalid token" message also sends the user back to login.
                                   // Every failure still re-enables save and shows the server
                                   // message.
                                   goBackLogin();
                                }
                                //反馈到界面上
                                saveBtn.setEnabled(true);
                                mToast.setText(message);
                                mToast.show();
                            }
                        });
            }
        });
    }




    /** 提示框*/
    protected void tipRename(){
        // Here the negative button is labeled OK and leaves the screen with the same '6' routing
        // as a successful save; the positive button, labeled Cancel, only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.common_tip));
        builder.setMessage(getString(R.string.tip_rename));
        builder.setNegativeButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               String prefix = deviceModel.getId().substring(0,1);
                if (prefix.equals("6")) {
                    // 跳转到外设配置
                    Intent intent = new Intent(RenameActivity.this,peripheralConfigActivity.class);
                    intent.putExtra("device",deviceModel);
                    startActivity(intent);
                    finish();
                }else{
                    //退出设置界面
                    finish();
                }
            }
        });
        builder.setPositiveButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
    protected void goToConfig(){
        // With isRename true the screen finishes straight away; otherwise tipRename keeps it open
        // until the user confirms.
        if (isRename) {
            finish();
        } else {
            tipRename();
        }
    }

}
