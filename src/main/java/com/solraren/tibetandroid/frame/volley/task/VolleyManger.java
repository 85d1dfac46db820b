/*
 * Keeps one process-wide instance holding the application context, the result handler and a
 * RequestQueue that is built on first use. The two-argument getInstance must run before the
 * no-argument one returns anything, and later calls with other arguments get the first instance
 * unchanged. addTask asks a task for its MSG and then either queues the request inside it or posts
 * the MSG to the handler at once. getRequestQueue and destroy share the instance lock, so a queue
 * is never built while another is being torn down.
 */
package com.solraren.tibetandroid.frame.volley.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;

import java.util.Map;

/**
 * Singleton holding the app's Volley queue. Results go to the handler given to
 * {@link #getInstance(Context, Handler)}.
 */
public class VolleyManger {

	private static VolleyManger instance;

	private final Context context;

	/**
	 * Main-thread handler that routes results to refreshUI.
	 */
	private final Handler handler;

	/**
	 * Created on first use; dropped by destroy() and created again when needed.
	 */
	private RequestQueue requestQueue;

	private VolleyManger(Context context, Handler handler) {
		// The application context is stored, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	/**
	 * Sets up the singleton; called once when the application starts.
	 */
	public static synchronized VolleyManger getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new VolleyManger(context, handler);
		}
		return instance;
	}

	/**
	 * The singleton, or null before {@link #getInstance(Context, Handler)} was called.
	 */
	public static synchronized VolleyManger getInstance() {
		return instance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	/**
	 * Runs task.doTask(handler). A successful MSG holding a Volley request queues that request;
	 * any other MSG is posted to the handler at once.
	 */
	public void addTask(ITask task) {
		MSG msg = task.doTask(handler);
		if (msg == null) {
			return;
		}
		// Only a successful MSG whose object is a Request gets queued; a failed MSG, or a
		// successful one holding anything else, is delivered as a result under the same bundle
		// keys the request tasks use.
		if (msg.getIsSuccess() && msg.getObj() instanceof Request) {
			getRequestQueue().add((Request<?>) msg.getObj());
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("taskId", task.getTaskId());
			bundle.putString("identification", task.getmIdentification());
			bundle.putSerializable("result", msg);
			Message message = handler.obtainMessage();
			message.setData(bundle);
			message.sendToTarget();
		}
	}

	/**
	 * Removes the cached answer of the request built from the same relUrl, method and params.
	 */
	public void removeCache(String relUrl, int method, Map<String, String> params) {
		// Volley's cache key is method + ":" + url.
		getRequestQueue().getCache().remove(method + ":" + VolleyRequestTask.getUrl(relUrl, method, params));
	}

	/**
	 * Cancels all requests and stops the queue; a later call creates a new queue.
	 */
	public synchronized void destroy() {
		if (requestQueue != null) {
			// The filter accepts every request, so all pending requests are cancelled, whatever
			// their tag.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
			requestQueue = null;
		}
	}
}
