package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One attribute of a goods item (e.g. a size) with its values; position is the chosen value.
 */
public class BusinessDetailsAttrsDao {

	private String attr_name;
	private ArrayList<BusinessDetailsAttrValueDao> attr_value = new ArrayList<BusinessDetailsAttrValueDao>();
	private int position;

	public String getAttr_name() {
		return attr_name;
	}

	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}

	public ArrayList<BusinessDetailsAttrValueDao> getAttr_value() {
		return attr_value;
	}

	public void setAttr_value(ArrayList<BusinessDetailsAttrValueDao> attr_value) {
		this.attr_value = attr_value;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
