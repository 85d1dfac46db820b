/*
 * Builds a Volley GsonRequest for one task and reports how it ends through an Android Handler. The
 * constructor stores the request settings and makes sure the header and parameter maps exist.
 * doTask(Handler) works out the final URL and picks a list listener or a single-object listener,
 * depending on whether a Type was given. It then tags the request with the task id and returns it
 * inside an MSG without submitting it. When the request completes, performSuccess or performError
 * packs the task id, the identification and a result MSG into a Bundle and sends it to the handler
 * given to the constructor.
 */
package com.solraren.tibetandroid.module.impression.task;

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
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.tibetandroid.frame.volley.task.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求类相关任务
 * 
 * @param <T>
 */
public class FavoritesTask<T> extends ITask {

    /**
     * 请求头部
     */
    private Map<String, String> headerMap;

    /**
     * Target class for parsing a single object; used only when type is null.
     */
    private Class<?> cls;

    /**
     * 一般请求，返回参数的类型，如：
     * 
     * <pre>
     * new TypeToken&lt;List&lt;User>>() {
     * }.getType()
     * </pre>
     */
    private Type type;
    /**
     * Volley Request.Method constant; getUrl uses it to decide whether params go into the query
     * string.
     */
    private int method;
    private String url;
    /**
     * Set by doTask and null until then, so cancelRequest called before doTask does nothing.
     */
    private GsonRequest<?> gsonRequest;
    /**
     * Receives every result message; results go to this handler, not to the one passed to doTask.
     */
    private Handler mHandler;

    public FavoritesTask(int taskId, Handler handler, String url, int method, Map<String, String> headerMap, Map<String, String> params, Class<?> cls, Type type) {
        super(taskId, params);
        this.headerMap = headerMap;
        this.cls = cls;
        this.type = type;
        this.method = method;
        this.url = url;
        // Runs after super so both maps are non-null before getUrl and GsonRequest read them;
        // params here is the inherited field.
        appendHead();
        appendParam();
        mHandler = handler;
    }

    @Override
    public MSG doTask() {
        return null;
    }

    /**
     * 返回值包含一个网络请求的request
     * 
     * @param handler
     */
    @Override
    public MSG doTask(Handler handler) {

        // Prefixes the server base and, for GET, appends the parameters; the url field is
        // overwritten with the result.
        url = getUrl(url, method, params);

        // A non-null type means the body is parsed as a List<T>, so the listener is typed for a
        // list; otherwise cls describes a single T.
        if (type != null) {
            gsonRequest =  new GsonRequest<>(method, url, headerMap, null, type, params, null, new Response.Listener<List<T>>() {

                @Override
                public void onResponse(List<T> response) {
                    performSuccess(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    performError(error);
                }
            });
        } else {
            gsonRequest = new GsonRequest<>(method, url, headerMap, cls, null, params, null, new Response.Listener<T>() {

                @Override
                public void onResponse(T response) {
                    performSuccess(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    performError(error);
                }
            });
        }
        
        // The tag is the task id as text, so task 5 gets the tag "5" and its request can be
        // matched or cancelled by tag.
        gsonRequest.setTag(String.valueOf(taskId));
        // The request is only returned, not queued; the caller has to add it to a Volley request
        // queue before either listener can fire.
        return new MSG(true, gsonRequest);
    }

    /**
     * 请求成功返回数据
     * 
     * @param data
     */
    private void performSuccess(Object data) {
        Bundle bundle = getBaseBundle();

        // Success and error both use the key "result", so the receiver reads one key and checks
        // the MSG success flag.
        bundle.putSerializable("result", new MSG(true, data));

        Message msg = mHandler.obtainMessage();
        msg.setData(bundle);
        msg.sendToTarget();

    }

    /**
     * 请求出错
     * 
     * @param error
     */
    private void performError(VolleyError error) {
        Bundle bundle = getBaseBundle();
        MSG errorMsg = new MSG(false, getErrorMsg(error));
        // In Volley, NoConnectionError is a subclass of NetworkError, so a failed connection is
        // flagged as a network error too.
        if (error instanceof NetworkError) {
            errorMsg.setIsNetworkError(true);
        }

        bundle.putSerializable("result", errorMsg);
        Message msg = mHandler.obtainMessage();
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 获取错误的详细信息
     * 
     * @param error
     */
    public static String getErrorMsg(VolleyError error) {
        String msg = "";
        // Order matters: NoConnectionError extends NetworkError, so it is excluded here to reach
        // its own message in the next branch.
        if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
            msg = "网络错误";
        } else if (error instanceof NoConnectionError) {
            msg = "URL链接失败";
        } else if (error instanceof TimeoutError) {
            msg = "请求超时";
        } else if (error instanceof AuthFailureError) {
            msg = "auth 错误,未经授权";
        } else if (error instanceof ServerError) {
            // The text ends with the HTTP status code read from networkResponse, for example 500.
            msg = "服务器错误,StatusCode: " + error.networkResponse.statusCode;
        } else if (error.getMessage() != null && !"".equals(error.getMessage())) {
            msg = error.getMessage();
        } else {
            msg = "未知异常";
        }
        return msg;
    }

    /**
     * Shared start of both success and error bundles: the task id plus the value of
     * getmIdentification().
     */
    private Bundle getBaseBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("taskId", taskId);
        bundle.putString("identification", getmIdentification());
        return bundle;
    }

    private void appendHead() {
        if (headerMap == null) {
            headerMap = new HashMap<String, String>();
        }
    }

    private void appendParam() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
    }

    public static String getUrl(String url, int method, Map<String, String> param) {
        if (!url.toLowerCase().startsWith("http:") && url.toLowerCase().startsWith("https:")) {

        }
        // The server base URL is always prepended, whatever url holds.
        String urlRe =  ServerInfo.SERVER_URL + url;

        // GET: append the parameters as a query string
        if (method == Request.Method.GET) {
            StringBuilder urlBuilder = new StringBuilder(urlRe);
            if (param != null && param.size() != 0) {
                // A '?' is added only when none is present. The index counter puts '&' between
                // entries but not after the last one. For example, {a=1, b=x y} gives
                // base+url+"?a=1&b=x+y", in the map's iteration order.
                if (!urlRe.contains("?")){
                    urlBuilder.append("?");
                }
                int index = 0;
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    urlBuilder.append(encodeQueryComponent(entry.getKey()) + "=" + encodeQueryComponent(entry.getValue()));
                    if (index != param.size() - 1) {
                        urlBuilder.append("&");
                    }
                    index++;
                }
            }
            urlRe = urlBuilder.toString();
        }

        return urlRe;
    }

    private static String encodeQueryComponent(String value) {
        try {
            // String.valueOf turns a null key or value into the text "null", and URLEncoder
            // encodes spaces as '+'. Every Java platform must support UTF-8, so the catch only
            // wraps the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void cancelRequest(){
        if (gsonRequest != null){
            gsonRequest.cancel();
        }
    }
}
