/*
 * Home screen showing a grid of menu icons sized so that two rows fill the space below the logo.
 * initUI makes sure a device id exists, builds the grid, queues an update request and starts
 * AltitudeReportService when the altitude setting is on. A tapped grid position opens the activity
 * whose class name sits at the same index of main_menu_class. onDestroy frees the image loader and
 * the Volley manager and stops the service.
 */
package com.solraren.tibetandroid.module.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.util.DensityUtil;
import com.solraren.library.frame.util.MathUtil;
import com.solraren.library.frame.util.NetWorkUtil;
import com.solraren.library.frame.view.ViewUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.main.adapter.MainGridViewAdapter;
import com.solraren.tibetandroid.module.main.task.UpadateTask;
import com.solraren.tibetandroid.module.setting.AltitudeReportService;

import java.lang.reflect.Field;
import java.util.UUID;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.logoImgView)
    private View logoImgView;
    @InjectView(R.id.mainGridView)
    private GridView mainGridView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image memory cache and stops the loader once the home screen goes away.
        ImageLoader.getInstance(this).clearMemoryCache();
        ImageLoader.getInstance(this).stop();
        // The null check keeps teardown from failing when no Volley manager instance exists.
        if (VolleyManger.getInstance() != null) {
            VolleyManger.getInstance().destroy();
        }

        // Stopped whether or not the service was started; stopService on a service that is not
        // running has no effect.
        stopService(new Intent(this, AltitudeReportService.class));
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);

        // Runs first so that HLConstants.deviceId is set before the update task is queued.
        initDeviceId();

        initGridView();
        requestUpdate();

        if (PreferenceUtil.getAltitudeNotifySetting(this)) {
            startService(new Intent(this, AltitudeReportService.class));
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        this.mainGridView.setOnItemClickListener(this);
    }

    @Override
    public void refreshUI(int id, MSG msg) {
    }

    /*
     * 请求更新
     */
    private void requestUpdate() {
        // The task is built with 0; refreshUI here is empty, so this activity does nothing with
        // any reply itself.
        this.execuVolleyTask(new UpadateTask(0));
    }

    /**
     * 初始GridView控件
     */
    private void initGridView() {
        // 初始高度
        ViewUtil.measureView(logoImgView);

        // The status bar height is a fixed pixel value, not a measured one.
        int statsBarHeight = 38;
        int logoImgViewTopHeight = ((RelativeLayout.LayoutParams) this.logoImgView.getLayoutParams()).topMargin;
        int logoImgViewBottomHeight = ((RelativeLayout.LayoutParams) this.logoImgView.getLayoutParams()).bottomMargin;
        // Example: SCREEN_HEIGHT 1280, a measured logo of 200 and margins of 40 and 20 give 1280 -
        // 38 - 200 - 40 - 20 = 1022.
        int gridViewHeight = HLConstants.SCREEN_HEIGHT - statsBarHeight - this.logoImgView.getMeasuredHeight()
                - logoImgViewTopHeight - logoImgViewBottomHeight;

        // 每个GridView的item的高度   =   (总高度 - GridView内上面间隔空间 - GridView内下面间隔空间 - GridView垂直边距) / 2
        int itemHeight = (gridViewHeight - getVerticalSpacing() - this.mainGridView.getPaddingTop() - this.mainGridView
                .getPaddingBottom()) / 2;
        // Continuing the example with spacing 26 and padding 10 top and bottom: (1022 - 26 - 20) /
        // 2 = 488. Integer division drops any odd pixel.
        MainGridViewAdapter adapter = new MainGridViewAdapter(this, itemHeight);
        this.mainGridView.setAdapter(adapter);
    }

    /**
     * 获取垂直边距
     */
    private int getVerticalSpacing() {
        // getVerticalSpacing() only exists from API 16 on; older devices read the private field by
        // reflection.
        if (NetWorkUtil.getSDKVersionNumber() >= Build.VERSION_CODES.JELLY_BEAN) {
            return this.mainGridView.getVerticalSpacing();
        } else {
            try {
                Class<?> claz = this.mainGridView.getClass();
                Field field = claz.getDeclaredField("mVerticalSpacing");
                field.setAccessible(true);
                Object obj = field.get(this.mainGridView);
                // Only a numeric, non-zero value is accepted; anything else, or any reflection
                // exception, falls through to the 13 dp default.
                if (obj != null && MathUtil.isNumber(obj.toString()) && !"0".equals(obj.toString())) {
                    return Integer.parseInt(obj.toString());
                }
            } catch (Exception e) {

            }
            // 反射取不到时使用默认值
            return DensityUtil.dp2px(this, 13);
        }
    }

    /**
     * 初始设备标志
     */
    private void initDeviceId() {
        // An id saved earlier is reused, so it stays the same across launches.
        String deviceId = this.preferences.getString("device_id", "");
        if (Strings.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // When the telephony id is empty, a random UUID is generated instead. Once stored, it
            // is never generated again.
            deviceId = tm.getDeviceId();
            if (Strings.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            // commit writes synchronously, so the id is persisted before the method returns.
            this.preferences.edit().putString("device_id", deviceId).commit();
        }
        HLConstants.deviceId = deviceId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries of this array must be in the same order as main_menu_icons, because the grid
        // position picks the class name.
        TypedArray cls = this.getResources().obtainTypedArray(R.array.main_menu_class);
        if (position > cls.length()) {
            cls.recycle();
            return;
        }

        Intent intent = new Intent();
        // The string must be a fully qualified activity class name inside this app's package.
        intent.setClassName(this, cls.getString(position));
        startActivity(intent);
        cls.recycle();
    }
}
