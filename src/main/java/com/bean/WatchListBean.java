/*
 * Carries the watches bound to the account, each as a resId and a display name, along with the ret
 * fields.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getRelateWatchList: the watches bound to the account.
 */
public class WatchListBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int retCode;
    private String retMsg;
    /**
     * relateRes starts null and has only a getter, so getRelateRes returns null when nothing has
     * filled it.
     */
    private ArrayList<RelateReBean> relateRes;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public ArrayList<RelateReBean> getRelateRes() {
        return relateRes;
    }

    /**
     * One bound watch.
     */
    public static class RelateReBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The same resId field also appears in CommenBean, FenceBean and ReceiveMsgBean.
         */
        private String resId;
        private String name;

        public String getResId() {
            return resId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
