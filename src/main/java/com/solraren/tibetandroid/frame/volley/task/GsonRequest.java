/*
 * Builds a Volley request whose body is either Volley's default form encoding or a multipart body
 * assembled by hand, and whose answer is decoded into T with one shared Gson. hasFiles picks the
 * body format, and both getBodyContentType and getBody consult it. Parsing runs in
 * parseNetworkResponse off the main thread, and deliverResponse then hands the result to the
 * listener. Any exception while parsing becomes a ParseError for the error listener.
 */
package com.solraren.tibetandroid.frame.volley.task;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Volley request whose JSON answer is parsed with Gson.
 * <p>
 * With a type (e.g. a List type from a TypeToken) the value of the top-level "data" key is
 * parsed; otherwise the whole body is parsed as cls. With files the body is multipart/form-data.
 *
 * @param <T> type handed to the listener
 */
public class GsonRequest<T> extends Request<T> {

	private static final Gson gson = new Gson();

	/**
	 * Key of the list in a list answer.
	 */
	private static final String JSON_DATA_KEY = "data";

	private final Map<String, String> headers;
	private final Class<?> cls;
	private final Type type;
	private final Map<String, String> params;
	private final List<FormFile> files;
	private final Response.Listener<T> listener;
	/**
	 * Made once per request and used both in the Content-Type header and between the parts, so the
	 * two always match.
	 */
	private final String boundary = UUID.randomUUID().toString();

	/**
	 * @param method   Volley method, e.g. Request.Method.GET
	 * @param headers  extra headers; may be null
	 * @param cls      class of the whole answer; used when type is null
	 * @param type     type of the "data" value; wins over cls
	 * @param params   form fields for POST; may be null
	 * @param files    files to upload; null or empty for a plain request
	 */
	public GsonRequest(int method, String url, Map<String, String> headers, Class<?> cls, Type type,
			Map<String, String> params, List<FormFile> files, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.headers = headers;
		this.cls = cls;
		this.type = type;
		this.params = params;
		this.files = files;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Custom headers replace what the superclass would return rather than adding to it.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes these into the body only when there are no files; for multipart, getBody
		// writes them itself.
		return params;
	}

	@Override
	public String getBodyContentType() {
		if (hasFiles()) {
			return "multipart/form-data; boundary=" + boundary;
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (!hasFiles()) {
			return super.getBody();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Text fields come first, each part opened by --boundary, then each file part, then
			// the closing --boundary--; every line ends in CRLF.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					write(out, "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
							+ entry.getValue() + "\r\n");
				}
			}
			for (FormFile formFile : files) {
				File file = formFile.getUploadFile();
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + formFile.getFileParamName()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n");
				// The file bytes follow raw after the blank line that ends the part headers, and a
				// CRLF closes the part before the next boundary.
				copyFile(file, out);
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			// Volley's dispatcher turns this into a VolleyError for the error listener.
			throw new IllegalStateException("Cannot read upload file", e);
		}
		return out.toByteArray();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			Object result;
			// With a type, the body must be a JSON object and only its "data" value is converted,
			// so for {"data":[1,2]} and a List<Integer> type the listener gets the list [1, 2].
			if (type != null) {
				JsonElement root = gson.fromJson(json, JsonElement.class);
				result = gson.fromJson(root.getAsJsonObject().get(JSON_DATA_KEY), type);
			} else {
				result = gson.fromJson(json, cls);
			}
			// The cast to T is unchecked, and the response's cache headers decide how long Volley
			// may reuse this answer.
			return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Bad charset, bad JSON or no object at the top level.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Runs on Volley's delivery thread, the main thread by default, only after parsing
		// succeeded.
		listener.onResponse(response);
	}

	private boolean hasFiles() {
		return files != null && !files.isEmpty();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/**
	 * Streams the file in 8 KB chunks; the input is closed in finally even when a read fails.
	 */
	private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
