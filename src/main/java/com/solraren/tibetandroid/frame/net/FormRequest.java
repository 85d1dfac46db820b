/*
 * Sends HTTP requests through HttpURLConnection and turns each response into an MSG result. The
 * public do* methods resolve the path against the server base URL, then call getResponse, which
 * calls connect. connect opens the connection, sets timeouts, content type and Authorization, and
 * writes a body for every method except GET, HEAD and TRACE: either a raw string, a multipart
 * upload, or a URL-encoded form. getResponse wraps a 200/201 body stream in a successful MSG, or
 * turns any other outcome into a failed MSG with a message. The Str variants then read that stream
 * into text, and the Obj and ListObj variants parse it through resolveJson. The static paramSb
 * buffer is filled by getNamePairList and later read by connect, and both methods are synchronized
 * on the class.
 */
package com.solraren.tibetandroid.frame.net;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.InputStreamUtil;
import com.solraren.library.frame.util.JsonUtil;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.solraren.tibetandroid.frame.util.ServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import roboguice.util.Strings;

public class FormRequest {

    /**
     * Key handed to JsonUtil when a list result is read from the response body.
     */
    private static final String JSON_DATA_TARGET = "data";
    /**
     * HttpURLConnection takes milliseconds, so 115 * 1000 means 115 seconds for both the connect
     * timeout and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT = 115 * 1000;
    private static final int READ_TIMEOUT = 115 * 1000;
    private static final Gson gson = new Gson();
    /**
     * Collects the values of map entries whose key is empty; getNamePairList clears and refills
     * it, and connect sends its contents as the raw request body.
     */
    private static final StringBuffer paramSb = new StringBuffer();

    private static String getUrl(String path) {
        if (path.toLowerCase().startsWith("http:") || path.toLowerCase().startsWith("https:")) {
            return path;
        }
        return ServerInfo.SERVER_URL + path;
    }

    /**
     * Writes the shared fields into the caller's own map, so that map is changed and any existing
     * width, height, device_type or format entries are overwritten; a null map is left alone.
     */
    private static void appendParam(Map<String, String> params) {
        if (params != null) {
            params.put("width", HLConstants.SCREEN_WIDTH + "");
            params.put("height", HLConstants.SCREEN_HEIGHT + "");
            params.put("device_type", "android");
            params.put("format", "json");
        }
    }

    /**
     * Splits the map into a body string and form pairs. Entries with an empty key have their
     * values concatenated into paramSb in the map's iteration order; every other entry, including
     * the common fields, becomes a name/value pair. A null map gives an empty list and an empty
     * buffer.
     */
    private synchronized static List<NameValuePair> getNamePairList(Map<String, String> params) {
        // The buffer is shared across calls, so it must be emptied first; otherwise text from the
        // previous request would be sent again.
        if (paramSb.length() != 0) {
            paramSb.delete(0, paramSb.length());
        }
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        if (params != null) {
            appendParam(params); // 添加服务器端需要的公用参数
            for (Map.Entry<String, String> paramEntry : params.entrySet()) {
                if (Strings.isEmpty(paramEntry.getKey())) {
                    paramSb.append(paramEntry.getValue());
                    continue;
                }
                nameValuePairList.add(new BasicNameValuePair(paramEntry.getKey(), paramEntry.getValue()));
            }
        }
        return nameValuePairList;
    }

