/*
 * Turns Baidu location callbacks into EventOnLocateSuccess on the default EventBus. It posts on
 * whichever thread the SDK calls back on, so subscribers choose their own thread mode.
 */
package cn.calsaza.nativeui.post.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import cn.calsaza.nativeui.common.event.EventOnLocateSuccess;

import org.greenrobot.eventbus.EventBus;

/** 百度定位监听: a location with its city posts EventOnLocateSuccess. */
public class LocationListener extends BDAbstractLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null && location.getCity() != null) {
            EventBus.getDefault().post(new EventOnLocateSuccess(location.getProvince(),
                    location.getCity(), location.getDistrict()));
        }
    }
}
