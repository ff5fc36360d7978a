package so.sunday.petdog.dao;

import com.amap.api.maps2d.model.LatLng;

/**
 * One dog on the walk map; flag is the marker kind the server gives (0 a dog nearby, else a team
 * mate).
 */
public class WalkDogDao {

	private String avatar;
	private int flag;
	private String user_id;
	private String icon;
	private LatLng point;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}

}
