/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the
 * members the app calls. See LocationClient for what it reports.
 */
package com.baidu.location;

/**
 * Receives the fix of each LocationClient.start, on the main thread.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
