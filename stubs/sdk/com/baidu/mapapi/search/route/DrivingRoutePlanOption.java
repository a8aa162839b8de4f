// Stand-in for the Baidu Map SDK's DrivingRoutePlanOption: a driving route search (from, to, current city).
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

    PlanNode from;
    PlanNode to;
    String currentCity;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public DrivingRoutePlanOption currentCity(String currentCity) {
        this.currentCity = currentCity;
        return this;
    }
}
