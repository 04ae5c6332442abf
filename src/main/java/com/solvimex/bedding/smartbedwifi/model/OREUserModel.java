/*
 * Holds the signed-in user's id, token and profile fields. A user counts as valid, and two users
 * as equal, only by id and token.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.text.TextUtils;

/*
 * Bedding用户模型
 */


public class OREUserModel {

    // 用于参数传递  务必保证和server端一致
    protected String id;
    protected String token;
    protected String phone;
    protected String email;
    protected String user_name;

    protected String photo_path;

    public boolean isVaild() {
        // TextUtils.isEmpty treats null and "" alike, so both id and token must be present and
        // non-empty.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    @Override
    public String toString() {
        return "userid:" + id + "token:" + token + "username:" + user_name + "phone:" + phone + "email:" + email + "photo:" + photo_path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OREUserModel) {
            OREUserModel other = (OREUserModel)obj;
            // Phone, email, name and photo are not compared. A model whose id or token is null
            // never equals anything, itself included.
            if (other.id != null && other.id.equals(this.id)) {
                if (other.token != null && other.token.equals(this.token)) {
                    return true;
                }
            }
        }
        return false;
    }
}
