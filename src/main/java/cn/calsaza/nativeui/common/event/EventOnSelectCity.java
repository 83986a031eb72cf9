/*
 * Immutable EventBus message that pairs the picked city with the isFromPost flag of the screen it
 * was picked on.
 */
package cn.calsaza.nativeui.common.event;

import cn.calsaza.nativeui.server.resp.SiteCityResp;

/** 选择城市 */
public class EventOnSelectCity {

    private final SiteCityResp city;
    private final boolean isFromPost;

    public EventOnSelectCity(SiteCityResp city, boolean isFromPost) {
        this.city = city;
        this.isFromPost = isFromPost;
    }

    public SiteCityResp getCity() {
        return city;
    }

    public boolean isFromPost() {
        return isFromPost;
    }
}
