/*
 * Holds one coupon as five Strings, each setter storing its value unchanged and each getter
 * returning it.
 */
package so.sunday.petdog.dao;

/**
 * One coupon of the user.
 */
public class CouponDao {

	private String id;
	private String overtime;
	/**
	 * is_use and invalid are flags kept as the received text, and value stays text too, so callers
	 * compare or parse the strings themselves.
	 */
	private String is_use;
	private String value;
	private String invalid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}

	public String getIs_use() {
		return is_use;
	}

	public void setIs_use(String is_use) {
		this.is_use = is_use;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getInvalid() {
		return invalid;
	}

	public void setInvalid(String invalid) {
		this.invalid = invalid;
	}

}
