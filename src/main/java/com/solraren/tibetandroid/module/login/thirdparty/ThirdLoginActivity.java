/*
 * Runs a third-party (QQ or Sina Weibo) sign-in or account-binding flow and returns the outcome to
 * the screen that started it. initData reads the provider id and bind flag, then builds a
 * ThirdPartyLoginManager whose listener callbacks drive the rest. In login mode, the provider's
 * openId is checked against our server. A known user is stored and RESULT_OK is returned. An
 * unknown user triggers a profile fetch and then a hand-off to UserMainActivity for registration.
 * In bind mode, the provider token is posted together with the current user's token. Every server
 * reply arrives in refreshUI, which routes it by task id.
 */
package com.solraren.tibetandroid.module.login.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.user.UserMainActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;

/**
 * <p>
 * 描述：第三方登录方防治界面，将其管理和逻辑操作方法放到此类中，
 * <p/>
 * 以便于后面一些界面能直接通过intent跳转到此处，
 * <p/>
 * 此界面职责如下：
 * <p>
 * 1，确认由哪个第三方来登录或者绑定，
 * <p/>
 * 2,用第三方请求登录/绑定，（提供登录/绑定的成功与否的回调）
 * <p/>
 * 3,登录/绑定成功后请求本服务器判断是否注册过，
 * <p/>
 * 4,登录或绑定我们的服务器（区分注册和登录/绑定）
 * <p/>
 * 5,无论登录或绑定是重启或返回至哪个界面操作（比如重启主界面）
 */
@ContentView(R.layout.activity_third_login)
public class ThirdLoginActivity extends BaseActivity {

    //1,执行我们自己服务器的登录操作
    //2,执行我们自己服务器的请求是否注册操作
    //3,执行我们自己服务器的绑定操作

    private static final int TASK_ID_LOGIN = 1;
    private static final int TASK_ID_REGISTRY = 2;
    private static final int TASK_ID_BIND = 3;
    /**
     * The task ids tag each Volley request so refreshUI knows whose reply it got. This request
     * code shares the value 1 with TASK_ID_LOGIN without clashing, because it is compared only in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTRY = 1;
    /**
     * These are the values callers pass as thirdPartyID; getProviderName turns them into the
     * provider string the server expects.
     */
    public static final int THIRD_PARTY_ID_QQ = 0;
    public static final int THIRD_PARTY_ID_SINA_WEIBO = 1;
    public static final String INTENT_NANE_LOGIN_FOR_BIND = "isbind";
    public static final String INTENT_NAME_THIRD_PARTY_ID = "3rdid";

    /**
     * Both extras are optional, so a missing id leaves the default 0 (QQ) and a missing bind flag
     * leaves false (login mode).
     */
    @InjectExtra(value = INTENT_NAME_THIRD_PARTY_ID, optional = true) private int mThirdPatyId;
    @InjectExtra(value = INTENT_NANE_LOGIN_FOR_BIND, optional = true) private boolean mIsForBind;

    /**
     * Set once in initData and reused by process3rdLoginOurServerResult to fetch the provider
     * profile, so it must stay the instance that performed the login.
     */
    private ThirdPartyLoginManager mLoginManager;
    private ThirdPartyLoginManager.ThirdPartyLoginListener m3rdLoginListener = new ThirdPartyLoginManager.ThirdPartyLoginListener() {
        @Override
        public void onCheckRegistry(String openId) {
            doCheckRegistryInOurServer(openId);
        }

        @Override
        public void onLoginResult(ThirdPartyLoginManager.ThirdPartyLoginResultEnum result, String errorMsg) {
            // Every result closes the screen, but only a failure shows the message. Without a
            // setResult call here, the caller gets RESULT_CANCELED.
            if (result == ThirdPartyLoginManager.ThirdPartyLoginResultEnum.THIRD_LOGIN_RESULT_FAILED) {
                CustomToast.toastShow(ThirdLoginActivity.this, errorMsg);
            }
            finish();
        }

        @Override
        public void onDoRegistry(String openId, String access_token, String expires_at, String nickName, String birthday, String city_name,
                                 int sex, String avatar, String background_image) {
            // background_image is dropped because registration takes no such field; the manager
            // always passes null for it anyway.
            do3rdPartyRegistry(openId, access_token, expires_at, nickName, birthday, city_name, sex, avatar);
        }

        @Override
        public void onBindAccount(String openId, String token, String tokenExpirdTime, String nickName) {
            doBindToCurrentAccount(openId, token, tokenExpirdTime, nickName);
        }
    };

