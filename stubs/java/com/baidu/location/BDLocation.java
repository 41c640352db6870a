/* Stand-in for Baidu's location SDK (no registry serves it): one fix, its coordinates and, when an address was asked for and found, its province, city and district. */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    BDLocation(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The province, e.g. "四川省"; null without an address. */
    public String getProvince() {
        return province;
    }

    /** The city, e.g. "成都市"; null without an address. */
    public String getCity() {
        return city;
    }

    /** The district, e.g. "锦江区"; null without an address. */
    public String getDistrict() {
        return district;
    }
}
