/*
 * Carries the phone book reply: the ret fields plus a list of entries, each a name, a number and
 * an identity index.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getPhoneBook: the watch's phone book.
 */
public class ContactsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int retCode;
    private String retMsg;
    /**
     * rtnRec starts null and nothing in this class sets it, so getRtnRec returns null rather than
     * an empty list until it is filled.
     */
    private ArrayList<RtnRec> rtnRec;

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

    public ArrayList<RtnRec> getRtnRec() {
        return rtnRec;
    }

    /**
     * One phone book entry; identity indexes the identity names (爸爸, 妈妈, ...).
     */
    public static class RtnRec implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String phoneNum;
        /**
         * identity is an index, not a label, and an unset value also reads as 0.
         */
        private int identity;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public int getIdentity() {
            return identity;
        }

    }
}
