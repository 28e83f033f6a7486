// Stand-in for the Baidu Location SDK's LocationClientOption: the settings a LocationClient
// starts with. LocationClient reads isNeedAddress (the city is only reported when it is set).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private boolean openGps;
    private boolean isNeedAddress;
    private LocationMode locationMode;
    private int scanSpan;
    private String coorType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    boolean needsAddress() {
        return isNeedAddress;
    }
}
