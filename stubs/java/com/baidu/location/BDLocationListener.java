/* Stand-in for Baidu's location SDK (no registry serves it): the listener a LocationClient hands each fix to. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
