/* Stand-in for Baidu's location SDK (no registry serves it): the options a LocationClient runs with. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** Whether each fix is reverse-geocoded into province, city and district. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Whether the GPS provider is asked as well as the network ones. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The coordinate system asked for; here the device's coordinates are handed on as they are. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000, a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
