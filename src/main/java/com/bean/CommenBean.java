/*
 * Holds one server reply as plain fields with getters and setters and no logic of its own. The ret
 * fields carry the outcome and the rest carry watch details. Because the class is Serializable, a
 * whole reply can be put into an Intent or Bundle.
 */
package com.bean;

import java.io.Serializable;

/**
 * Common reply: retCode and retMsg, plus the watch fields that getWatchAttr, isWatchGuardian,
 * getWatchInfo, getSOSPhoneNum and getTodayTargetWatchFootSteps fill in.
 */
public class CommenBean implements Serializable {
    /**
     * Kept at 1 so that Java serialization treats copies written by an earlier layout of this
     * class as compatible. Fields added since then read back as their default values.
     */
    private static final long serialVersionUID = 1L;
    private int retCode;
    private String retMsg;
    private String resId;
    private String name;
    private String subsNumber;
    private String birthday;
    /**
     * sex, grade and locateInterval are ints whose codes this class does not define. An int left
     * unset reads as 0, which cannot be told apart from a real 0.
     */
    private int sex;
    private int grade;
    private int locateInterval;
    /**
     * isWatchGuardian is text, not a boolean, so readers compare its string. It, battery,
     * footsteps, isOnline and targetFootStep have getters but no setters, so nothing in this class
     * ever writes them.
     */
    private String isWatchGuardian;
    private int battery;
    private int footsteps;
    private int isOnline;
    private int targetFootStep;
    private String SOSPhoneNum;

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

    public String getSubsNumber() {
        return subsNumber;
    }

    public void setSubsNumber(String subsNumber) {
        this.subsNumber = subsNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getLocateInterval() {
        return locateInterval;
    }

    public void setLocateInterval(int locateInterval) {
        this.locateInterval = locateInterval;
    }

    public String getIsWatchGuardian() {
        return isWatchGuardian;
    }

    public int getBattery() {
        return battery;
    }

    public int getFootsteps() {
        return footsteps;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getTargetFootStep() {
        return targetFootStep;
    }

    public String getSOSPhoneNum() {
        return SOSPhoneNum;
    }

    public void setSOSPhoneNum(String SOSPhoneNum) {
        this.SOSPhoneNum = SOSPhoneNum;
    }
}