    /**
     * 构造请求参数和格式
     *
     * @param urlStr         请求路径
     * @param requestMethod  请求方式
     * @param params         请求参数
     * @param fileParaName   请求上传文件时的请求名称
     * @param uploadFileInfo 上传文件
     * @return HttpURLConnection
     */
    private synchronized static HttpURLConnection connect(String urlStr, HttpMethodEnum requestMethod, Map<String, String> params, String fileParaName, File uploadFileInfo) {
        // Stays null when any step throws, and getResponse reports a null connection as a
        // connection failure.
        HttpURLConnection conn = null;// 创建服务器连接
        try {
            System.out.println("========>  " + urlStr);
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(requestMethod.name());// 设置请求方式
            // 设置连接超时
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            // 设置响应超时
            conn.setReadTimeout(READ_TIMEOUT);

            /** 请求数据类型为MP格式 */
            String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
            // 如果是上传
            if (uploadFileInfo != null) {
                conn.setDoInput(true);// 允许输入
                conn.setDoOutput(true);// 允许输出
                conn.setUseCaches(false); // 不允许使用缓存
                // Each call gets a fresh random UUID as its boundary, and the same value must
                // separate every part written further down.
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY); // 设置请求数据类型为MP格式
                conn.setRequestProperty("connection", "keep-alive");// 保持长连接
            } else {
                // JSON is the default type when nothing is uploaded; the form branch below
                // replaces it with the URL-encoded type.
                conn.setRequestProperty("Content-Type", "application/json");
            }
            conn.setRequestProperty("Charset", "UTF-8");// 设置字符集

            // 设置个人标识，未登录时设置基础验证
            if (HLApplication.getOnlineUserInfo() != null && !Strings.isEmpty(HLApplication.getOnlineUserInfo().getToken())) {
                // A logged-in user's token always takes precedence. Basic credentials from
                // ServerInfo are used only when there is no token and both the username and
                // password are non-empty; otherwise no Authorization header is set.
                conn.setRequestProperty("Authorization", "JWT " + HLApplication.getOnlineUserInfo().getToken());
            } else if (!Strings.isEmpty(ServerInfo.USERNAME) && !Strings.isEmpty(ServerInfo.PASSWORD)) {
                String username = ServerInfo.USERNAME + ":" + ServerInfo.PASSWORD;
                // NO_WRAP keeps the Base64 output on a single line, so the header value contains
                // no line break.
                String authEncoded = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
                conn.setRequestProperty("Authorization", "Basic " + authEncoded);
            }

            // 非GET、HEAD、TRACE请求写入请求正文
            if (requestMethod != HttpMethodEnum.GET && requestMethod != HttpMethodEnum.HEAD && requestMethod != HttpMethodEnum.TRACE) {
                conn.setDoInput(true);// 允许输入
                conn.setDoOutput(true);// 允许输出
                // This call refills paramSb for the current params, so it has to come before the
                // buffer is checked below. With null params, both the list and the buffer are
                // empty, and the form branch sends an empty body.
                List<NameValuePair> nameValuePairList = getNamePairList(params);
                byte[] datas = null;

                /** 请求正文 */
                if (paramSb.length() != 0) { // 无键参数直接作为请求正文
                    // When any empty-key entry exists, only that text is sent, and all keyed
                    // pairs, including the common fields, are left out of the body. During an
                    // upload, the file part is still written after this text.
                    datas = paramSb.toString().getBytes("UTF-8");
                } else if (uploadFileInfo != null) { // 上传时参数作为表单项写在文件之前
                    StringBuilder form = new StringBuilder();
                    // Each pair becomes one part: boundary line, Content-Disposition header, blank
                    // line, value. For example, ("a","1") with boundary B gives
                    // "--B\r\nContent-Disposition:form-data; name=\"a\"\r\n\r\n1\r\n".
                    for (NameValuePair pair : nameValuePairList) {
                        form.append("--").append(BOUNDARY).append("\r\n");
                        form.append("Content-Disposition:form-data; name=\"" + pair.getName() + "\"").append("\r\n").append("\r\n");
                        form.append(pair.getValue()).append("\r\n");
                    }
                    datas = form.toString().getBytes("UTF-8");
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Pairs a=1 and b=2 are encoded as "a=1&b=2"; the upload and raw-text branches
                    // never reach this line.
                    datas = URLEncodedUtils.format(nameValuePairList, "UTF-8").getBytes();
                }

                // 设置参数正文长度，上传时由连接按整个正文计算
                if (uploadFileInfo == null) {
                    // The length is set only when the whole body is this single array; an upload
                    // body is written in several pieces, so it gets no length here.
                    conn.setRequestProperty("Content-Length", String.valueOf(datas.length));
                }
                // Getting the output stream opens the connection, so every request property has to
                // be set before this point.
                OutputStream outStream = conn.getOutputStream();
                outStream.write(datas);
                // 上传文件
                if (uploadFileInfo != null) {

                    StringBuffer sb = new StringBuffer();
                    sb.append("--").append(BOUNDARY).append("\r\n");
                    // The field name and file name are URL-encoded, so a file named "a b.jpg" is
                    // announced as "a+b.jpg".
                    sb.append("Content-Disposition:form-data; name=\"" + URLEncoder.encode(fileParaName, "UTF-8") + "\"; filename=\"" + URLEncoder.encode(uploadFileInfo.getName(), "UTF-8") + "\"").append("\r\n");
                    sb.append("\r\n");
                    datas = sb.toString().getBytes();
                    outStream.write(datas);

                    InputStream is = new FileInputStream(uploadFileInfo);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // The file is copied in 1024-byte chunks until read returns -1, which handles
                    // empty files and files of any size.
                    while ((len = is.read(buffer)) != -1) { // 循环将文件写入服务器端
                        outStream.write(buffer, 0, len);
                    }
                    is.close();
                    // The CRLF ends the file data, and the "--BOUNDARY--" line after it closes the
                    // multipart body.
                    outStream.write("\r\n".getBytes());
                    datas = new StringBuilder().append("--").append(BOUNDARY).append("--").append("\r\n").toString().getBytes();
                    outStream.write(datas);// 请求结束标志
                }
                outStream.flush();
                outStream.close();
            }
        } catch (Exception e) {
            // A bad URL, an unsupported method, or an I/O error while writing the body all end up
            // here and make the method return null.
            LogUtil.logDebug("建立服务器链接异常 " + urlStr, e);
            conn = null;
        }
        return conn;
    }

    /**
     * 发送请求并读取响应，成功时返回响应流
     */
    private synchronized static MSG getResponse(String urlStr, HttpMethodEnum requestMethod, Map<String, String> params, String fileParaName, File uploadFileInfo) {
        MSG result;
        HttpURLConnection conn;
        if ((conn = connect(urlStr, requestMethod, params, fileParaName, uploadFileInfo)) == null) {
            result = new MSG(false, "建立服务器链接失败");
        } else {
            try {
                // Reading the status code sends the request and waits for the reply; a read
                // timeout here is caught by the SocketTimeoutException handler.
                int resultCode = conn.getResponseCode();

                if (resultCode == HttpURLConnection.HTTP_OK || resultCode == HttpURLConnection.HTTP_CREATED) {
                    // Only 200 and 201 count as success. The MSG holds the still-open body stream
                    // for the caller to consume, and that stream is unzipped on the fly when
                    // Content-Encoding is gzip.
                    result = new MSG(true, (((conn.getContentEncoding() != null) && ("gzip".equalsIgnoreCase(conn.getContentEncoding()))) ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream()));
                } else {
                    if (resultCode == HttpURLConnection.HTTP_BAD_REQUEST) { // Http 参数错误,解析错误信息
                        // For 400, the body is read as JSON and the first string in the array
                        // under the first key becomes the message. For example, with
                        // {"name":["required"]}, keyEnd points at the first `":`, so key is
                        // "name", and the message is "required".
                        InputStream inputStream = ((conn.getContentEncoding() != null) && ("gzip".equalsIgnoreCase(conn.getContentEncoding()))) ? new GZIPInputStream(conn.getErrorStream()) : conn.getErrorStream();
                        String jsonStr = InputStreamUtil.InputStreamTOStringUTF8(inputStream);
                        // An empty body, or one that does not start with "{", gets a fixed failure
                        // text instead of being parsed.
                        if (!Strings.isEmpty(jsonStr) && jsonStr.startsWith("{")) {
                            int keyEnd = jsonStr.indexOf("\":");
                            String key = keyEnd >= 0 ? jsonStr.substring(jsonStr.indexOf("\"") + 1, keyEnd) : "";
                            if (!Strings.isEmpty(key)) {
                                JsonUtil<String> jsonUtil = new JsonUtil<String>(key, new TypeToken<List<String>>() {
                                }.getType());
                                List<String> list = jsonUtil.readArrayByJsonStr(jsonStr);
                                if (list != null && list.size() != 0) {
                                    LogUtil.logDebug("错误信息  " + jsonStr);
                                    result = new MSG(false, list.get(0));
                                } else {
                                    LogUtil.logDebug("数据解析异常  " + jsonStr);
                                    result = new MSG(false, "数据解析异常 ");
                                }
                            } else {
                                LogUtil.logDebug("Json前缀查找失败  " + jsonStr);
                                result = new MSG(false, "Json前缀查找失败");
                            }
                        } else {
                            result = new MSG(false, "Stream转字符串失败");
                        }
                    } else {
                        // For any other status, the raw error body becomes the message; a fallback
                        // text is used only when that body is empty.
                        String errorMsg = InputStreamUtil.InputStreamTOStringUTF8(conn.getErrorStream());
                        if (Strings.isEmpty(errorMsg)) {
                            errorMsg = "网络超时";
                        }
                        result = new MSG(false, errorMsg);
                    }
                }
            } catch (SocketTimeoutException e) {
                // This handler comes before the broader IOException handler so that timeouts get
                // their own user-facing message.
                LogUtil.logDebug("网络超时", e);
                result = new MSG(false, "哎呀，网络都去哪儿了..");
            } catch (IOException e) {
                LogUtil.logDebug("请求服务器异常", e);
                result = new MSG(false, "请求服务器异常");
            }
        }
        return result;
    }

    /*******************************************************/
    // POST请求
    public static MSG doPostStream(String urlStr, Map<String, String> params, String fileParaName, File uploadFileInfo) {
        // With a null file, params are sent as raw text or a URL-encoded form; with a file, they
        // become multipart fields placed before the file part.
        return getResponse(getUrl(urlStr), HttpMethodEnum.POST, params, fileParaName, uploadFileInfo);
    }

    public static MSG doPostStream(String urlStr, Map<String, String> params) {
        return doPostStream(urlStr, params, null, null);
    }

    /**
     * On success, the stream is replaced by its full UTF-8 text; a failed MSG is returned
     * unchanged.
     */
    public static MSG doPostStr(String urlStr, Map<String, String> params) {
        MSG result = doPostStream(urlStr, params);
        InputStream inputStream = (InputStream) result.getObj();
        if (result.getIsSuccess()) {
            result.setObj(InputStreamUtil.InputStreamTOString(inputStream, "UTF-8"));
        }
        return result;
    }

    /**
     * The type is handed to JsonUtil as is, and the parsed list replaces the stream inside the
     * MSG.
     */
    public static <T> MSG doPostListObj(String urlStr, Map<String, String> params, final Type type) {
        MSG result = doPostStream(urlStr, params);
        return resolveJson(result, type, null);
    }

    public static <T> MSG doPostListObj(String urlStr, Map<String, String> params, String fileParaName, File uploadFileInfo, Type type) {
        MSG result = doPostStream(urlStr, params, fileParaName, uploadFileInfo);
        return resolveJson(result, type, null);
    }

    /**
     * Gson parses the entire body into cls, instead of reading a list under the "data" key.
     */
    public static MSG doPostObj(String urlStr, Map<String, String> params, Class<?> cls) {
        MSG result = doPostStream(urlStr, params);
        return resolveJson(result, null, cls);
    }

    /*******************************************************/
    // GET请求
    // 相对路径转换成URL
    public static MSG doGetStream(String urlStr, Map<String, String> params) {
        // The params, with the common fields added, are URL-encoded into the query string; a null
        // map sends the bare URL. Values with an empty key are collected into paramSb but never
        // added to the URL, and no body is written for GET.
        StringBuilder sb = new StringBuilder(getUrl(urlStr));
        if (params != null) {
            List<NameValuePair> nameValuePairList = getNamePairList(params);
            sb.append('?').append(URLEncodedUtils.format(nameValuePairList, "UTF-8"));
        }
        return getResponse(sb.toString(), HttpMethodEnum.GET, null, null, null);
    }

    public static MSG doGetStr(String urlStr, Map<String, String> params) {
        MSG result = doGetStream(urlStr, params);
        InputStream inputStream = (InputStream) result.getObj();
        if (result.getIsSuccess()) {
            result.setObj(InputStreamUtil.InputStreamTOString(inputStream, "UTF-8"));
        }
        return result;
    }

    public static <T> MSG doGetListObj(String urlStr, Map<String, String> params, final Type type) {
        MSG result = doGetStream(urlStr, params);
        return resolveJson(result, type, null);
    }

    public static MSG doGetObj(String urlStr, Map<String, String> params, Class<?> cls) {
        MSG result = doGetStream(urlStr, params);
        return resolveJson(result, null, cls);
    }

    /*******************************************************/
    // PUT请求
    public static MSG doPutStream(String urlStr, Map<String, String> params, String fileParaName, File uploadFileInfo) {
        // Works the same way as the POST variant, but with the PUT method.
        return getResponse(getUrl(urlStr), HttpMethodEnum.PUT, params, fileParaName, uploadFileInfo);
    }

    public static MSG doPutStream(String urlStr, Map<String, String> params) {
        return doPutStream(urlStr, params, null, null);
    }

    public static MSG doPutStr(String urlStr, Map<String, String> params) {
        MSG result = doPutStream(urlStr, params);
        InputStream inputStream = (InputStream) result.getObj();
        if (result.getIsSuccess()) {
            result.setObj(InputStreamUtil.InputStreamTOString(inputStream, "UTF-8"));
        }
        return result;
    }

    public static <T> MSG doPutListObj(String urlStr, Map<String, String> params, final Type type) {
        MSG result = doPutStream(urlStr, params);
        return resolveJson(result, type, null);
    }

    public static <T> MSG doPutListObj(String urlStr, Map<String, String> params, String fileParaName, File uploadFileInfo, Type type) {
        MSG result = doPutStream(urlStr, params, fileParaName, uploadFileInfo);
        return resolveJson(result, type, null);
    }

    public static MSG doPutObj(String urlStr, Map<String, String> params, Class<?> cls) {
        MSG result = doPutStream(urlStr, params);
        return resolveJson(result, null, cls);
    }

    /*******************************************************/
    // DELETE请求
    public static MSG doDeleteStream(String urlStr, Map<String, String> params) {
        // DELETE still sends params as a body, because connect skips the body only for GET, HEAD
        // and TRACE.
        return getResponse(getUrl(urlStr), HttpMethodEnum.DELETE, params, null, null);
    }

    public static MSG doDeleteStr(String urlStr, Map<String, String> params) {
        MSG result = doDeleteStream(urlStr, params);
        InputStream inputStream = (InputStream) result.getObj();
        if (result.getIsSuccess()) {
            result.setObj(InputStreamUtil.InputStreamTOString(inputStream, "UTF-8"));
        }
        return result;
    }

    public static <T> MSG doDeleteListObj(String urlStr, Map<String, String> params, final Type type) {
        MSG result = doDeleteStream(urlStr, params);
        return resolveJson(result, type, null);
    }

    public static MSG doDeleteObj(String urlStr, Map<String, String> params, Class<?> cls) {
        MSG result = doDeleteStream(urlStr, params);
        return resolveJson(result, null, cls);
    }

    /*******************************************************/
    // OPTIONS, TRACE请求
    public static InputStream doOptionsStream(String urlStr, Map<String, String> params) {
        // Only the object held by the MSG is returned, cast to InputStream; the success flag and
        // message are not passed on.
        MSG result = getResponse(getUrl(urlStr), HttpMethodEnum.OPTIONS, params, null, null);
        return (InputStream) result.getObj();
    }

    public static InputStream doTraceStream(String urlStr, Map<String, String> params) {
        MSG result = getResponse(getUrl(urlStr), HttpMethodEnum.TRACE, params, null, null);
        return (InputStream) result.getObj();
    }

    /*******************************************************/
    // HEAD请求
    public static InputStream doHeadStream(String urlStr, Map<String, String> params) {
        // Follows the same pattern as the OPTIONS method: only the MSG's object is returned, cast
        // to InputStream.
        MSG result = getResponse(getUrl(urlStr), HttpMethodEnum.HEAD, params, null, null);
        return (InputStream) result.getObj();
    }

    /**
     * 解析Json ListObj 非Str
     */
    @SuppressWarnings("unchecked")
    private static <T> MSG resolveJson(MSG result, final Type type, Class<?> cls) {
        // When both are null, this fails at once and replaces the incoming MSG, dropping whatever
        // it held.
        if (type == null && cls == null) {
            result = new MSG(false, "数据解析错误");
        } else {
            // A failed MSG from the request passes through unchanged, keeping its error message.
            if (result.getIsSuccess()) {
                InputStream inputStream = (InputStream) result.getObj();
                // A non-null type takes precedence over cls, so supplying both gives list parsing.
                if (type != null) {
                    JsonUtil<T> jsonUtil = new JsonUtil<T>(JSON_DATA_TARGET, type);
                    List<T> objList = jsonUtil.readArrayJsonByStream(inputStream);
                    // A null list marks the result as failed, and that null is still stored as the
                    // MSG object.
                    if (objList == null) {
                        result.setIsSuccess(false);
                        result.setMsg("数据解析异常");
                    }
                    result.setObj(objList);
                } else {
                    try {
                        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                        result.setObj(gson.fromJson(reader, cls));
                        reader.close();
                    } catch (Exception e) {
                        result.setIsSuccess(false);
                        result.setMsg("数据解析异常");
                        result.setObj(null);
                    }
                }
            }
            System.out.println("服务返回解析==> " + result);
        }
        return result;
    }
}
