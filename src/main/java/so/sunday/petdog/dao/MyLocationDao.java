/*
 * Pairs an address string with an AMap point of interest; both setters store the references passed
 * in.
 */
package so.sunday.petdog.dao;

import com.amap.api.services.core.PoiItem;

public class MyLocationDao {
	
	private String address;
	private PoiItem item;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public PoiItem getItem() {
		return item;
	}
	public void setItem(PoiItem item) {
		this.item = item;
	}
	
	

}
