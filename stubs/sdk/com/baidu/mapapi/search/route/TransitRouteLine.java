// Stand-in for the Baidu Map SDK's TransitRouteLine: a public transport route and its steps (each a
// ride on a line, with its vehicle, or a walk, without one).
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    public static final Parcelable.Creator<TransitRouteLine> CREATOR = new Parcelable.Creator<TransitRouteLine>() {
        @Override
        public TransitRouteLine createFromParcel(Parcel in) {
            return new TransitRouteLine(in);
        }

        @Override
        public TransitRouteLine[] newArray(int size) {
            return new TransitRouteLine[size];
        }
    };

    TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<TransitStep> steps) {
        super(starting, terminal, distance, duration, steps);
    }

    private TransitRouteLine(Parcel in) {
        super(in);
    }

    @Override
    protected TransitStep readStep(Parcel in) {
        return new TransitStep(in);
    }

    public static class TransitStep extends RouteStep {

        /**
         * There is no SUBWAY constant here, though the SDK's TransitRouteStepType has one, so
         * subway rides cannot be told apart from bus rides in this stub.
         */
        public enum TransitRouteStepType {
            BUSLINE,
            WAKLING // 步行（SDK 原拼写）
        }

        private final TransitRouteStepType stepType;
        private final VehicleInfo vehicleInfo;

        TransitStep(RouteNode entrance, RouteNode exit, String instructions,
                    TransitRouteStepType stepType, VehicleInfo vehicleInfo) {
            super(entrance, exit, instructions);
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
        }

        TransitStep(Parcel in) {
            super(in);
            stepType = TransitRouteStepType.valueOf(in.readString());
            vehicleInfo = in.readInt() == 0 ? null : new VehicleInfo(in.readString(), in.readInt());
        }

        @Override
        protected void writeToParcel(Parcel dest) {
            super.writeToParcel(dest);
            dest.writeString(stepType.name());
            dest.writeInt(vehicleInfo == null ? 0 : 1);
            if (vehicleInfo != null) {
                dest.writeString(vehicleInfo.getTitle());
                dest.writeInt(vehicleInfo.getPassStationNum());
            }
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
