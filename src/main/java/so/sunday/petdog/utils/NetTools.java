package so.sunday.petdog.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URLs the app requests: calls made for the logged-in user carry the auth token that
 * the login stored (query parameter {@link #TOKEN}); calls without a user go out as they are.
 */
public class NetTools {

	/** Name of the query parameter that carries the user's auth token. */
	public static final String TOKEN = "token";

	private static RequestQueue requestQueue;

	/**
	 * Returns the app's one Volley queue, started on the first call with the application context:
	 * a queue per call would start dispatcher threads that nothing stops.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Returns url with the stored auth token (PetDogSharedPreferences.getAuthToken) added as the
	 * query parameter "token". Without a stored token the value is empty and the server answers
	 * "not logged in".
	 */
	public static String getUserSignature(String url, Context context) {
		return addParam(url, TOKEN, PetDogSharedPreferences.getAuthToken(context));
	}

	/**
	 * Returns the URL for a call that needs no user: nothing is added.
	 */
	public static String getUnUserSignature(String url) {
		return url;
	}

	/** Appends name=value (URL-encoded, UTF-8) with '?' or '&' as the URL needs. */
	private static String addParam(String url, String name, String value) {
		String encoded;
		try {
			encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		return url + separator + name + "=" + encoded;
	}
}
