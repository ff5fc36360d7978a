/* Stand-in for the AMap services SDK's PoiItemDetail. */
package com.amap.api.services.poisearch;

/**
 * The details of one place. Only a parameter type of
 * {@link PoiSearch.OnPoiSearchListener#onPoiItemDetailSearched}: no caller asks for details, so
 * none is ever made.
 */
public class PoiItemDetail {
	private PoiItemDetail() {
	}
}
