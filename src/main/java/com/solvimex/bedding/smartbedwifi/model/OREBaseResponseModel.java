/*
 * Holds an error code and a message, readable only from subclasses or this package.
 */
package com.solvimex.bedding.smartbedwifi.model;

public class OREBaseResponseModel {

    protected String errno;
    protected String msg;



    public OREBaseResponseModel(String errno,String msg){
        this.errno=errno;
        this.msg=msg;


    }

}
