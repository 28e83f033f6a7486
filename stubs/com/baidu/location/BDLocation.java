// Stand-in for the Baidu Location SDK's BDLocation: one fix (city name and bd09ll coordinates)
// as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
    private final String city;
    private final double latitude;
    private final double longitude;

    /** city is null when the client was not asked for the address. */
    BDLocation(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
