/*
 * Plain holder for one goods item: scalar fields are Strings stored unchanged, and album and attrs
 * are lists that start empty, so their getters return an empty list, not null, until a setter
 * replaces them.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * Details of one goods item (Goods/detail, Goods/recommend) with its album and attributes.
 */
public class BusinessDetailsDao {

	private String id;
	private String shop_id;
	private String name;
	private String intro;
	private String model;
	/**
	 * original_price and price are text; showing a discount or computing a total means parsing
	 * both first.
	 */
	private String original_price;
	private String price;
	private String number;
	private String sales_volume;
	private String is_recommend;
	/**
	 * setAlbum and setAttrs keep the caller's list itself and the getters return that same list,
	 * so changes made through either side are shared; a null passed in comes back as null.
	 */
	private ArrayList<BusinessDetailsAlbumDao> album = new ArrayList<BusinessDetailsAlbumDao>();
	private ArrayList<BusinessDetailsAttrsDao> attrs = new ArrayList<BusinessDetailsAttrsDao>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSales_volume(String sales_volume) {
		this.sales_volume = sales_volume;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public ArrayList<BusinessDetailsAlbumDao> getAlbum() {
		return album;
	}

	public void setAlbum(ArrayList<BusinessDetailsAlbumDao> album) {
		this.album = album;
	}

	public ArrayList<BusinessDetailsAttrsDao> getAttrs() {
		return attrs;
	}

	public void setAttrs(ArrayList<BusinessDetailsAttrsDao> attrs) {
		this.attrs = attrs;
	}

}
