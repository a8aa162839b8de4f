// Stand-in for the Baidu Map SDK's RouteStep: one step of a route, from its entrance to its exit, with
// the instruction shown to the user.
package com.baidu.mapapi.search.core;

import android.os.Parcel;

public class RouteStep {

    private final RouteNode entrance;
    private final RouteNode exit;
    private final String instructions;

    protected RouteStep(RouteNode entrance, RouteNode exit, String instructions) {
        this.entrance = entrance;
        this.exit = exit;
        this.instructions = instructions;
    }

    protected RouteStep(Parcel in) {
        entrance = RouteNode.readFromParcel(in);
        exit = RouteNode.readFromParcel(in);
        instructions = in.readString();
    }

    protected void writeToParcel(Parcel dest) {
        entrance.writeToParcel(dest);
        exit.writeToParcel(dest);
        dest.writeString(instructions);
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }

    public String getInstructions() {
        return instructions;
    }
}
