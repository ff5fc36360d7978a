package so.sunday.petdog.dao;

/**
 * One album picture of a shop or goods item (path is relative to PetDogData.APP_URL).
 */
public class BusinessDetailsAlbumDao {

	private String json;
	private String id;
	private String path;
	private String img_width;
	private String img_height;

	public void setJson(String json) {
		this.json = json;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setImg_width(String img_width) {
		this.img_width = img_width;
	}

	public void setImg_height(String img_height) {
		this.img_height = img_height;
	}

}
