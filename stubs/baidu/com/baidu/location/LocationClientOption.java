// Stand-in for Baidu's location SDK, which no registry serves: see LocationClient.
package com.baidu.location;

public class LocationClientOption {

    /**
     * The only option this stub has; Baidu's class offers many more.
     */
    boolean isNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
