package so.sunday.petdog.receiver;

import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks used when registering the user's push alias.
 */
public class ExampleUtil {

	private static final Pattern TAG_ALIAS = Pattern.compile("^[\\p{L}0-9_@!#$&*+=.|]+$");

	/**
	 * Whether the text may serve as a push tag or alias: letters, digits and the characters
	 * _ @ ! # $ &amp; * + = . | only, at least one.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	/**
	 * Whether a network connection is up.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
