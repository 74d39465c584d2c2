/*
 * Wraps a location client in a fluent setup: config stores the context, addListener stores the
 * callback, and init builds the client on the application context, registers that callback and
 * applies the options; start and stop then drive the client. Call them in that order, because init
 * registers whichever listener is stored at that moment, and start and stop do nothing before
 * init.
 */
package com.galravo.app.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationHelper {
    private Context mContext;
    private LocationClient mLocationClient;
    private IBaiduLocationListener mStBaiduLocationListener;

    /**
     * Set by start and cleared by stop, so it tracks these calls rather than whether a fix has
     * arrived.
     */
    private boolean isLocating;

    private BaiduLocationHelper(Context context) {
        mContext = context;
    }

    public static BaiduLocationHelper config(Context context) {
        return new BaiduLocationHelper(context);
    }

    public BaiduLocationHelper addListener(IBaiduLocationListener baiduLocationListener) {
        mStBaiduLocationListener = baiduLocationListener;
        return this;
    }

    public BaiduLocationHelper init() {
        mLocationClient = new LocationClient(mContext.getApplicationContext());
        mLocationClient.registerLocationListener(mStBaiduLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        // 5 × 60 × 1000 = 300000 ms, which is five minutes.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        mLocationClient.setLocOption(option);
        return this;
    }

    public boolean isLocating() {
        return isLocating;
    }

    public void start() {
        if (mLocationClient != null) {
            mLocationClient.start();
            isLocating = true;
        }
    }

    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            isLocating = false;
        }
    }
}
