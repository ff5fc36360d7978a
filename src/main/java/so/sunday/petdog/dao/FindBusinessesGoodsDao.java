/*
 * Holds one goods item: most fields are Strings, sales_volume is an int that reads 0 when never
 * set, and album starts as an empty list that setAlbum can replace.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One goods item of a shop (Shop/near, Goods/lists); json keeps the raw item.
 */
public class FindBusinessesGoodsDao {

	/**
	 * json is stored as set and is not updated when the other fields change.
	 */
	private String json;
	private String create_time;
	private String id;
	private String intro;
	private String model;
	private String name;
	private String number;
	/**
	 * original_price and price are text; a discount such as original_price "50" against price
	 * "40", giving 10 off, needs both parsed first.
	 */
	private String original_price;
	private String price;
	private int sales_volume;
	/**
	 * setAlbum keeps the caller's list and getAlbum returns that same list, so edits are shared.
	 */
	private ArrayList<BusinessDetailsAlbumDao> album = new ArrayList<BusinessDetailsAlbumDao>();

	public void setJson(String json) {
		this.json = json;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public int getSales_volume() {
		return sales_volume;
	}

	public void setSales_volume(int sales_volume) {
		this.sales_volume = sales_volume;
	}

	public ArrayList<BusinessDetailsAlbumDao> getAlbum() {
		return album;
	}

	public void setAlbum(ArrayList<BusinessDetailsAlbumDao> album) {
		this.album = album;
	}

}
