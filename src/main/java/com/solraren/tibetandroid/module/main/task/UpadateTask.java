/*
 * Checks the server for a newer app version and offers the user a download when one exists.
 * doTask(Handler) reads the installed version name and, if one is found, builds a Volley GET
 * request carrying it. The request is not sent here; it is returned inside a successful MSG. Its
 * outcome arrives later through the response and error listeners, which report back to the handler
 * through performMsg. When an update is needed, showUpdateTipDialog also lets the user open the
 * download link.
 */
package com.solraren.tibetandroid.module.main.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.library.frame.util.NetWorkUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.AppVersion;
import com.solraren.tibetandroid.frame.view.CustomConfirDialog;
import com.solraren.tibetandroid.frame.volley.task.GsonRequest;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;

import java.util.HashMap;

import roboguice.util.Strings;

public class UpadateTask extends ITask
{

	private CustomConfirDialog confirDialog;
	
	public UpadateTask(int taskId)
	{
		super(taskId);
	}

	/**
	 * The handler-less variant yields no result, so the check only works through doTask(Handler).
	 */
	@Override
	public MSG doTask()
	{
		return null;
	}

	@Override
	public MSG doTask(final Handler handler)
	{
		MSG msg = null;
		String version = NetWorkUtil.getAppVersionName(context);
		if(Strings.isEmpty(version))
		{
			msg = new MSG(false, "获取版本号失败");
		}else
		{
			// Stores the query in the inherited params field, which feeds both the URL built here
			// and the GsonRequest.
			params = new HashMap<String, String>();
			params.put("detail_type", "android");
			params.put("number", version);
			String url = VolleyRequestTask.getUrl("tibet/v1/versions", Request.Method.GET, params);
			// Every branch of both listeners ends in one performMsg call, so the handler gets one
			// message per completed request.
			GsonRequest<AppVersion> gsonRequest = new GsonRequest<AppVersion>(Request.Method.GET, url, null, AppVersion.class, null, params, null, new Response.Listener<AppVersion>()
			{

				@Override
				public void onResponse(AppVersion response)
				{
					if(null != response)
					{
						// An update shows the dialog and reports success with empty text;
						// otherwise a failure MSG says the app is current.
						if(response.isNeed_update())
						{
							//需要更新
							showUpdateTipDialog(response);
							performMsg(handler, new MSG(true, ""));
						}else
						{
							performMsg(handler, new MSG(false, "已是最新版本"));
						}
					}else
					{
						performMsg(handler, new MSG(false, "无更新数据"));
					}
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					MSG msg = new MSG(false, VolleyRequestTask.getErrorMsg(error));
					if (error instanceof NetworkError)
					{
						// The flag lets the receiver tell connectivity failures apart from other
						// Volley errors.
						msg.setIsNetworkError(true);
					}
					performMsg(handler, msg);
				}
			});
			// Tagging with the task id lets Volley find or cancel this request by tag.
			gsonRequest.setTag(String.valueOf(taskId));
			// Success here only means the request was built; the real result comes later through
			// the handler.
			msg = new MSG(true, gsonRequest);
		}
		return msg;
	}
	
	/**
	 * obtainMessage binds the message to this handler, so sendToTarget delivers the bundle with
	 * task id, identification and result MSG to it.
	 */
	private void performMsg(final Handler handler, final MSG msg)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("taskId", taskId);
		bundle.putString("identification", getmIdentification());
		bundle.putSerializable("result", msg);
		Message message = handler.obtainMessage();
		message.setData(bundle);
		message.sendToTarget();
	}
	
	private void showUpdateTipDialog(final AppVersion appVersion)
	{
		// The dialog is kept in a field so the click callback can close it; the text joins the app
		// name with the new version number.
		confirDialog = CustomConfirDialog.show(context, "更新提示", context.getString(R.string.app_name) +appVersion.getNumber()+"版本全新上线,快来升级体验吧!", new CustomConfirDialog.OnConfirmDialogClick()
		{
			
			@Override
			public void onConfimClick(boolean isOk)
			{

				if(isOk)
				{
					// Only http or https links open a viewer via ACTION_VIEW; any other link does
					// nothing, but the dialog still closes.
					if(!Strings.isEmpty(appVersion.getDownload_url()) && (appVersion.getDownload_url().startsWith("https://") || appVersion.getDownload_url().startsWith("http://")))
					{
						//跳转去下载
						Uri uri = Uri.parse(appVersion.getDownload_url());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
				}
				confirDialog.disappear();
			}
		});
		confirDialog.setCancelBtnText("下次再说");
		confirDialog.setOkBtnText("马上更新");
	}

}
