/*
 * Runs a Sina Weibo OAuth sign-in through the Weibo SDK and reports the outcome to the shared
 * ThirdPartyLoginManager. doLogin starts authorization, and the nested SinaWeiboAuthListener turns
 * the returned Bundle into mAccessToken. In bind mode the listener then fetches the user's profile
 * through doGetUserInfo. Otherwise it asks the manager to check whether the Weibo uid is already
 * registered. doGetUserInfo reads mAccessToken, so it only works after a successful authorization;
 * it queries the users endpoint through the shared Volley queue and maps the reply onto the
 * manager's bind or registration call. Auth failures, cancellation, request errors and parse
 * errors are reported through onLoginResultNotify.
 */
package com.solraren.tibetandroid.module.login.thirdparty;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solraren.library.frame.util.DateUtil;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.module.login.thirdparty.ThirdPartyLoginManager.ThirdPartyLoginResultEnum;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Date;

import org.json.JSONObject;

import roboguice.util.Strings;

public class SinaWeiboLogin {

    /**
     * Base of the users API; doGetUserInfo appends "/show.json" and the uid and token query
     * parameters to it.
     */
    private static final String SERVER_URL_PRIX = "https://api.weibo.com/2/users";
    /**
     * Comma-separated permission list handed to WeiboAuth in doLogin together with the redirect
     * URL below.
     */
    private static final String WEIBO_LOGIN_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    private static final String WEIBO_LOGIN_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Keys read from the show.json reply in onResponse; each is copied only when present and not
     * JSON null.
     */
    private static final String SINA_WEIBO_KEY_NICKNAME = "screen_name";
    private static final String SINA_WEIBO_KEY_GENDER = "gender";
    private static final String SINA_WEIBO_KEY_LOCATION = "location";
    private static final String SINA_WEIBO_KEY_AVATAR_LARGE = "avatar_large";
    private static final String SINA_WEIBO_KEY_AVATAR_HD = "avatar_hd";

    private Activity mContext;
    private ThirdPartyLoginManager mLoginManager;
    /**
     * Assigned only in SinaWeiboAuthListener.onComplete and dereferenced in doGetUserInfo, so
     * doGetUserInfo must not run before authorization completes.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * True binds the Weibo account to the signed-in user; false goes through the registry check
     * and registration.
     */
    private boolean mIsBind;

    public SinaWeiboLogin(Activity context, ThirdPartyLoginManager loginManager, boolean isBind) {
        this.mContext = context;
        this.mLoginManager = loginManager;
        this.mIsBind = isBind;
    }

    public void doLogin() {

        // Each call builds a fresh WeiboAuth, and the result arrives asynchronously on a new
        // listener instance.
        WeiboAuth mWeiboAuth = new WeiboAuth(mContext, "YOUR_WEIBO_APP_KEY", WEIBO_LOGIN_REDIRECT_URL, WEIBO_LOGIN_SCOPE);
        mWeiboAuth.anthorize(new SinaWeiboAuthListener());
    }

    /**
     * The bind branch of onComplete calls this directly; any other caller must wait until
     * mAccessToken holds a valid session.
     */
    public void doGetUserInfo() {

        RequestQueue requestQueue = VolleyManger.getInstance().getRequestQueue();
        StringBuilder sb = new StringBuilder();
        sb.append(SERVER_URL_PRIX);
        // For uid 123 and token abc this yields ".../users/show.json?uid=123&access_token=abc".
        sb.append("/show.json?uid=");
        sb.append(mAccessToken.getUid());
        sb.append("&access_token=");
        sb.append(mAccessToken.getToken());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, sb.toString(), (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response=" + response);

                // 昵称
                // 性别
                // 位置
                // 头像
                String screenName = null, gender = null, location = null, avatarLarge = null, birthday = null;

                // 默认男性(2), 女性为1
                int sex = 2;
                try {
                    // The isNull guard leaves the field null when the key is absent or JSON null,
                    // instead of taking optString's fallback value.
                    if (!response.isNull(SINA_WEIBO_KEY_NICKNAME)) {
                        screenName = response.optString(SINA_WEIBO_KEY_NICKNAME);
                    }

                    if (!response.isNull(SINA_WEIBO_KEY_GENDER)) {
                        gender = response.optString(SINA_WEIBO_KEY_GENDER);
                        // Only "m" (male) maps to 2; every other gender value maps to 1. With no gender
                        // field, sex keeps the default of 2.
                        sex = Strings.equals("m", gender) ? 2 : 1;
                    }

                    if (!response.isNull(SINA_WEIBO_KEY_LOCATION)) {
                        location = response.optString(SINA_WEIBO_KEY_LOCATION);
                    }

                    if (!response.isNull(SINA_WEIBO_KEY_AVATAR_LARGE)) {
                        avatarLarge = response.optString(SINA_WEIBO_KEY_AVATAR_LARGE);
                    }

                    // The bind call takes only uid, token, expiry and nickname. Registration also
                    // takes birthday, location, sex and avatar, and birthday is always null here.
                    if (mIsBind) {

                        // getExpiresTime is treated as epoch milliseconds, wrapped in a Date and
                        // formatted as a "yyyy-MM-dd HH:mm:ss" string for the manager.
                        mLoginManager.doBindThirdPartyToCurrentUser(
                                mAccessToken.getUid(),
                                mAccessToken.getToken(),
                                DateUtil.toPattern(
                                        new Date(mAccessToken.getExpiresTime()),
                                        "yyyy-MM-dd HH:mm:ss"), screenName);

                    } else {
                        mLoginManager.do3rdPartyRegistry(
                                String.valueOf(mAccessToken.getUid()),
                                mAccessToken.getToken(),
                                DateUtil.toPattern(
                                        new Date(mAccessToken.getExpiresTime()),
                                        "yyyy-MM-dd HH:mm:ss"),
                                screenName,
                                birthday,
                                location,
                                sex,
                                avatarLarge);
                    }
                } catch (Exception e) {
                    // Any exception while mapping or forwarding still ends in a failure notice, so
                    // the manager always receives a result on this path.
                    e.printStackTrace();
                    mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "获得用户信息失败");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

                // Network or HTTP errors report the same message as a parse failure, so the two
                // cases cannot be told apart downstream.
                mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "获得用户信息失败");
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    class SinaWeiboAuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // Parses the token, uid and expiry out of the Bundle; an invalid session falls through
            // to the else branch.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                if (mIsBind) {
                    doGetUserInfo();
                } else {
                    // 检测是服务器是否存在该注册信息
                    mLoginManager.doCheckRegistryInOurServer(mAccessToken.getUid());
                }
            } else {
                // A rejected authorization may carry a "code" entry. For code 400 the message
                // becomes the base text plus "\ncode: 400"; with no code it stays the base text.
                String code = values.getString("code");
                String message = "鉴权失败";
                if (!Strings.isEmpty(code)) {
                    message = message + "\ncode: " + code;
                }

                mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, message);
            }
        }

        @Override
        public void onCancel() {

            // Cancellation passes a null message, unlike the failure paths.
            mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_CANCEL, null);
        }

        @Override
        public void onWeiboException(WeiboException e) {

            // The SDK exception text is appended so the manager can show why authorization broke.
            mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "鉴权异常: " + e.getMessage());
        }

    }

}
