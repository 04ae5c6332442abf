/*
 * Wraps a RecyclerView footer row, finding its logout button once when the holder is created and
 * exposing it through getLogoutBtn.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.R;

public class UserFooterViewHolder extends RecyclerView.ViewHolder {
    private Button logoutBtn;
    public UserFooterViewHolder(View itemView) {
        super(itemView);
        logoutBtn = itemView.findViewById(R.id.user_info_btn_logout);
    }

    public Button getLogoutBtn() {
        return logoutBtn;
    }
}
