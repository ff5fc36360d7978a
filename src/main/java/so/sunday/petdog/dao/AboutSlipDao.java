/*
 * Plain holder for one meetup: each scalar field is a String stored unchanged by its setter, and
 * applys is a list that starts empty, so getApplys returns an empty list rather than null until
 * setApplys replaces it.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One dog-walk meetup (Stroll/lists) with the users who applied.
 */
public class AboutSlipDao {

	private String id;
	private String user_id;
	private String content;
	private String collection_time;
	private String address;
	private String create_time;
	private String nickname;
	private String avatar;
	private String breed;
	private String area;
	/**
	 * apply_num and is_apply are kept as the received text, so counting or testing the flag means
	 * parsing or comparing the string.
	 */
	private String apply_num;
	private String is_apply;
	/**
	 * setApplys keeps the caller's list itself and getApplys hands out that same list, so adding
	 * through either changes this object; passing null to setApplys makes getApplys return null.
	 */
	private ArrayList<AboutSlipApplysDao> applys = new ArrayList<AboutSlipApplysDao>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCollection_time() {
		return collection_time;
	}

	public void setCollection_time(String collection_time) {
		this.collection_time = collection_time;
	}

	/**
	 * The address accessors are spelled getaddress and setaddress with a lowercase a, and callers
	 * must use that exact spelling.
	 */
	public String getaddress() {
		return address;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBreed() {
		return breed;
	}

	public void setBreed(String breed) {
		this.breed = breed;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getApply_num() {
		return apply_num;
	}

	public void setApply_num(String apply_num) {
		this.apply_num = apply_num;
	}

	public String getIs_apply() {
		return is_apply;
	}

	public void setIs_apply(String is_apply) {
		this.is_apply = is_apply;
	}

	public ArrayList<AboutSlipApplysDao> getApplys() {
		return applys;
	}

	public void setApplys(ArrayList<AboutSlipApplysDao> applys) {
		this.applys = applys;
	}

}
