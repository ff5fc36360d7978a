/*
 * Holds one post's values, all as Strings, plus the list of its pictures; the object does no
 * parsing, so counts such as like_num, comment_num and img_num and the flag is_like keep the text
 * they were given, and a caller converts them when it needs numbers.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One dynamic (post) of the waterfall lists with its pictures.
 */
public class WaterfallDao {

	private String id;
	private String user_id;
	private String content;
	/**
	 * The counts are not tied to each other or to files: img_num may differ from files.size(), and
	 * changing is_like leaves like_num as it was.
	 */
	private String like_num;
	private String comment_num;
	private String create_time;
	private String nickname;
	private String avatar;
	private String breed;
	private String img_num;
	private String is_like;
	private String area;
	private String month;
	/**
	 * Starts empty, so getFiles does not return null unless setFiles(null) is called; getFiles
	 * returns this same list rather than a copy, so a caller's edits change the post.
	 */
	private ArrayList<WaterfallFileDao> files = new ArrayList<WaterfallFileDao>();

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

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getCreate_time() {
		return create_time;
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

	public String getImg_num() {
		return img_num;
	}

	public void setImg_num(String img_num) {
		this.img_num = img_num;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public ArrayList<WaterfallFileDao> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<WaterfallFileDao> files) {
		this.files = files;
	}

}
