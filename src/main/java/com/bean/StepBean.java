package com.bean;

import java.io.Serializable;

/**
 * Reply of showFootStep. Each day of the week is "steps#yyyy-MM-dd", e.g. "3250#2015-06-01".
 */
public class StepBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int retCode;
    private String retMsg;
    private int footStepNumToday;
    private int footStepNumTarget;
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;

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

    public int getFootStepNumToday() {
        return footStepNumToday;
    }

    public void setFootStepNumToday(int footStepNumToday) {
        this.footStepNumToday = footStepNumToday;
    }

    public int getFootStepNumTarget() {
        return footStepNumTarget;
    }

    public void setFootStepNumTarget(int footStepNumTarget) {
        this.footStepNumTarget = footStepNumTarget;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }
}
