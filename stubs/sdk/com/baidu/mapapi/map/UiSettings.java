// Stand-in for the Baidu Map SDK's UiSettings: which touch gestures the map answers. The stand-in map
// answers none, so it only keeps the setting.
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
