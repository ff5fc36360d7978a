/*
 * Holds one reward: scalar fields are Strings stored unchanged, and shop is a list of
 * DebrisExchangeShopDao that starts empty, so getShop returns an empty list until setShop replaces
 * it.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One reward that can be picked up in a shop (Debris/info), with the shops.
 */
public class DebrisExchangeSelfDao {

	private String id;
	private String name;
	private String intro;
	private String thumb;
	private String debris_num;
	private String number;
	private String value;
	/**
	 * setShop keeps the caller's list itself and getShop returns that same list, so edits made
	 * through either are shared.
	 */
	private ArrayList<DebrisExchangeShopDao> shop = new ArrayList<DebrisExchangeShopDao>();

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setDebris_num(String debris_num) {
		this.debris_num = debris_num;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ArrayList<DebrisExchangeShopDao> getShop() {
		return shop;
	}

	public void setShop(ArrayList<DebrisExchangeShopDao> shop) {
		this.shop = shop;
	}

}
