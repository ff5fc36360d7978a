/*
 * Holds one AMap location fix together with a list of WalkDogDao entries; the setters keep the
 * references they are given.
 */
package so.sunday.petdog.dao;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;

public class MapDao {
	
	private AMapLocation aMapLocation;
	private ArrayList<WalkDogDao> arrayList;
	public AMapLocation getaMapLocation() {
		return aMapLocation;
	}
	public void setaMapLocation(AMapLocation aMapLocation) {
		this.aMapLocation = aMapLocation;
	}
	public ArrayList<WalkDogDao> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<WalkDogDao> arrayList) {
		this.arrayList = arrayList;
	}
	
	

}
