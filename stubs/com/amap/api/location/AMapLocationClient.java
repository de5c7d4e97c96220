// Stand-in for AMap's AMapLocationClient (its SDK needs AMap's servers and a key):
// gives one fix from the platform's LocationManager to the listener, on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;

public class AMapLocationClient implements LocationListener {
    private static final String NO_PERMISSION = "缺少定位权限";
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = () -> {
        if (stopWaiting()) give(new AMapLocation(13, "定位失败，超时未得到位置"));
    };
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private LocationManager mManager;
    private boolean mWaiting;

    public AMapLocationClient(Context context) { mContext = context; }

    public void setLocationListener(AMapLocationListener listener) { mListener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { mOption = option; }

    public void startLocation() {
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            give(new AMapLocation(12, NO_PERMISSION));
            return;
        }
        try {
            List<String> providers = mManager.getProviders(true);
            for (String p : providers) {
                Location last = mManager.getLastKnownLocation(p);
                if (last != null) {
                    give(new AMapLocation(last));
                    return;
                }
            }
            if (providers.isEmpty()) {
                give(new AMapLocation(13, "定位失败，定位服务未开启"));
                return;
            }
            // no fix yet: the first one from any enabled provider
            mWaiting = true;
            for (String p : providers) mManager.requestLocationUpdates(p, 0, 0, this, Looper.getMainLooper());
            mHandler.postDelayed(mTimeout, mOption.httpTimeOut);
        } catch (SecurityException e) {
            stopWaiting();
            give(new AMapLocation(12, NO_PERMISSION));
        }
    }

    public void onDestroy() {
        stopWaiting();
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean granted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean stopWaiting() {
        if (!mWaiting) return false;
        mWaiting = false;
        mManager.removeUpdates(this);
        mHandler.removeCallbacks(mTimeout);
        return true;
    }

    private void give(AMapLocation location) {
        mHandler.post(() -> {
            if (mListener != null) mListener.onLocationChanged(location);
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        if (stopWaiting()) give(new AMapLocation(location));
    }

    // abstract below API 30
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
