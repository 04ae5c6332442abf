/*
 * Builds a two-group list from the stored user: account rows for name, phone and email, a security
 * row for the password, and a footer that logs out. The adapter reports clicks as group and child
 * positions, and the click handler sends them to rename, the change-password screen or logout.
 * Rename and logout call OREUserManager with the progress HUD showing, and each callback path
 * dismisses it. Every failure goes through showFailure. After a successful rename, the row models
 * are changed in place and the adapter is told to redraw.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.adapter.InfoAdapter;
import com.solvimex.bedding.smartbedwifi.model.InfoGroupModel;
import com.solvimex.bedding.smartbedwifi.model.InfoItemModel;
import com.solvimex.bedding.smartbedwifi.model.OREHttpCallback;
import com.solvimex.bedding.smartbedwifi.model.OREUserManager;
import com.solvimex.bedding.smartbedwifi.model.OREUserModel;
import com.solvimex.bedding.smartbedwifi.view.GroupItemDecoration;
import com.solvimex.bedding.smartbedwifi.view.GroupRecyclerAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the signed-in user's name, phone and email, with actions to rename the user, change the
 * password and log out.
 */
public class UserInfoActivity extends BaseActivity {

    private RecyclerView userInfoListView;
    private InfoAdapter adapter;

    /**
     * The order of the adds below sets the group positions: account is 0 and security is 1.
     */
    private List<InfoGroupModel> infoGroupList = new ArrayList<>();

    private InfoGroupModel accountGroup;
    private List<InfoItemModel> accountInfoList = new ArrayList<>();
    /**
     * Kept as a field so that changeName can update this row's detail after the user info query
     * succeeds.
     */
    private InfoItemModel nameItem;
    private InfoItemModel phoneItem;
    private InfoItemModel emailItem;

    private InfoGroupModel securityGroup;
    private List<InfoItemModel> securityInfoList = new ArrayList<>();
    private InfoItemModel passwordItem;

    private ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    private void initView() {
        backBtn = findViewById(R.id.user_info_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });

        userInfoListView = findViewById(R.id.user_info_listview);
        userInfoListView.setLayoutManager(new LinearLayoutManager(mContext));

        // The order sets the positions the click handler switches on: group 0 name 0, phone 1,
        // email 2; group 1 change password 0.
        OREUserModel user = mConfigManager.getUser();
        // The third argument is true only for the two rows the click handler acts on (name and
        // change password) and false for phone and email.
        nameItem = new InfoItemModel(getString(R.string.userinfo_name), user.getUser_name(), true);
        phoneItem = new InfoItemModel(getString(R.string.userinfo_phone), user.getPhone(), false);
        emailItem = new InfoItemModel(getString(R.string.userinfo_email), user.getEmail(), false);
        accountInfoList.add(nameItem);
        accountInfoList.add(phoneItem);
        accountInfoList.add(emailItem);
        accountGroup = new InfoGroupModel(getString(R.string.userinfo_account), accountInfoList);

        // The detail is empty, so this row shows a label and no value.
        passwordItem = new InfoItemModel(getString(R.string.userinfo_change_password), "", true);
        securityInfoList.add(passwordItem);
        securityGroup = new InfoGroupModel(getString(R.string.userinfo_security), securityInfoList);

