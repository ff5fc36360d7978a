/* Stand-in for the AMap services SDK's DriveRouteResult. */
package com.amap.api.services.route;

/**
 * A driving route. Only a parameter type of {@link RouteSearch.OnRouteSearchListener}: no caller
 * searches driving routes, so none is ever made.
 */
public class DriveRouteResult {
	private DriveRouteResult() {
	}
}
