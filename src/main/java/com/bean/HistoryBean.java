/*
 * Wraps a history-track reply: the ret fields and a list of points, each with a latitude, a
 * longitude and a time stamp.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getHisTraceData: the trace points of the asked time range.
 */
public class HistoryBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int retCode;
    private String retMsg;
    /**
     * traceDataList has only a getter and starts null, so getTraceDataList returns null when
     * nothing has filled it.
     */
    private ArrayList<Trace> traceDataList;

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

    public ArrayList<Trace> getTraceDataList() {
        return traceDataList;
    }

    /**
     * One trace point; gpsTime as yyyy-MM-dd HH:mm:ss.
     */
    public static class Trace implements Serializable {
        private static final long serialVersionUID = 1L;
        private double latitude;
        private double longitude;
        /**
         * gpsTime is kept as text. Strings in that fixed-width pattern sort as plain text in time
         * order, but any arithmetic on them needs parsing with the same pattern.
         */
        private String gpsTime;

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

        public String getGpsTime() {
            return gpsTime;
        }

        public void setGpsTime(String gpsTime) {
            this.gpsTime = gpsTime;
        }
    }
}
