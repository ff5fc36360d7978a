package so.sunday.petdog.tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Press feedback for image buttons: shifts the brightness of an image view's picture.
 */
public class PressEffect {

	/**
	 * @param view the image to change
	 * @param brightness amount added to each colour channel (0..255 scale); negative darkens, 0
	 *            restores the picture
	 */
	public static void changeLight(ImageView view, int brightness) {
		if (brightness == 0) {
			view.clearColorFilter();
			return;
		}
		ColorMatrix matrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 });
		view.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
}
