package so.sunday.petdog.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

import so.sunday.petdog.dao.BusinessDetailsAlbumDao;

/**
 * The image carousel of a shop's or a goods item's album: the same pager, dots and tap listener
 * as {@link ImageCycleViewDynamic}, fed with album entries.
 */
public class ImageCycleViewBusiness extends ImageCycleViewDynamic {

	public ImageCycleViewBusiness(Context context) {
		super(context);
	}

	public ImageCycleViewBusiness(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the album's images.
	 *
	 * @param album entries whose {@code getPath()} is relative to the app URL; null or empty
	 *            shows nothing
	 * @param listener told of taps, may be null
	 * @param type 1 to turn the pages automatically, 0 to turn them only by swiping
	 */
	public void setImageResources(ArrayList<BusinessDetailsAlbumDao> album,
			ImageCycleViewListener listener, int type) {
		List<String> paths = new ArrayList<String>();
		if (album != null) {
			for (BusinessDetailsAlbumDao item : album) {
				paths.add(item.getPath());
			}
		}
		showImages(paths, listener, type == 1);
	}
}
