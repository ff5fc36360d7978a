/*
 * Holds one picture's path and its width and height as Strings; the sizes are not parsed here, so
 * a caller must parse them before any arithmetic and handle null or non-numeric text.
 */
package so.sunday.petdog.dao;

/**
 * One picture of a dynamic (paths relative to PetDogData.APP_URL).
 */
public class WaterfallFileDao {

	private String img_height;
	private String img_medium;
	private String img_width;

	public String getImg_height() {
		return img_height;
	}

	public void setImg_height(String img_height) {
		this.img_height = img_height;
	}

	public String getImg_medium() {
		return img_medium;
	}

	public void setImg_medium(String img_medium) {
		this.img_medium = img_medium;
	}

	public String getImg_width() {
		return img_width;
	}

	public void setImg_width(String img_width) {
		this.img_width = img_width;
	}

}
