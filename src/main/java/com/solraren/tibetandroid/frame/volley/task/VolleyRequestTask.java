/*
 * Turns a path, a method, parameters and an answer type into a GsonRequest, and routes the answer
 * back to the screen's handler as a Bundle holding taskId, identification and an MSG. All
 * constructors funnel into one private constructor, which fixes whether the answer is parsed as
 * cls or as the type of its "data" value. VolleyManger calls doTask(handler), queues the returned
 * request, and Volley later calls the listener or the error listener, both of which post through
 * performMsg. getUrl is public and static so that VolleyManger.removeCache can rebuild the exact
 * URL, and so the cache key, of a GET.
 */
package com.solraren.tibetandroid.frame.volley.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.tibetandroid.frame.util.ServerInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request to the app server, run by {@link VolleyManger}.
 * <p>
 * The result reaches refreshUI(taskId, msg): on success MSG(true, parsed object), on failure
 * MSG(false, error text) with isNetworkError set for network failures.
 *
 * @param <T> parsed answer type
 */
public class VolleyRequestTask<T> extends ITask {

	/**
	 * Path under ServerInfo.SERVER_URL, e.g. "tibet/v1/favorites".
	 */
	private String relUrl;

	/**
	 * Volley method: 0 GET (params go to the query string), 1 POST (params go to the body).
	 */
	private int method;

	private Class<?> cls;

	/**
	 * Type of the answer's "data" value, e.g. new TypeToken&lt;List&lt;User&gt;&gt;() {}.getType().
	 */
	private Type type;

	/**
	 * Files for a multipart body; null except through the multipart constructor.
	 */
	private List<FormFile> files;

	public VolleyRequestTask(int taskId, String relUrl, int method, Type type) {
		this(taskId, relUrl, method, null, null, null, type);
	}

	public VolleyRequestTask(int taskId, String relUrl, int method, Class<T> cls) {
		this(taskId, relUrl, method, null, null, cls, null);
	}

	public VolleyRequestTask(int taskId, String relUrl, int method, Map<String, String> params,
			Type type) {
		this(taskId, relUrl, method, params, null, null, type);
	}

	public VolleyRequestTask(int taskId, String relUrl, int method, Map<String, String> params,
			Class<T> cls) {
		this(taskId, relUrl, method, params, null, cls, null);
	}

	/**
	 * Multipart POST: params and files go in one multipart/form-data body.
	 */
	public VolleyRequestTask(int taskId, String relUrl, int method, Map<String, String> params,
			List<FormFile> files, Class<T> cls) {
		this(taskId, relUrl, method, params, files, cls, null);
	}

	private VolleyRequestTask(int taskId, String relUrl, int method, Map<String, String> params,
			List<FormFile> files, Class<?> cls, Type type) {
		// Copied, because callers reuse one params map for later requests.
		super(taskId, params == null ? new HashMap<String, String>()
				: new HashMap<String, String>(params));
		// Each public constructor passes exactly one of cls and type; GsonRequest prefers type
		// whenever it is set.
		this.relUrl = relUrl;
		this.method = method;
		this.files = files;
		this.cls = cls;
		this.type = type;
	}

	@Override
	public MSG doTask() {
		return null;
	}

	/**
	 * Returns MSG(true, request); the answer is later posted to handler.
	 */
	@Override
	public MSG doTask(final Handler handler) {
		// Built once per doTask: for GET the sorted params already sit in the query string, and
		// for other methods the same map goes to GsonRequest for the body.
		String url = getUrl(relUrl, method, params);
		GsonRequest<Object> gsonRequest = new GsonRequest<Object>(method, url, null, cls, type, params, files,
				new Response.Listener<Object>() {

					@Override
					public void onResponse(Object response) {
						performMsg(handler, new MSG(true, response));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MSG errorMsg = new MSG(false, getErrorMsg(error));
						// NoConnectionError is a NetworkError, so it also sets the flag, while
						// timeouts and server errors do not.
						if (error instanceof NetworkError) {
							errorMsg.setIsNetworkError(true);
						}
						performMsg(handler, errorMsg);
					}
				});
		// The tag is the task id, so queued requests for this task can be cancelled by tag.
		gsonRequest.setTag(String.valueOf(taskId));
		// Success here only means the request was built; VolleyManger queues it rather than
		// posting this MSG.
		return new MSG(true, gsonRequest);
	}

	/**
	 * Posts msg to handler with the task id and identification, as the result handler expects.
	 */
	private void performMsg(Handler handler, MSG msg) {
		// Uses the same keys as VolleyManger.addTask, so one handler reads immediate results and
		// network results alike.
		Bundle bundle = new Bundle();
		bundle.putInt("taskId", taskId);
		bundle.putString("identification", getmIdentification());
		bundle.putSerializable("result", msg);
		Message message = handler.obtainMessage();
		message.setData(bundle);
		message.sendToTarget();
	}

	/**
	 * Text shown to the user for a Volley error.
	 */
	public static String getErrorMsg(VolleyError error) {
		// Checked from the most specific class down; any other error falls back to its own
		// message, and then to a fixed text when that message is null or empty.
		String msg;
		// NoConnectionError extends NetworkError, so it is checked first.
		if (error instanceof NoConnectionError) {
			msg = "URL链接失败";
		} else if (error instanceof NetworkError) {
			msg = "网络错误";
		} else if (error instanceof TimeoutError) {
			msg = "请求超时";
		} else if (error instanceof AuthFailureError) {
			msg = "auth 错误,未经授权";
		} else if (error instanceof ServerError) {
			msg = "服务器错误,StatusCode: " + error.networkResponse.statusCode;
		} else if (error.getMessage() != null && !"".equals(error.getMessage())) {
			msg = error.getMessage();
		} else {
			msg = "未知异常";
		}
		return msg;
	}

	/**
	 * Full URL of relUrl on ServerInfo.SERVER_URL. For GET (method 0) the params are appended as
	 * a query string, sorted by key, so the same params always give the same URL (and cache key).
	 */
	public static String getUrl(String relUrl, int method, Map<String, String> params) {
		String url = ServerInfo.SERVER_URL + relUrl;
		// Any method but GET gets the bare URL, since its params go in the body.
		if (method == Request.Method.GET && params != null && !params.isEmpty()) {
			StringBuilder urlBuilder = new StringBuilder(url);
			// Appends with & when relUrl already has a query, so "a?x=1" with {b=2, a=3} becomes
			// SERVER_URL + "a?x=1&a=3&b=2", sorted by key.
			urlBuilder.append(url.contains("?") ? "&" : "?");
			boolean first = true;
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				if (!first) {
					urlBuilder.append("&");
				}
				urlBuilder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
				first = false;
			}
			url = urlBuilder.toString();
		}
		return url;
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null key or value into the text "null" instead of failing;
			// UTF-8 is always supported, so the catch is never reached.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
