/*
 * Carries the weekly step reply: today's count, the target, and one string per weekday that a
 * reader splits on "#" into a count and a date.
 */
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
    /**
     * The weekday strings are returned raw. split("#") gives the count at index 0 and the date at
     * index 1. A null day, or one without "#", must be handled before parsing the count.
     */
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

    public int getFootStepNumTarget() {
        return footStepNumTarget;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }

}
