package so.sunday.petdog.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A Volley POST that sends params form-encoded (UTF-8) and delivers the reply parsed as a
 * JSONObject; a reply that is not a JSON object reaches the error listener as a ParseError.
 * Entries with a null value are left out of the form.
 */
public class NormalPostRequest extends Request<JSONObject> {

	private static final String CHARSET = "UTF-8";

	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
		// a POST is not repeated (it may add data) and its answer is not cached
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + CHARSET;
	}

	@Override
	public byte[] getBody() {
		return encodeForm(mParams);
	}

	/** Encodes params as name=value pairs joined by '&', skipping null values. */
	private static byte[] encodeForm(Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		try {
			if (params == null) {
				return new byte[0];
			}
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
			return form.toString().getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String text = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, CHARSET));
			return Response.success(new JSONObject(text), null);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
