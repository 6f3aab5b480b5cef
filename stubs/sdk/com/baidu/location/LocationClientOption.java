package com.baidu.location;

/**
 * Stand-in for the location SDK's options (com.baidu.location); only the scan span is used.
 */
public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy}

    int scanSpan = 1000;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
