/*
 * Holds a section title and the InfoItemModel rows under it; the list given to the constructor is
 * kept by reference, so later changes to that list show through getInfoItems.
 */
package com.solvimex.bedding.smartbedwifi.model;

import java.util.List;

public class InfoGroupModel {

    String title;

    private List<InfoItemModel> infoItems;

    public InfoGroupModel(String title,List<InfoItemModel> infoItems){
        this.title=title;
        this.infoItems=infoItems;
    }

    public String getTitle() {
        return title;

    }

    public List<InfoItemModel>getInfoItems(){
        return infoItems;
    }

}
