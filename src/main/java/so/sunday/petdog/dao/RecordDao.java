/*
 * Holds one record's values as plain Strings set field by field; nothing is parsed or checked, so
 * the image width, height and creation time stay as the text given and a caller must convert them
 * itself.
 */
package so.sunday.petdog.dao;

/**
 * One walk record (Stroll/record) with its map picture.
 */
public class RecordDao {

	private String record_id;
	private String user_id;
	private String img_path;
	private String img_width;
	private String img_height;
	private String create_time;

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public void setImg_width(String img_width) {
		this.img_width = img_width;
	}

	public void setImg_height(String img_height) {
		this.img_height = img_height;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
