// Stand-in for AMap's AMapLocation: a platform fix, or an error (non-zero code). No address lookup here.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int mErrorCode;
    private String mErrorInfo = "success";

    AMapLocation(Location fix) { super(fix); }

    AMapLocation(int code, String info) {
        super("lbs");
        mErrorCode = code;
        mErrorInfo = info;
    }

    public int getErrorCode() { return mErrorCode; }

    public String getErrorInfo() { return mErrorInfo; }

    public String getAddress() { return ""; }
}
