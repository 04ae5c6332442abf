/*
 * Holds one displayable row: a title, a detail text that setDetail can replace, and a canEdit flag
 * that can be changed after construction.
 */
package com.solvimex.bedding.smartbedwifi.model;

public class InfoItemModel {

    String title;

    String DetailTitle;

    boolean canEdit;

    public InfoItemModel(String title,String DetailTitle,boolean canEdit){
        this.title=title;
        this.DetailTitle=DetailTitle;
        this.canEdit=canEdit;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getDetailTitle() {
        return DetailTitle;

    }

    /**
     * Writes the same DetailTitle field that getDetailTitle reads.
     */
    public void setDetail(String detail){
        this.DetailTitle=detail;
    }
}
