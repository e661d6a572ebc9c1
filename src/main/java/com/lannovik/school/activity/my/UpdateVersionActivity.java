/*
 * Shows whether a newer app version exists and lets the user read its update notes or start
 * downloading it. init binds the views and, if NetworkStatus reports a connection, getVerSion
 * queues a JSON request on the application's shared Volley queue. The response fills upVerSionBean
 * and switches between the "already latest" and "update available" labels. onClick reads
 * upVerSionBean, so the info and upgrade rows do nothing until a successful response has arrived.
 */
package com.lannovik.school.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.R;
import com.lannovik.school.activity.DownloadThread;
import com.lannovik.school.activity.FileHelper;
import com.lannovik.school.activity.NotifyHandler;
import com.lannovik.school.activity.NotifyThread;
import com.lannovik.school.domain.UpVerSionBean;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;
import com.google.gson.Gson;

import org.json.JSONObject;
import com.lannovik.school.LannovikApplication;

public class UpdateVersionActivity extends Activity implements
		View.OnClickListener {

	private RequestQueue mQueue;
	private RelativeLayout upvesionmsg, upversionbut;
	/**
	 * Stays null until getVerSion's response parses; onClick checks it before every use.
	 */
	private UpVerSionBean upVerSionBean;
	private ImageView backbut;
	private TextView notupdate,  isupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_update_info, menu);
		return true;
	}

	private void init() {
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		// 查看版本
		upvesionmsg = (RelativeLayout) findViewById(R.id.upvesionmsg);
		// 升级
		upversionbut = (RelativeLayout) findViewById(R.id.upversionbut);
		notupdate=(TextView) findViewById(R.id.notupdate);
		isupdate=(TextView) findViewById(R.id.isupdate);

		backbut = (ImageView) findViewById(R.id.backbut);
		backbut.setOnClickListener(this);
		upvesionmsg.setOnClickListener(this);
		upversionbut.setOnClickListener(this);

		// A status above zero counts as connected. Otherwise only a toast appears, no version
		// check runs, and upVerSionBean stays null.
		if (NetworkStatus.getNetWorkStatus(this) > 0) {
			getVerSion();
		} else {
			Toast.makeText(this, "请检测当前网络！", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields bound in init.
		if (v == upvesionmsg) {
			if (this.upVerSionBean != null) {
				Intent intent = new Intent();
				// The notes go under the "updates" key, which UpdateVersionInfoActivity reads
				// back.
				intent.putExtra("updates", this.upVerSionBean.getUpdates());
				intent.setClass(this, UpdateVersionInfoActivity.class);
				startActivity(intent);
			}

		} else if (v == backbut) {
			this.finish();

		} else if (v == upversionbut) {
			if (this.upVerSionBean != null) {
				// One handler is shared by the download thread and the notify thread so both
				// report to it. Message 0 is sent to it before either thread starts.
				NotifyHandler lNotifyHandler = new NotifyHandler(this);
				FileHelper.sendMsg(0, lNotifyHandler);
				// The download address is the files host followed by the bean's source key.
				DownloadThread lDownloadThread = new DownloadThread(this,
						lNotifyHandler, "http://files.school-app.example/"
								+ this.upVerSionBean.getSourceKey());
				lDownloadThread.start();
				new NotifyThread(this, lNotifyHandler).start();
			}
		}
	}

	// 返回版本数据
	public void getVerSion() {
		JsonObjectRequest lJsonObjectRequest = new JsonObjectRequest(
				"http://www.school-app.example/phone/rpc/ClientDeviceRecordRpc/queryLastDevice.json?deviceType=Android",
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							// Only a code equal to Constant.CODE.SUCCESS is handled. Any other
							// code changes nothing on screen.
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								// The "object" field is read as a JSON string and mapped onto
								// UpVerSionBean by Gson.
								upVerSionBean = gson.fromJson(response
										.getString("object"),
										UpVerSionBean.class);
								if (upVerSionBean != null) {
									try {
										String version = getPackageManager()
												.getPackageInfo(
														getPackageName(), 0).versionName;
										// This is plain string equality between the installed
										// versionName and the server's version, so any difference
										// shows the update label and enables the button. A null
										// versionName throws here, and the outer catch shows the
										// failure toast.
										if (version.equals(upVerSionBean
												.getVersion())) {
											//已是最新版本，不需要升级
											notupdate.setVisibility(View.VISIBLE);
											isupdate.setVisibility(View.GONE);
											upversionbut.setEnabled(false);
										}else{
											//设置提示可以进行升级
											notupdate.setVisibility(View.GONE);
											isupdate.setVisibility(View.VISIBLE);
											upversionbut.setEnabled(true);
										}
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
								}

							}

						} catch (Exception e) {
							// JSON errors, such as a missing "code" or "object" field, end up
							// here.
							Toast.makeText(UpdateVersionActivity.this, "请求失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network and HTTP errors from Volley show the same failure toast as parse
						// errors.
						Toast.makeText(UpdateVersionActivity.this, "请求失败！",
								Toast.LENGTH_SHORT).show();

					}
				});
		// The request runs asynchronously. Volley delivers both callbacks on the main thread,
		// which is why they can change views directly.
		mQueue.add(lJsonObjectRequest);
	}

}
