/*
 * Describes one safe area as a centre point and a radius, together with its name, its watch's
 * resId and two int flags. It has plain getters and setters only, and no field is checked here.
 */
package com.bean;

import java.io.Serializable;

/**
 * One safe area of a watch. addressName is filled in by the app from the geocoder.
 */
public class FenceBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * fenceId has no setter, so within this class it is read-only.
     */
    private int fenceId;
    private String resId;
    private String fenceName;
    /**
     * state and is_inout_fence_alarm are int codes whose meanings this class does not define.
     */
    private int state;
    private int is_inout_fence_alarm;
    private double latitude;
    private double longitude;
    /**
     * latitude and longitude are doubles and radius is an int; no range is checked for any of
     * them, so out-of-range values pass through unchanged.
     */
    private int radius;
    private String addressName;

    public int getFenceId() {
        return fenceId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIs_inout_fence_alarm() {
        return is_inout_fence_alarm;
    }

    public void setIs_inout_fence_alarm(int is_inout_fence_alarm) {
        this.is_inout_fence_alarm = is_inout_fence_alarm;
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

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}
