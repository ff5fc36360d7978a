package so.sunday.petdog.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers shared by the screens.
 */
public class PetDogPublic {

	/**
	 * Shows msg as a short toast. A null context (a fragment already detached when a reply
	 * arrives) shows nothing.
	 */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