    /**
     * Builds the intent with both extras so initData can pick the provider and mode; the outcome
     * comes back to the caller as RESULT_OK or RESULT_CANCELED under requestCode.
     */
    public static void startActivityForResult(Activity context,int thirdPartyID,boolean isForBind,int requestCode){
        Intent intent = new Intent(context,ThirdLoginActivity.class);
        intent.putExtra(INTENT_NAME_THIRD_PARTY_ID,thirdPartyID);
        intent.putExtra(INTENT_NANE_LOGIN_FOR_BIND,isForBind);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Chooses one of four flows from provider and mode. Any other id, e.g. 2, shows a toast
        // and closes at once.
        if (mThirdPatyId == THIRD_PARTY_ID_QQ) {
            if (mIsForBind) {
                doTencenQQBind();
            } else {
                doTencenQQLogin();
            }
        } else if (mThirdPatyId == THIRD_PARTY_ID_SINA_WEIBO) {
            if (mIsForBind) {
                doSinaWeiboBind();
            } else {
                doSinaWeiboLogin();
            }
        } else {
            CustomToast.toastShow(this, "not support!");
            finish();
        }
    }

    @Override
    public void refreshUI(int id, MSG msg) {
        // The dialog is dismissed first, so it never stays open after a reply. Every failure
        // branch then closes the screen through onParamError, showing the server's message when
        // there is one.
        dismissProgressDialog();
        switch (id) {
            case TASK_ID_LOGIN:
                if (msg.getIsSuccess()) {
                    process3rdLoginOurServerResult((HLUser) msg.getObj());
                } else {
                    onParamError(msg.getMsg());
                }
                break;
            case TASK_ID_REGISTRY:
                if (msg.getIsSuccess()) {
                    process3rdRegistryInOurServerResult((HLUser) msg.getObj());
                } else {
                    onParamError(msg.getMsg());
                }
                break;
            case TASK_ID_BIND:
                if (msg.getIsSuccess()) {
                    processBindAccountResult((HLUser) msg.getObj());
                } else {
                    onParamError(msg.getMsg());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the registration screen's result is handled. Its outcome is passed on unchanged, so
        // OK there means OK to our caller and anything else means cancelled.
        if (requestCode == REQUEST_CODE_REGISTRY) {
            if (resultCode == RESULT_OK) {
                //注册完成后，关闭此界面并返回到调用这里的界面
                setResult(RESULT_OK);
                finish();
            } else {
                //取消注册，退出到之前界面
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }


    /////////////////////////////////////////////////////////////////////////////////
    /**
     * 发起新浪微博登录请求
     */
    private void doSinaWeiboLogin() {
        mLoginManager = new ThirdPartyLoginManager(this, ThirdPartyLoginManager.ThirdPartyLoginType.THIRD_LOGIN_TYPE_SINA_WEIBO, false, m3rdLoginListener);
        mLoginManager.doLogin();
    }

    /**
     * 发起新浪微博绑定请求
     */
    private void doSinaWeiboBind() {
        mLoginManager = new ThirdPartyLoginManager(this, ThirdPartyLoginManager.ThirdPartyLoginType.THIRD_LOGIN_TYPE_SINA_WEIBO, true, m3rdLoginListener);
        mLoginManager.doLogin();

    }

    /**
     * 发起QQ登录请求
     */
    private void doTencenQQLogin() {
        mLoginManager = new ThirdPartyLoginManager(this, ThirdPartyLoginManager.ThirdPartyLoginType.THIRD_LOGIN_TYPE_TENCEN_QQ, false, m3rdLoginListener);
        mLoginManager.doLogin();
    }

    /**
     * 发起QQ绑定请求
     */
    private void doTencenQQBind() {
        mLoginManager = new ThirdPartyLoginManager(this, ThirdPartyLoginManager.ThirdPartyLoginType.THIRD_LOGIN_TYPE_TENCEN_QQ, true, m3rdLoginListener);
        mLoginManager.doLogin();
    }

    private void doWeChatLogin() {

    }

    ///////////////////////////////////////////////////
    /**
     * 发起登录请求
     *
     * @param openId 第三方的openId
     */
    private void doCheckRegistryInOurServer(String openId) {
        // A null openId ends the flow before any request is sent.
        if (openId == null) {
            onParamError();
            return;
        }
        // parms is a shared map, so it is cleared to keep keys from an earlier request, such as
        // bind's token, out of this one.
        parms.clear();
        parms.put("provider", getProviderName());
        parms.put("uid", openId);
        // Despite its task id, this request only asks whether the openId is known; the reply's
        // is_exist flag decides between login and registration.
        VolleyRequestTask<HLUser> volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_LOGIN, "tibet/v1/users/open_signin", Request.Method.POST, parms, HLUser.class);
        execuVolleyTask(volleyRequestTask);
        showProgressDialog("", true);
    }

    /**
     * 发起注册请求，在此跳到用户信息完善界面
     *
     * @param openId 第三方openId
     */
    private void do3rdPartyRegistry(String openId, String access_token, String expires_at, String nickName, String birthday, String city_name,
                                    int sex, String avatar) {
        // The registration result returns through onActivityResult with REQUEST_CODE_REGISTRY.
        UserMainActivity.startActivityForResult(this, REQUEST_CODE_REGISTRY, getProviderName(), openId, access_token, expires_at,
                nickName, birthday, city_name, sex, avatar);
    }

    /**
     * 登录到本服务器的结果处理，登录成功就记录用户信息并返回；用户不存在就执行第三平台的getUserInfo接口，获取第三方信息后进入注册流程
     *
     * @param userinfo 用户信息
     */
    private void process3rdLoginOurServerResult(HLUser userinfo) {
        if (userinfo == null) {
            onParamError();
        } else {
            // is_exist true means the server already knows this openId, so the user is signed in.
            // false starts a provider profile fetch, which comes back through onDoRegistry.
            if (userinfo.isIs_exist()) {
                //登录本服务器成功
                onLoginSuccess(userinfo);
            } else {
                //登录本服务器失败，就表示我们自己服务器没有当前用户的第三方信息

                if (mLoginManager == null) {
                    onParamError();
                } else {
                    //回调各自第三方的sdk的getuserinfo接口，以获取第三方信息，然后再去注册
                    mLoginManager.doGetUserInfo();
                }
            }
        }
    }

    /**
     * 注册第三方用户到本服务器之后的回调处理，本处就直接将该用户信息记录下来了
     *
     * @param userinfo 用户信息
     */
    private void process3rdRegistryInOurServerResult(HLUser userinfo) {
        // A successful reply still counts as failure unless is_exist confirms the account was
        // created.
        if (userinfo == null || !userinfo.isIs_exist()) {
            onParamError();
        } else {
            onLoginSuccess(userinfo);
        }
    }

    /**
     * 已登录本手机上的我们的账户来绑定第三方账号的处理，直接绑定即可（需要手机上已有当前用户登录我们的服务器后的账户信息）
     *
     * @param openId 第三方openId
     * @param token  第三方token
     */
    private void doBindToCurrentAccount(String openId, String token, String tokenExpirdTime, String nickName) {
        // Binding needs a user already signed in on this device, since that user's token
        // authenticates the request. nickName is optional and sent only when present.
        if (openId == null || token == null || tokenExpirdTime == null || HLApplication.getOnlineUserInfo() == null) {
            onParamError();
            return;
        }
        parms.clear();
        parms.put("token", HLApplication.getOnlineUserInfo().getToken());
        parms.put("provider", getProviderName());
        parms.put("uid", openId);
        parms.put("access_token", token);
        parms.put("expires_at", tokenExpirdTime);
        if (nickName != null) {
            parms.put("nick_name", nickName);
        }
        VolleyRequestTask<HLUser> volleyRequestTask = new VolleyRequestTask<HLUser>(TASK_ID_BIND, "tibet/v1/users/bind", Request.Method.POST, parms, HLUser.class);
        execuVolleyTask(volleyRequestTask);
        showProgressDialog("", true);
    }

    /**
     * 处理绑定完成后本服务器的结果
     *
     * @param user
     */
    private void processBindAccountResult(HLUser user) {
        // A reply without a user or with is_exist false is treated as a failed bind. The screen
        // closes with no result set, so the caller sees RESULT_CANCELED.
        if (user == null || !user.isIs_exist()) {
            CustomToast.toastShow(this, "绑定失败！");
            finish();
        } else {
            onBindSuccess(user);
        }
    }

    private void onParamError() {
        CustomToast.toastShow(this, "参数错误！");
        finish();
    }

    private void onParamError(String msg) {
        // The server's message is preferred; a null message falls back to the generic
        // parameter-error text.
        CustomToast.toastShow(this, (msg == null) ? "参数错误！" : msg);
        finish();
    }

    /**
     * 接收到第三方登录成功的消息后的处理（登录或注册成功后处理）
     */
    private void onLoginSuccess(HLUser user) {
        // The user is stored app-wide before RESULT_OK, so the caller can read it from
        // HLApplication as soon as the result arrives.
        HLApplication.setOnlineUserInfo(user);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 绑定成功后的处理（绑定完成后处理）
     */
    private void onBindSuccess(HLUser user) {
        HLApplication.setOnlineUserInfo(user);
        setResult(RESULT_OK);
        finish();
    }

    private String getProviderName() {
        String providerName = "qq";
        // Example: id 1 gives "sina", id 0 gives "qq"; any other id also gives "qq".
        if (mThirdPatyId == THIRD_PARTY_ID_SINA_WEIBO) {
            providerName = "sina";
        }
        return providerName;
    }
}
