// Stand-in for the Baidu Map SDK's BikingRouteResult: the answer to a cycling route search (the code
// never searches one; it only implements the listener method).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
