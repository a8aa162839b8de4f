// Stand-in for the Baidu Map SDK's InfoWindow (a pop-up over the map): the code only declares one and
// its click listener type.
package com.baidu.mapapi.map;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
