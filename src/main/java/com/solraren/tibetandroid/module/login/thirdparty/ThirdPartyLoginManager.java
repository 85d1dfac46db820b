/*
 * Starts the SDK login for the chosen provider and relays every step of that flow to a single
 * listener, which in practice is ThirdLoginActivity. The provider helper calls back through the
 * public notify methods. Each method forwards to the listener, or does nothing if the listener is
 * null. doLogin must run before doGetUserInfo, because doLogin creates the helper that the later
 * call uses.
 */
package com.solraren.tibetandroid.module.login.thirdparty;

import android.app.Activity;

/**
 * 描述：第三方登录管理类，主要负责确定用哪个第三方来登录，接收第三方登录返回的openId等等，通知ThirdLoginActivity界面进行登录/绑定业务操作
 */
public class ThirdPartyLoginManager {

    private Activity mContext;
    private ThirdPartyLoginType mLoginType;
    /**
     * Passed to the helper so it knows whether to finish through binding or through the registry
     * check.
     */
    private boolean mIsBind = false;
    private ThirdPartyLoginListener mListener;

    /**
     * Only the helper matching mLoginType is ever created, and only by doLogin; the other stays
     * null.
     */
    private SinaWeiboLogin mSinaWeiboLogin;
    private TencenQQLogin mTencenQQLogin;

    public ThirdPartyLoginManager(Activity context, ThirdPartyLoginType loginType, boolean isbind, ThirdPartyLoginListener listener) {
        this.mContext = context;
        this.mLoginType = loginType;
        this.mIsBind = isbind;
        this.mListener = listener;
    }

    public enum ThirdPartyLoginType {
        THIRD_LOGIN_TYPE_SINA_WEIBO,
        THIRD_LOGIN_TYPE_TENCEN_QQ,
    }

    public void doLogin() {
        // A null login type matches neither branch, so nothing starts and no callback ever fires.
        if (mLoginType == ThirdPartyLoginType.THIRD_LOGIN_TYPE_SINA_WEIBO) {
            mSinaWeiboLogin = new SinaWeiboLogin(mContext, this, mIsBind);
            mSinaWeiboLogin.doLogin();
        } else if (mLoginType == ThirdPartyLoginType.THIRD_LOGIN_TYPE_TENCEN_QQ) {
            mTencenQQLogin = new TencenQQLogin(mContext, this, mIsBind);
            mTencenQQLogin.doLogin();
        }
    }

    public interface ThirdPartyLoginListener {
        /**
         * 不管是绑定还是登录到第三发后，都回调的方法，根据不同的结果参数进行处理
         *
         * @param result   结果
         * @param errorMsg 不同状态下的提示消息
         */
        void onLoginResult(ThirdPartyLoginResultEnum result, String errorMsg);

        /**
         * 登录第三发成功后，需要进行检测是否在本服务器注册的回调
         *
         * @param openId 用户唯一标示
         */
        void onCheckRegistry(String openId);

        /**
         * 本服务器上没有该第三方用户时，携带第三方平台的用户信息进行注册的回调
         */
        void onDoRegistry(String openId, String access_token, String expires_at, String nickName, String birthday,
                          String city_name, int sex, String avatar, String background_image);

        /**
         * 我们自己的服务器的绑定第三方操作
         *
         * @param openId            第三方openId
         * @param token             第三方token
         * @param tokenExpirdTime   token过期时间
         */
        void onBindAccount(String openId, String token, String tokenExpirdTime, String nickName);
    }

    /**
     * 不同登录方式结果回调参数
     */
    public enum ThirdPartyLoginResultEnum {
        THIRD_LOGIN_RESULT_SUCCESS,//登录/绑定成功
        THIRD_LOGIN_RESULT_CANCEL,//取消登录/绑定
        THIRD_LOGIN_RESULT_FAILED,//登录/绑定失败
    }

    /**
     * 将第三方登录/绑定的结果通知给监听者
     */
    public void onLoginResultNotify(ThirdPartyLoginResultEnum result, String errorMsg) {
        // With a null listener, results are dropped silently; every relay method below follows the
        // same rule.
        if (mListener != null) {
            mListener.onLoginResult(result, errorMsg);
        }
    }

    /**
     * 已登录本手机上的我们的账户来绑定第三方账号的处理，交给监听者绑定
     *
     * @param openId
     * @param token
     */
    public void doBindThirdPartyToCurrentUser(String openId, String token, String tokenExpirdTime, String nickName) {
        if (mListener != null) {
            mListener.onBindAccount(openId, token, tokenExpirdTime, nickName);
        }
    }

    /**
     * 第三方登录成功后，通知进行本服务器的登录操作
     */
    public void doCheckRegistryInOurServer(String openId) {
        if (mListener != null) {
            mListener.onCheckRegistry(openId);
        }
    }

    /**
     * 当本服务器上该用户未注册时，通知进行注册
     * 汇总第三方平台的所有注册接口至此方法
     */
    public void do3rdPartyRegistry(String openId, String access_token, String expires_at, String nickName,
                                   String birthday, String city_name, int sex, String avatar) {
        if (mListener != null) {
            // background_image is always passed as null, since no helper supplies it through this
            // method.
            mListener.onDoRegistry(openId, access_token, expires_at, nickName, birthday, city_name, sex, avatar, null);
        }
    }

    /**
     * 此种情况是本服务器上没有该第三方用户，需要获取第三方平台的用户信息
     */
    public void doGetUserInfo() {
        // Uses the helper that doLogin created for the same type. Calling this before doLogin
        // leaves that field null.
        if (mLoginType == ThirdPartyLoginType.THIRD_LOGIN_TYPE_SINA_WEIBO) {
            mSinaWeiboLogin.doGetUserInfo();
        } else if (mLoginType == ThirdPartyLoginType.THIRD_LOGIN_TYPE_TENCEN_QQ) {
            mTencenQQLogin.doGetUserInfo();
        }
    }

}
