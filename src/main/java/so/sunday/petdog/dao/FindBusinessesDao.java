/*
 * Holds one nearby shop: scalar fields are Strings, json keeps the raw item exactly as given to
 * setJson, and album, goods and point are lists that start empty, so their getters return an empty
 * list until a setter replaces them.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One shop near the user (Shop/near), with its album, goods and map points; json keeps the raw
 * item.
 */
public class FindBusinessesDao {

	/**
	 * json is returned exactly as set and is not kept in step with the other fields; changing name
	 * or star here leaves json unchanged.
	 */
	private String json;
	private String id;
	private String address;
	private String category;
	private String contact;
	private String name;
	private String star;
	/**
	 * The list setters keep the caller's list itself and the getters return that same list, so
	 * edits made through either are shared.
	 */
	private ArrayList<BusinessDetailsAlbumDao> album = new ArrayList<BusinessDetailsAlbumDao>();
	private ArrayList<FindBusinessesGoodsDao> goods = new ArrayList<FindBusinessesGoodsDao>();
	private ArrayList<FindBusinessesPointDao> point = new ArrayList<FindBusinessesPointDao>();

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The address accessors are spelled getaddress and setaddress with a lowercase a.
	 */
	public String getaddress() {
		return address;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public ArrayList<BusinessDetailsAlbumDao> getAlbum() {
		return album;
	}

	public void setAlbum(ArrayList<BusinessDetailsAlbumDao> album) {
		this.album = album;
	}

	public ArrayList<FindBusinessesGoodsDao> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<FindBusinessesGoodsDao> goods) {
		this.goods = goods;
	}

	public ArrayList<FindBusinessesPointDao> getPoint() {
		return point;
	}

	public void setPoint(ArrayList<FindBusinessesPointDao> point) {
		this.point = point;
	}

}
