// Stand-in for the Baidu location SDK's BDLocation: a located position (bd09ll coordinates), with its
// city and address.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    /**
     * 网络定位结果
     */
    public BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * Fixed at 161 (network) in this stub; the SDK reports each fix's own type, such as 61 for
     * GPS.
     */
    public int getLocType() {
        return TypeNetWorkLocation;
    }

    /**
     * 定位精度（米）：没有测量，为 0
     */
    public float getRadius() {
        return 0;
    }
}
