/*
 * Holds one notice as four Strings, each setter storing its value unchanged; thumb is kept as
 * received, with no URL built here.
 */
package so.sunday.petdog.dao;

/**
 * One carousel notice of the discover tab (SystemNotice/lists).
 */
public class DiscoverDao {

	private String id;
	private String title;
	private String description;
	private String thumb;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
