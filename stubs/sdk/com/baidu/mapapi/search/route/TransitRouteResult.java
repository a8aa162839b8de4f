// Stand-in for the Baidu Map SDK's TransitRouteResult: the answer to a public transport route search.
// The stand-in knows no taxi fares and suggests no addresses: those answers are null.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

    private final List<TransitRouteLine> routeLines;

    TransitRouteResult(List<TransitRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    public Object getTaxiInfo() {
        return null;
    }

    public Object getSuggestAddrInfo() {
        return null;
    }
}
