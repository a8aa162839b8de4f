// Stand-in for the Baidu Map SDK's RouteLine: a route from a starting node to a terminal node, its
// distance (metres), duration (seconds) and steps. Parcelable, as the real one, so that it can be passed
// to another activity.
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteLine<T extends RouteStep> implements Parcelable {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;
    private final List<T> steps;

    protected RouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<T> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    protected RouteLine(Parcel in) {
        starting = RouteNode.readFromParcel(in);
        terminal = RouteNode.readFromParcel(in);
        distance = in.readInt();
        duration = in.readInt();
        int count = in.readInt();
        steps = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            steps.add(readStep(in));
        }
    }

    /**
     * 从 Parcel 读出一步（子类的步骤类型）
     */
    protected abstract T readStep(Parcel in);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        starting.writeToParcel(dest);
        terminal.writeToParcel(dest);
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeInt(steps.size());
        for (T step : steps) {
            step.writeToParcel(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
