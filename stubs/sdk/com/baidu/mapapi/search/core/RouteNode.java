// Stand-in for the Baidu Map SDK's RouteNode: a named point of a route (start, end, a stop).
package com.baidu.mapapi.search.core;

import android.os.Parcel;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final String title;
    private final LatLng location;

    private RouteNode(String title, LatLng location) {
        this.title = title;
        this.location = location;
    }

    public static RouteNode titleAndLocation(String title, LatLng location) {
        return new RouteNode(title, location);
    }

    public String getTitle() {
        return title;
    }

    public LatLng getLocation() {
        return location;
    }

    void writeToParcel(Parcel dest) {
        dest.writeString(title);
        dest.writeDouble(location.latitude);
        dest.writeDouble(location.longitude);
    }

    static RouteNode readFromParcel(Parcel in) {
        String title = in.readString();
        return new RouteNode(title, new LatLng(in.readDouble(), in.readDouble()));
    }
}
