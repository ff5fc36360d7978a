/*
 * Holds one attribute value as three Strings; attr_price stays text, so adding it to a goods price
 * needs parsing first, and goods_attr_id is kept alongside as its id.
 */
package so.sunday.petdog.dao;

/**
 * One value of a goods attribute with its extra price.
 */
public class BusinessDetailsAttrValueDao {

	private String attr_price;
	private String attr_value;
	private String goods_attr_id;

	public String getAttr_price() {
		return attr_price;
	}

	public void setAttr_price(String attr_price) {
		this.attr_price = attr_price;
	}

	public String getAttr_value() {
		return attr_value;
	}

	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}

	public String getGoods_attr_id() {
		return goods_attr_id;
	}

	public void setGoods_attr_id(String goods_attr_id) {
		this.goods_attr_id = goods_attr_id;
	}

}
