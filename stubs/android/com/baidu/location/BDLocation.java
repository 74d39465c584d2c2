/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the
 * members the app calls. See LocationClient for what it reports.
 */
package com.baidu.location;

/**
 * One reported location. Only the address is exposed.
 */
public class BDLocation {
    private final String addrStr;

    BDLocation(String addrStr) {
        this.addrStr = addrStr;
    }

    /**
     * The address Android's Geocoder gives for the fix, or null when there is no fix, no geocoder,
     * or no address was asked for.
     */
    public String getAddrStr() {
        return addrStr;
    }
}
