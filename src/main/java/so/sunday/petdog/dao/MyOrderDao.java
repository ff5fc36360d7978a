/*
 * Holds one order as six Strings, each setter storing its value unchanged.
 */
package so.sunday.petdog.dao;

/**
 * One order of the user (Order/my).
 */
public class MyOrderDao {

	/**
	 * Order/my items carry the same order_id and order_code keys that WeixinPay.toBuySuccess
	 * matches and reads straight from the JSON, without going through this class.
	 */
	private String order_id;
	private String order_code;
	private String order_no;
	private String use_status;
	/**
	 * overtime and use_status are kept as the received text, so callers compare the strings.
	 */
	private String overtime;
	private String qrcode;

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getUse_status() {
		return use_status;
	}

	public void setUse_status(String use_status) {
		this.use_status = use_status;
	}

	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

}
