/*
 * Holds one ranked user; every field is a String except next_chr_level_exp, an int that reads 0
 * when it was never set.
 */
package so.sunday.petdog.dao;

/**
 * One user of the charm ranking (User/chrTop).
 */
public class CharmTopDao {

	private String id;
	private String avatar;
	private String breed;
	private String chr;
	private String nickname;
	/**
	 * Being a primitive int, next_chr_level_exp cannot be null, so a missing value reads as 0
	 * rather than as absent, while chr stays text.
	 */
	private int next_chr_level_exp;

	public void setId(String id) {
		this.id = id;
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

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getNext_chr_level_exp() {
		return next_chr_level_exp;
	}

	public void setNext_chr_level_exp(int next_chr_level_exp) {
		this.next_chr_level_exp = next_chr_level_exp;
	}

}
