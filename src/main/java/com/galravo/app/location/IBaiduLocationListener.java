package com.galravo.app.location;

import com.baidu.location.BDAbstractLocationListener;

/**
 * Location listener registered through BaiduLocationHelper; the user implements
 * onReceiveLocation(BDLocation).
 */
public abstract class IBaiduLocationListener extends BDAbstractLocationListener {
}
