/*
 * Runs a QQ sign-in through the Tencent SDK and reports the outcome to ThirdPartyLoginManager.
 * doLogin lazily creates the Tencent instance and logs in with the simple-userinfo scope. On
 * success its listener stores the openid, access token and expiry in fields. It then either
 * fetches the profile with doGetUserInfo (bind mode) or asks the manager to check whether the
 * openid is already registered. doGetUserInfo opens a QQAuth session, shows a progress dialog,
 * requests the profile, and maps nickname, gender, province/city and avatar onto the manager's
 * bind or registration call. The static doLogout and the dialog helpers use no per-instance state;
 * the helpers share one static dialog reference.
 */
package com.solraren.tibetandroid.module.login.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.solraren.library.frame.util.DateUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.login.thirdparty.ThirdPartyLoginManager.ThirdPartyLoginResultEnum;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;

import org.json.JSONObject;

public class TencenQQLogin {
    /**
     * Scope string passed to Tencent.login in doLogin.
     */
    public static final String QQ_LOGIN_SCOPE = "get_simple_userinfo";

    private static final String TENCEN_QQ_KEY_NICKNAME = "nickname";
    private static final String TENCEN_QQ_KEY_GENDER = "gender";
    private static final String TENCEN_QQ_KEY_PROVINCE = "province";
    private static final String TENCEN_QQ_KEY_CITY = "city";
    /**
     * The AVATAR2 key is tried first and AVATAR1 serves as the fallback when it is absent or null.
     */
    private static final String TENCEN_QQ_KEY_AVATAR2 = "figureurl_qq_2";
    private static final String TENCEN_QQ_KEY_AVATAR1 = "figureurl_qq_1";

    /**
     * Static, so all instances share one dialog; showProgressDialog replaces it and dismissDialog
     * clears it.
     */
    private static ProgressDialog mProgressDialog;

    private Tencent mTencent;
    private Activity mContext;
    private ThirdPartyLoginManager mLoginManager;
    private boolean mIsBind;
    /**
     * These three fields are filled in the login onComplete and read later by the doGetUserInfo
     * callbacks, so doGetUserInfo depends on a completed login.
     */
    private String mTencenQQOpenId;
    private String mTenceQQAccessToken;
    private long mTenceTokenExpiresAt;

    public static void doLogout(Context context) {

        // Builds its own Tencent instance from the application context, independent of any
        // TencenQQLogin object.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        mTencent.logout(context.getApplicationContext());

    }

    public TencenQQLogin(Activity context, ThirdPartyLoginManager loginManager, boolean isBind) {
        this.mContext = context;
        this.mLoginManager = loginManager;
        this.mIsBind = isBind;
    }

