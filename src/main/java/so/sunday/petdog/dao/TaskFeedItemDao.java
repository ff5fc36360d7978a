package so.sunday.petdog.dao;

/**
 * One feeding time of the feeding plan; over ends in "1" when done.
 */
public class TaskFeedItemDao {

	private String over;
	private String time;

	public String getOver() {
		return over;
	}

	public void setOver(String over) {
		this.over = over;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
