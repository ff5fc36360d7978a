package so.sunday.petdog.dao;

/**
 * One user who applied to a dog-walk meetup.
 */
public class AboutSlipApplysDao {

	private String user_id;
	private String avatar;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
