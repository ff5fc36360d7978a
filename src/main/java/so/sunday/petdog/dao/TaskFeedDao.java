/*
 * Holds the plan's age, quantity and weight as unparsed Strings, plus its list of feeding times.
 */
package so.sunday.petdog.dao;

import java.util.ArrayList;

/**
 * The feeding plan of the user's dog (Feed/status) with its feeding times.
 */
public class TaskFeedDao {

	private String age;
	private String quantity;
	private String weight;
	/**
	 * Empty until set, and not null unless setStatus(null) is called; getStatus returns this live
	 * list, so changes made through it show in this object.
	 */
	private ArrayList<TaskFeedItemDao> status = new ArrayList<TaskFeedItemDao>();

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public ArrayList<TaskFeedItemDao> getStatus() {
		return status;
	}

	public void setStatus(ArrayList<TaskFeedItemDao> status) {
		this.status = status;
	}

}
