// Stand-in for the map SDK's general listener (com.baidu.mapapi.MKGeneralListener): the map SDK
// reports the network state and the key check through it.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
