package so.sunday.petdog.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley multipart/form-data POST: each file goes under the given part name with its file
 * name and a content type guessed from its extension, each params entry as a UTF-8 text part.
 * The reply body is delivered as a String.
 */
public class MultipartRequest extends Request<String> {

	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";

	private final Response.Listener<String> mListener;
	private final String mPartName;
	private final List<File> mFiles;
	private final Map<String, String> mParams;
	private final String mBoundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");

	/** Sends several files, all under partName. */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String partName, List<File> files,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mPartName = partName;
		mFiles = files == null ? new ArrayList<File>() : files;
		mParams = params;
		// an upload takes longer than a form post and is not repeated
		setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
		setShouldCache(false);
	}

	/** Sends one file under partName. */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String partName, File file,
			Map<String, String> params) {
		this(url, errorListener, listener, partName,
				file == null ? new ArrayList<File>() : Collections.singletonList(file), params);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					write(out, "--" + mBoundary + CRLF);
					write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
					write(out, "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF);
					write(out, entry.getValue() + CRLF);
				}
			}
			for (File file : mFiles) {
				write(out, "--" + mBoundary + CRLF);
				write(out, "Content-Disposition: form-data; name=\"" + mPartName + "\"; filename=\""
						+ file.getName() + "\"" + CRLF);
				write(out, "Content-Type: " + contentType(file) + CRLF + CRLF);
				copy(file, out);
				write(out, CRLF);
			}
			write(out, "--" + mBoundary + "--" + CRLF);
		} catch (IOException e) {
			// Volley turns this into a VolleyError for the error listener
			throw new IllegalStateException("cannot read " + e.getMessage(), e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes(CHARSET);
		out.write(bytes, 0, bytes.length);
	}

	private static void copy(File file, ByteArrayOutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	/** The content type for the file's extension, application/octet-stream if unknown. */
	private static String contentType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type != null ? type : "application/octet-stream";
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, CHARSET)), null);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
