// Stand-in for Baidu's location SDK, which no registry serves: see LocationClient.
package com.baidu.location;

/** A located place's address; each part is null when no address was asked for or found. */
public class BDLocation {

    /**
     * Only address parts are kept, unlike Baidu's BDLocation, which also carries coordinates and a
     * location type.
     */
    private final String province;
    private final String city;
    private final String district;

    BDLocation(String province, String city, String district) {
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
