package so.sunday.petdog.dao;

/**
 * One map point of a shop; json keeps the raw item.
 */
public class FindBusinessesPointDao {

	private String json;
	private String lon;
	private String lat;

	public void setJson(String json) {
		this.json = json;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

}
