/*
 * Holds the user and dog profile as seventeen Strings, each setter storing its value unchanged and
 * the getters returning it; nothing is parsed or checked here, so numbers and dates arrive and
 * leave as text.
 */
package so.sunday.petdog.dao;

/**
 * The profile of the user and the dog (User/profile).
 */
public class DogDataDao {

	private String id;
	private String phone;
	private String nickname;
	private String avatar;
	/**
	 * birthday and weight keep whatever text form the response gives; no format is enforced here.
	 */
	private String birthday;
	private String weight;
	private String level;
	/**
	 * exp and next_level_exp are both text; a progress value such as exp "30" against
	 * next_level_exp "100" (30%) needs both parsed to numbers first.
	 */
	private String exp;
	private String next_level_exp;
	private String breed_id;
	private String chr_level;
	/**
	 * chr and next_chr_level_exp pair the same way for charm, again as strings that callers parse.
	 */
	private String chr;
	private String next_chr_level_exp;
	/**
	 * health is text too, so any range check on it is left to the caller.
	 */
	private String health;
	private String breed;
	private String race;
	private String icon;

	public void setId(String id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getNext_level_exp() {
		return next_level_exp;
	}

	public void setNext_level_exp(String next_level_exp) {
		this.next_level_exp = next_level_exp;
	}

	public void setBreed_id(String breed_id) {
		this.breed_id = breed_id;
	}

	public void setChr_level(String chr_level) {
		this.chr_level = chr_level;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public String getNext_chr_level_exp() {
		return next_chr_level_exp;
	}

	public void setNext_chr_level_exp(String next_chr_level_exp) {
		this.next_chr_level_exp = next_chr_level_exp;
	}

	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getBreed() {
		return breed;
	}

	public void setBreed(String breed) {
		this.breed = breed;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
