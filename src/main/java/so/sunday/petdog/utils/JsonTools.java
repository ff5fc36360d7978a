package so.sunday.petdog.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON text from the server without throwing: text that is null or not JSON of the
 * wanted kind gives an empty object or array, so callers can read it at once.
 */
public class JsonTools {

	/** Returns the JSON object in text, or an empty JSONObject. */
	public static JSONObject getJsonObject(String text) {
		if (text != null) {
			try {
				return new JSONObject(text);
			} catch (JSONException e) {
				// not a JSON object: fall through
			}
		}
		return new JSONObject();
	}

	/** Returns the JSON array in text, or an empty JSONArray. */
	public static JSONArray getJSONArray(String text) {
		if (text != null) {
			try {
				return new JSONArray(text);
			} catch (JSONException e) {
				// not a JSON array: fall through
			}
		}
		return new JSONArray();
	}
}
