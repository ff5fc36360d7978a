/*
 * Holds one comment as eight Strings, each setter storing its value unchanged; no field is checked
 * or parsed here.
 */
package so.sunday.petdog.dao;

/**
 * One comment of a dynamic (Comment/lists); puid/p_nickname name the user replied to.
 */
public class DynamicDetailsDao {

	private String id;
	private String user_id;
	private String content;
	/**
	 * create_time is kept as the received text, so any formatting or ordering by time is done by
	 * the caller on the string.
	 */
	private String create_time;
	private String nickname;
	private String avatar;
	/**
	 * puid and p_nickname are stored only through their setters and stay null on an object where
	 * those setters were never called.
	 */
	private String puid;
	private String p_nickname;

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

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setP_nickname(String p_nickname) {
		this.p_nickname = p_nickname;
	}

}
