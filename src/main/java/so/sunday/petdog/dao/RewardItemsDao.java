/*
 * Plain holder filled through its setters; the two counts are ints and the other fields Strings.
 */
package so.sunday.petdog.dao;

/**
 * One reward item (fragment) in the user's backpack (Debris/my, Debris/soon).
 */
public class RewardItemsDao {

	private String id;
	private String award_id;
	/**
	 * num and need_num are stored as given: nothing keeps them non-negative or relates one to the
	 * other, so any comparison is left to the caller.
	 */
	private int num;
	private String name;
	private String thumb;
	private int need_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAward_id() {
		return award_id;
	}

	public void setAward_id(String award_id) {
		this.award_id = award_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getNeed_num() {
		return need_num;
	}

	public void setNeed_num(int need_num) {
		this.need_num = need_num;
	}

}
