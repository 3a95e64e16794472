// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocationListener): receives position fixes.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String wifiName, int state);
}
