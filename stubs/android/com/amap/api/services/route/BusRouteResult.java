/* Stand-in for the AMap services SDK's BusRouteResult. */
package com.amap.api.services.route;

/**
 * A bus route. Only a parameter type of {@link RouteSearch.OnRouteSearchListener}: no caller
 * searches bus routes, so none is ever made.
 */
public class BusRouteResult {
	private BusRouteResult() {
	}
}
