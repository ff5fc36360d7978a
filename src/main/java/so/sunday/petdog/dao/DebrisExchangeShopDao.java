/*
 * Holds one shop as eight Strings; point stays a single string, so a caller needing coordinates
 * splits it on the comma, e.g. "120.1,30.2" gives longitude 120.1 and latitude 30.2.
 */
package so.sunday.petdog.dao;

/**
 * One shop where a reward can be picked up; point is "lng,lat".
 */
public class DebrisExchangeShopDao {

	private String address;
	private String id;
	private String name;
	private String category;
	private String star;
	private String point;
	private String contact;
	private String create_time;

	/**
	 * The address accessors are spelled getaddress and setaddress with a lowercase a.
	 */
	public String getaddress() {
		return address;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
