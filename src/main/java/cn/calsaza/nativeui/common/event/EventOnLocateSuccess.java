/*
 * Immutable EventBus message carrying a located place's province, city and district.
 * LocationListener posts it only when the city is non-null; province and district come as the SDK
 * gives them.
 */
package cn.calsaza.nativeui.common.event;

/** 定位成功 */
public class EventOnLocateSuccess {

    private final String province;
    private final String city;
    private final String district;

    public EventOnLocateSuccess(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