        infoGroupList.add(accountGroup);
        infoGroupList.add(securityGroup);
        adapter = new InfoAdapter(mContext, infoGroupList);
        // Both listeners are set before setAdapter: the adapter wires clicks only when it creates
        // or binds a row.
        adapter.setOnChildClickListener(new GroupRecyclerAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View view, int groupPosition, int childPosition) {
                // Any other position, such as the phone or email rows, is ignored.
                if (groupPosition == 0 && childPosition == 0) {
                    UserInfoActivity.this.rename();
                } else if (groupPosition == 1 && childPosition == 0) {
                    UserInfoActivity.this.changePassword();
                }
            }
        });
        // Every footer click logs out, and the position argument is not used.
        adapter.setOnFooterClickListener(new GroupRecyclerAdapter.OnFooterClickListener() {
            @Override
            public void onFooterItemClick(View view, int position) {
                UserInfoActivity.this.logout();
            }
        });
        userInfoListView.setAdapter(adapter);

        // The decoration reads its groups from the adapter, and all three dividers use the same
        // 1px drawable.
        GroupItemDecoration decoration = new GroupItemDecoration(adapter);
        decoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_list_divider_heighe_1px, null));
        decoration.setTitleDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_list_divider_heighe_1px, null));
        decoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_list_divider_heighe_1px, null));
        userInfoListView.addItemDecoration(decoration);
    }

    /**
     * Asks for the new name. changeName sends nothing for an empty name, so none is sent.
     */
    private void rename() {
        // Final because the positive button's listener reads it after the dialog closes.
        final EditText nameInput = new EditText(mContext);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setSingleLine(true);
        // Starts with the current stored name, so the user edits it rather than retyping it.
        nameInput.setText(mConfigManager.getUser().getUser_name());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.userinfo_rename_title));
        builder.setView(nameInput);
        // A null listener means Cancel only dismisses the dialog and sends nothing.
        builder.setNegativeButton(getString(R.string.common_cancel), null);
        builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The input is trimmed first, so input of only spaces, such as "   ", becomes ""
                // and fails the length check.
                String name = nameInput.getText().toString().trim();
                if (name.length() > 0) {
                    changeName(name);
                }
            }
        });
        builder.create().show();
    }

    /**
     * changeName leaves the local name as it was; the user info query that follows a success
     * stores the new name, and the row then shows it.
     */
    private void changeName(String name) {
        // The HUD is shown once and dismissed on three paths: both failures through showFailure,
        // and the inner query's success.
        kProgressHUD.show();
        OREUserManager.getInstance().changeName(mConfigManager.getUser(), name, new OREHttpCallback() {
            @Override
            public void onFailure(String status, String info) {
                showFailure(info);
            }

            @Override
            public void onResponse(JSONObject response) {
                // The query runs only inside changeName's success callback, so the name is re-read
                // only after the server has accepted the rename.
                OREUserManager.getInstance().queryUserInfo(mConfigManager.getUser(), new OREHttpCallback() {
                    @Override
                    public void onFailure(String status, String info) {
                        showFailure(info);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        kProgressHUD.dismiss();
                        // The detail comes from the stored user, not from the name argument, so
                        // the row shows whatever the query stored.
                        nameItem.setDetail(mConfigManager.getUser().getUser_name());
                        adapter.notifyDataSetChanged();
                        mToast.setText(R.string.common_success);
                        mToast.show();
                    }
                });
            }
        });
    }

    private void changePassword() {
        // Started with plain startActivity, so no result comes back and nothing on this screen is
        // refreshed afterwards.
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * logout leaves the stored user in place; goBackLogin drops it and returns to the start.
     */
    private void logout() {
        kProgressHUD.show();
        // The stored user is passed to the logout call, and goBackLogin runs only after the server
        // answers successfully.
        OREUserManager.getInstance().logout(mConfigManager.getUser(), new OREHttpCallback() {
            @Override
            public void onFailure(String status, String info) {
                showFailure(info);
            }

            @Override
            public void onResponse(JSONObject response) {
                kProgressHUD.dismiss();
                goBackLogin();
            }
        });
    }

    /**
     * A failed request: an expired session goes back to the start, every failure shows its message.
     */
    private void showFailure(String info) {
        kProgressHUD.dismiss();
        // The literal comes first, so a null info is just a non-match. After goBackLogin the toast
        // is still set and shown with the same message.
        if ("Invalid token".equals(info)) {
            goBackLogin();
        }
        mToast.setText(info);
        mToast.show();
    }
}
