/*
 * Holds one pushed message as flat fields with getters and setters and no logic. The same type
 * serves every kind of message, so fields a kind does not use stay null or 0.
 */
package com.bean;

import java.io.Serializable;

/**
 * A pushed message (location, alarms, voice). Its fields are the tb_msg columns of
 * PrepareFile, plus gpsTime, which the push may carry instead of recordTime.
 */
public class ReceiveMsgBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String action;
    /**
     * recordTime and gpsTime are separate strings, and neither is filled from the other here, so a
     * reader that needs a time must check both.
     */
    private String recordTime;
    private String resId;
    /**
     * retCode also sits on a pushed message, as on the reply beans; this class gives it no
     * meaning.
     */
    private int retCode;
    /**
     * url is kept as text; nothing here opens or checks it.
     */
    private String url;
    /**
     * latitude and longitude have no unset marker, so a message without a position reads 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    private String addressInfo;
    private String alarmMsg;
    private String msg;
    private String name;
    private String gpsTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getAlarmMsg() {
        return alarmMsg;
    }

    public void setAlarmMsg(String alarmMsg) {
        this.alarmMsg = alarmMsg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }
}
