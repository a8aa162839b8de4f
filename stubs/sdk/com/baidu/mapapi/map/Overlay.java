// Stand-in for the Baidu Map SDK's Overlay: something added to the map (a marker or a line).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
