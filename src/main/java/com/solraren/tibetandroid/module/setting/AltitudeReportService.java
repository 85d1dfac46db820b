/*
 * Runs as a started service that asks the AMap location proxy for GPS fixes, at most every 5 s or
 * 5 m, and stores the latest altitude and fix time in static fields. The first fix at or above
 * 3000 triggers an immediate toast and vibration and queues a check message 30 minutes later. Each
 * check reports again only if the altitude is still at or above the threshold and the last fix is
 * under 60 s old, and it always queues the next check. Destroying the service stops location
 * updates and removes pending messages.
 */
package com.solraren.tibetandroid.module.setting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.view.CustomToast;

/**
 * 车辆到达高海拔区域时，提醒信息
 */
public class AltitudeReportService extends Service implements AMapLocationListener {

	private static final double THRESHOLD_ALTITUDE_TO_REPORT = 3000;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, well inside int range.
	 */
	private static final int TIME_INTERVAL_TO_REPORT = 30 * 60 * 1000;
	private static final int HANDLER_MSG_ID_REPORT_ALTITUDE = 0;
	private static final int HANDLER_MSG_ID_CHECK_ALTITUDE = 1;

	private static double mAltitude = 0;
	private static Vibrator vibrator;
	private LocationManagerProxy mAMapLocManager;
	private static long mLastLocationTime;
	/**
	 * Per instance, so the immediate report and the check chain start once per service run;
	 * without it every qualifying fix would queue another delayed check.
	 */
	private boolean mIsFirstAltitudeReported = false;


	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_MSG_ID_REPORT_ALTITUDE:
					notifyAltitude();
					break;

				case HANDLER_MSG_ID_CHECK_ALTITUDE:
					// Integer division truncates, so a fix 59.9 s old counts as 59 and still
					// reports; one 61 s old does not, even if the stored altitude is high.
					boolean reportDirectly = (mAltitude >= THRESHOLD_ALTITUDE_TO_REPORT)
							&& ((System.currentTimeMillis() - mLastLocationTime) / 1000 < 60);
					reportAltitude(reportDirectly);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopLocation();
		mHandler.removeMessages(HANDLER_MSG_ID_REPORT_ALTITUDE);
		mHandler.removeMessages(HANDLER_MSG_ID_CHECK_ALTITUDE);
		if (vibrator != null) {
			vibrator.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		if (mAMapLocManager == null) {
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mAMapLocManager.requestLocationUpdates("gps", 5000, 5, this);
		}
	}

	/**
	 * 结束定位
	 */
	private void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destroy();
		}
		// Cleared even when already null so that a later startLocation passes its null guard and
		// registers again.
		mAMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			mAltitude = aMapLocation.getAltitude();
			mLastLocationTime = System.currentTimeMillis();

			if (mAltitude >= THRESHOLD_ALTITUDE_TO_REPORT && !mIsFirstAltitudeReported) {
				mIsFirstAltitudeReported = true;
				reportAltitude(true);
			}
		}
	}

	/**
	 * 进行海拔提醒
	 *
	 * @param reportDirectly 是否立即提醒
	 */
	private static void reportAltitude(boolean reportDirectly) {
		if (reportDirectly) {
			mHandler.sendEmptyMessage(HANDLER_MSG_ID_REPORT_ALTITUDE);
		}
		// Queued whether or not a report was sent, so checks repeat every 30 minutes until
		// onDestroy removes them.
		mHandler.sendEmptyMessageDelayed(HANDLER_MSG_ID_CHECK_ALTITUDE, TIME_INTERVAL_TO_REPORT);
	}

	/**
	 * 海拔高度提醒
	 */
	private static void notifyAltitude() {
		CustomToast.toastShow(HLApplication.getHLApplication().getApplicationContext(),
				"\u5f53\u524d\u6d77\u62d4\u9ad8\u5ea6\uff1a" + mAltitude + "\u7c73");

		//震动功能：等待800ms，震动50ms，暂停400ms，震动30ms，不重复
		vibrator = (Vibrator) HLApplication.getHLApplication().getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {800, 50, 400, 30};
		// The first value is a delay before vibrating, and -1 means the pattern plays once.
		vibrator.vibrate(pattern, -1);
	}
}
