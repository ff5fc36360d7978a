package so.sunday.petdog.activity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The picture pager as Record opens it for a walk's route picture: the extra "list" is put as a
 * Serializable ArrayList of paths relative to APP_URL.
 */
public class PullViewPager2 extends PullViewPager {

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<String> getImages() {
		Serializable list = getIntent().getSerializableExtra("list");
		return list instanceof ArrayList ? (ArrayList<String>) list : null;
	}
}
