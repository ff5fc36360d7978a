/*
 * Holds one question's text fields and its list of answer items.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * One question of the question task (Topic/get) with its answer items.
 */
public class TaskAQDao {

	private String id;
	private String type;
	private String title;
	private String answer;
	/**
	 * Starts as an empty list, so getItem returns a list even before setItem; getItem hands out
	 * this same list, so a caller adding to it changes this object.
	 */
	private ArrayList<String> item = new ArrayList<String>();

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public ArrayList<String> getItem() {
		return item;
	}

	public void setItem(ArrayList<String> item) {
		this.item = item;
	}

}
