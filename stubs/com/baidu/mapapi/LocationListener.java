package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's location listener, which no registry here serves: it hands
 * on to the platform's own location service, so a listener registers with LocationManager.
 */
public interface LocationListener extends android.location.LocationListener {
}
