// Stand-in for AMap's location options; the client always gives one fix, so only the timeout is used.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    long httpTimeOut = 30000;

    public void setLocationMode(AMapLocationMode mode) { }

    public void setOnceLocation(boolean once) { }

    public void setOnceLocationLatest(boolean latest) { }

    public void setInterval(long ms) { }

    public void setNeedAddress(boolean need) { }

    public void setWifiActiveScan(boolean scan) { }

    public void setHttpTimeOut(long ms) { httpTimeOut = ms; }
}
