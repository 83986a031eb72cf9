/*
 * Wraps one Baidu LocationClient built on the application context, so no activity is held. Callers
 * register a listener, may set an option, then call start; stop ends updates. The default option
 * is a fresh object that asks for an address, which LocationListener needs because it drops fixes
 * without a city. It takes effect only once passed to setLocationOption.
 */
package cn.calsaza.nativeui.post.location.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** 百度定位服务, around Baidu's LocationClient. */
public class LocationService {

    private final LocationClient mClient;

    public LocationService(Context context) {
        mClient = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        mClient.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        mClient.unRegisterLocationListener(listener);
    }

    // 默认定位参数：需要地址
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        return option;
    }

    public void setLocationOption(LocationClientOption option) {
        mClient.setLocOption(option);
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }
}
