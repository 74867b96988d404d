/*
 * Serializable holder for a response: a return code and message together with a list of FenceBean
 * entries, set and read through plain accessors.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SafeAreaBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int retCode;
    /**
     * Stays null until setFenceList is called, and the getter returns the stored list itself.
     */
    private ArrayList<FenceBean> fenceList;
    private String retMsg;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public ArrayList<FenceBean> getFenceList() {
        return fenceList;
    }

    public void setFenceList(ArrayList<FenceBean> fenceList) {
        this.fenceList = fenceList;
    }


    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
