/*
 * Holds one task's values as ten Strings set one by one; no value is parsed or checked, so flags
 * such as is_over and in_menu keep whatever text was set and a caller must compare that text
 * itself.
 */
package so.sunday.petdog.dao;

/**
 * One task of the task tab (Task/lists).
 */
public class TaskDao {

	private String classify;
	private String id;
	private String name;
	private String title;
	private String description;
	private String target;
	private String reward;
	/**
	 * Stored as text, not a boolean; a value never set stays null.
	 */
	private String is_over;
	private String reward_id;
	private String in_menu;

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public void setIs_over(String is_over) {
		this.is_over = is_over;
	}

	public void setReward_id(String reward_id) {
		this.reward_id = reward_id;
	}

	public void setIn_menu(String in_menu) {
		this.in_menu = in_menu;
	}

}