    public void doLogin() {

        // The instance is created once and reused on later doLogin calls from the same object.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        }

        if (null != mTencent) {

            final IUiListener mListener = new IUiListener() {

                @Override
                public void onError(UiError arg0) {
                    mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "onError:" + "code:" + arg0.errorCode
                            + ", msg:" + arg0.errorMessage + ", detail:" + arg0.errorDetail);
                }

                @Override
                public void onComplete(Object arg0) {
                    try {
                        // A non-JSONObject result throws ClassCastException, which the catch below
                        // reports as a login error.
                        JSONObject jsonobj = (JSONObject) arg0;
                        // The reply must contain ret equal to 0. For example, {"ret":0} continues,
                        // while {"ret":-1} or a reply without ret fails.
                        if (jsonobj.isNull("ret") || jsonobj.optInt("ret") != 0) {
                            mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "登录错误");
                            return;
                        }
                        mTencenQQOpenId = mTencent.getOpenId();
                        mTenceQQAccessToken = mTencent.getAccessToken();
                        // getExpiresIn is stored as returned; the user-info callback later wraps
                        // it in a Date and formats it.
                        mTenceTokenExpiresAt = mTencent.getExpiresIn();

                        if (mIsBind) {
                            doGetUserInfo();
                        } else {
                            // 检测服务器是否存在该注册信息
                            mLoginManager.doCheckRegistryInOurServer(mTencenQQOpenId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "登录错误");
                    }
                }

                @Override
                public void onCancel() {
                    mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_CANCEL, null);
                }
            };
            // Login results arrive asynchronously on mListener.
            mTencent.login(mContext, QQ_LOGIN_SCOPE, mListener);

        } else {
            mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "登录错误");
        }

    }

    public void doGetUserInfo() {

        QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext);
        // When the session is missing or invalid, the method returns without showing a dialog or
        // notifying the manager.
        if (null != mQQAuth && mQQAuth.isSessionValid()) {

            IUiListener mListener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    // Every callback dismisses the dialog first, so it is closed however the
                    // request ends.
                    dismissDialog();
                    mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "onError:" + "code:" + e.errorCode + ", msg:"
                            + e.errorMessage + ", detail:" + e.errorDetail);
                }

                @Override
                public void onComplete(Object response) {
                    dismissDialog();

                    try {
                        // Text fields default to "" but avatar defaults to null. With province "A"
                        // and city "B" the location is "A B"; with both missing it is a single
                        // space.
                        String nickname = "", avatar = null, province = "", city = "";
                        // 默认男性(2), 女性为1
                        int sex = 2;

                        JSONObject json = (JSONObject) response;

                        if (!json.isNull(TENCEN_QQ_KEY_NICKNAME)) {
                            nickname = json.optString(TENCEN_QQ_KEY_NICKNAME);
                        }

                        if (!json.isNull(TENCEN_QQ_KEY_GENDER)) {
                            String gender = json.optString(TENCEN_QQ_KEY_GENDER);
                            // Sex becomes 1 only when gender equals the app's localized female
                            // string; any other value keeps 2.
                            if (null != gender && gender.equals(mContext.getString(R.string.user_info_sex_female))) {
                                sex = 1;
                            }
                        }

                        if (!json.isNull(TENCEN_QQ_KEY_PROVINCE)) {
                            province = json.optString(TENCEN_QQ_KEY_PROVINCE);
                        }

                        if (!json.isNull(TENCEN_QQ_KEY_CITY)) {
                            city = json.optString(TENCEN_QQ_KEY_CITY);
                        }

                        if (!json.isNull(TENCEN_QQ_KEY_AVATAR2)) {
                            avatar = json.optString(TENCEN_QQ_KEY_AVATAR2);
                        } else if (!json.isNull(TENCEN_QQ_KEY_AVATAR1)) {
                            avatar = json.optString(TENCEN_QQ_KEY_AVATAR1);
                        }

                        if (mIsBind) {
                            mLoginManager.doBindThirdPartyToCurrentUser(
                                    mTencenQQOpenId,
                                    mTenceQQAccessToken,
                                    DateUtil.toPattern(
                                            new Date(mTenceTokenExpiresAt),
                                            "yyyy-MM-dd HH:mm:ss"), nickname);
                        } else {
                            mLoginManager.do3rdPartyRegistry(
                                    mTencenQQOpenId,
                                    mTenceQQAccessToken,
                                    DateUtil.toPattern(
                                            new Date(mTenceTokenExpiresAt),
                                            "yyyy-MM-dd HH:mm:ss"),
                                    nickname,
                                    null,
                                    province + " " + city,
                                    sex,
                                    avatar);
                        }

                    } catch (Exception e) {
                        // Unlike the login listener, this catch only notifies and prints no stack
                        // trace.
                        mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED, "获得用户信息失败");
                    }

                }

                @Override
                public void onCancel() {
                    dismissDialog();
                    mLoginManager.onLoginResultNotify(ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_CANCEL, null);
                }
            };

            // Shown before the request is issued; one of the callbacks above dismisses it.
            showProgressDialog(mContext, null, null);

            // The token comes from the QQAuth session, not from mTencent.
            UserInfo mInfo = new UserInfo(mContext, mQQAuth.getQQToken());
            mInfo.getUserInfo(mListener);

        }

    }

    public static final void showProgressDialog(Context context, String title, String message) {
        // Dismissing first means the static field never loses track of a visible dialog. Empty or
        // null title and message fall back to default text.
        dismissDialog();
        mProgressDialog = ProgressDialog.show(context, TextUtils.isEmpty(title) ? "请稍候" : title,
                TextUtils.isEmpty(message) ? "正在加载..." : message);
    }

    public static final void dismissDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            // Clearing the reference makes repeated dismissDialog calls do nothing.
            mProgressDialog = null;
        }
    }

}
