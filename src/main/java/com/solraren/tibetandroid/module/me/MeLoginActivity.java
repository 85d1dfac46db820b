/*
 * Login landing page offering QQ and Weibo sign-in, each delegated to ThirdLoginActivity started
 * for a result. When that returns RESULT_OK, the page either opens MeMainActivity or hands
 * RESULT_OK back to its own caller, depending on how it was launched, then clears the travel
 * routes cache and finishes. The background bitmap is decoded in initUI and recycled in onDestroy,
 * and the back key plays a fade-out animation instead of the default back handling.
 */
package com.solraren.tibetandroid.module.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.AlphaBackView;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.drive.DriveVirtualFragment;
import com.solraren.tibetandroid.module.login.thirdparty.ThirdLoginActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Description：个人中心未登录时，显示的“登录”页面
 *
 */
@ContentView(R.layout.activity_me_login)
public class MeLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True only when launched through startActivity; both result-returning starters pass false,
     * and without the extra the field stays false.
     */
    @InjectExtra(value = "isMeClickStart", optional = true)
    private boolean isMeClickStart;
    @InjectView(R.id.me_login_imageview_bg)
    private ImageView mImageViewBg;
    @InjectView(R.id.me_login_rlt_qq)
    private LinearLayout mRltLoginQQ;
    @InjectView(R.id.me_login_rlt_weibo)
    private LinearLayout mRltLoginWeibo;
    @InjectView(R.id.alphaBackView)
    private AlphaBackView alphaBackView;

    // --------启动页面方法------
    private static final int REQUEST_CODE_LOGIN = 1;

    /**
     * 启动登录页面 ，适合从个人中心页面启动
     *
     * @param context
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MeLoginActivity.class).putExtra("isMeClickStart", true);
        context.startActivity(intent);
    }

    /**
     * 从其他页面启动登录页面，登录成功后回传结果
     *
     * @param activity
     * @param requestCode
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MeLoginActivity.class).putExtra("isMeClickStart", false);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResultFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MeLoginActivity.class).putExtra("isMeClickStart", false);
        fragment.startActivityForResult(intent, requestCode);
    }

    // --------页面UI方法------

    @Override
    public void initUI(Bundle savedInstanceState) {
        // Decoded straight from the drawable so the bitmap held by this ImageView can be recycled
        // in onDestroy; a null decode leaves the view without the background.
        Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.login_background);
        if (bitmapBg != null) {
            mImageViewBg.setImageBitmap(bitmapBg);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        if (mRltLoginQQ != null) {
            mRltLoginQQ.setOnClickListener(this);
        }
        if (mRltLoginWeibo != null) {
            mRltLoginWeibo.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_login_rlt_qq:// 腾讯QQ登录
                doTencenQQLogin();
                break;
            case R.id.me_login_rlt_weibo:// 新浪微博登录
                doSinaWeiboLogin();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 清空背景图
        ImageUtil.recycleImageViewBitmap(mImageViewBg);
        super.onDestroy();
    }

    // --------其他方法------

    /**
     * 新浪微博三方登陆
     */
    private void doSinaWeiboLogin() {
        // Both login buttons use REQUEST_CODE_LOGIN, so onActivityResult handles a QQ and a Weibo
        // login the same way.
        ThirdLoginActivity.startActivityForResult(this, ThirdLoginActivity.THIRD_PARTY_ID_SINA_WEIBO, false, REQUEST_CODE_LOGIN);
    }

    /**
     * 腾讯QQ三方登陆
     */
    private void doTencenQQLogin() {
        ThirdLoginActivity.startActivityForResult(this, ThirdLoginActivity.THIRD_PARTY_ID_QQ, false, REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful third-party login is handled; a cancelled or failed one leaves this
        // page open.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // 如果是从个人中心开启登录页，定义当前成功后启动个人中心
            if (isMeClickStart) {
                // 个人中心开启
                MeMainActivity.startActivity(this);
            } else {
                // 其他页面开启，设置回传结果刷新页面
                setResult(RESULT_OK);
            }
            // 清除游记缓存列表
            DriveVirtualFragment.removeTravelRoutesCache();
            //关闭登录页
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the BACK key-down is consumed, so the default handling never sees it and the alpha
        // view's out animation runs instead; other keys and actions go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //返回点击时， 登录界面背景做背景渐变动画效果
            alphaBackView.showOutAnim();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
