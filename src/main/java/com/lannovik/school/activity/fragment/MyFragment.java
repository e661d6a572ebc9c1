/*
 * Shows the current user's profile tab: nickname and avatar, entry rows that open other screens, a
 * logout button, an unread-notice badge and a version indicator. init looks the views up from the
 * host activity once onActivityCreated runs. refresh repopulates nickname and avatar on resume,
 * when the fragment is unhidden, and when the head-update broadcast arrives. getVerSion asks the
 * server for the latest Android build and compares it with the installed version code, either
 * marking the version label or offering a download dialog. The receiver is registered in onAttach
 * and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.lannovik.school.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.DownloadThread;
import com.lannovik.school.activity.FileHelper;
import com.lannovik.school.activity.LoginActivity;
import com.lannovik.school.activity.NotifyHandler;
import com.lannovik.school.activity.NotifyThread;
import com.lannovik.school.activity.main.TzActivity;
import com.lannovik.school.activity.my.AboutActivity;
import com.lannovik.school.activity.my.ContactInfoActivity;
import com.lannovik.school.activity.my.SendMsgActivity;
import com.lannovik.school.activity.my.SetPasswordActivity;
import com.lannovik.school.activity.my.SettingsActivity;
import com.lannovik.school.activity.my.UpdateVersionActivity;
import com.lannovik.school.domain.UpVerSionBean;
import com.lannovik.school.util.Constant;
import com.lannovik.school.view.CircleImageView;
import com.easemob.im.utils.CommonUtils;
import com.easemob.im.utils.ImageUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener{
	/**
	 * Volley queue taken from the application singleton in onCreate, before getVerSion adds any
	 * request to it.
	 */
	private RequestQueue mQueue;
	private RelativeLayout touxianglayout;
	private RelativeLayout settingpasslayout; 
	private RelativeLayout myfankuilayout;
	private RelativeLayout mysettinglayout;
	private RelativeLayout myupdatelayout; 
	private RelativeLayout myAboutUs;
	private RelativeLayout mynotify;
	
	private Button btnLogout;
	private CircleImageView touxiang;
	private TextView touxiang_text;
	/**
	 * Host activity saved in onAttach; every view lookup, intent and receiver call goes through
	 * it, so it must be set before init runs.
	 */
	private Activity userActivity;
	private TextView me_version_text;
	private TextView unread;
    /**
     * Lets other screens trigger a reload of nickname and avatar by sending the head-update
     * action, even while this tab is not in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.lannovik.update.head".equals(intent.getAction())){
				refresh();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = LannovikApplication.getInstance().getRequestQueue();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.userfragment, container,false);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		userActivity = activity;
		// This registration is undone in onDestroy on the same activity instance.
		IntentFilter filter = new IntentFilter("com.lannovik.update.head");
		userActivity.registerReceiver(receiver, filter);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must come first because the version response writes into me_version_text, which
		// init looks up; UPDATE_AUTO only recolours that label and never opens a dialog.
		init();
		getVerSion(0);
	}
	/**
	 * Last state reported by onHiddenChanged; it starts false, so the first onResume refreshes.
	 */
	private boolean hidden;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Refreshes only when the fragment becomes shown; isVisible also requires it to be added
		// with its view attached.
		if(!hidden&&isVisible()){
			refresh();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!hidden){
			refresh();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		userActivity.unregisterReceiver(receiver);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Views are found through the activity rather than the fragment's own view, so they exist only
	 * once the fragment view is in the activity's hierarchy, which is why init runs from
	 * onActivityCreated.
	 */
	private void init(){
		touxianglayout=(RelativeLayout) userActivity.findViewById(R.id.touxianglayout);
		settingpasslayout=(RelativeLayout) userActivity.findViewById(R.id.me_update_password); 
		myfankuilayout=(RelativeLayout) userActivity.findViewById(R.id.me_fankuilayout);
		mysettinglayout=(RelativeLayout) userActivity.findViewById(R.id.me_settinglayout);
		mynotify = (RelativeLayout) userActivity.findViewById(R.id.my_notify);
		mynotify.setOnClickListener(this);
		myupdatelayout=(RelativeLayout) userActivity.findViewById(R.id.me_updatelayout);
		btnLogout = (Button) userActivity.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);
		myAboutUs = (RelativeLayout) userActivity.findViewById(R.id.me_about_us);
		myAboutUs.setOnClickListener(this);
		touxiang=(CircleImageView) userActivity.findViewById(R.id.touxiang);
		touxiang_text=(TextView) userActivity.findViewById(R.id.touxiang_text);
		me_version_text=(TextView) userActivity.findViewById(R.id.me_version_text);
		unread = (TextView) userActivity.findViewById(R.id.unread);
		touxianglayout.setOnClickListener(this);
		mysettinglayout.setOnClickListener(this);
		settingpasslayout.setOnClickListener(this);
		myfankuilayout.setOnClickListener(this);
		myupdatelayout.setOnClickListener(this);
		touxiang.setOnClickListener(this);
		refresh();
		// A count stored through setUnreadNum before the views existed is shown here; zero or less
		// leaves the badge as laid out.
		if(unreadNum>0){
			updateLabel(unreadNum);
		}
	}

	private void refresh() {
		touxiang_text.setText(LannovikApplication.getInstance().getCurrentUserNick());
		String headkey = LannovikApplication.getInstance().getHeadkey();
		// A null or empty head key falls back to the bundled default avatar; otherwise the key is
		// appended to the file host base URL and loaded into touxiang.
		if(!TextUtils.isEmpty(headkey)){
			ImageUtils.loadNetImage("http://files.example/"+headkey, touxiang);
		}else{
			touxiang.setBackgroundResource(R.drawable.default_header);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the fields set in init, so a view registered there
		// without a branch here ignores its clicks.
		if(v == touxianglayout){		
			Intent touxiangIntent=new Intent();
			// ContactInfoActivity receives extra "i" set to "2" together with the current user's
			// id.
			touxiangIntent.putExtra("i", "2");
			touxiangIntent.putExtra("userid", LannovikApplication.getInstance().getUserid());
			touxiangIntent.setClass(userActivity, ContactInfoActivity.class);
			startActivity(touxiangIntent);
					
		}else if(v == mysettinglayout){				
			Intent mysettingIntent=new Intent();
			mysettingIntent.setClass(userActivity, SettingsActivity.class);	
			startActivity(mysettingIntent);
		}else if(v == touxiang){
			// 点击头像不做处理
		}else if(v == settingpasslayout){					
			Intent setpass=new Intent();
			setpass.setClass(userActivity, SetPasswordActivity.class);
			startActivity(setpass);		
		}else if(v == myfankuilayout){				
			Intent fankui_inten=new Intent();
			fankui_inten.setClass(userActivity, SendMsgActivity.class);
			startActivity(fankui_inten);			
		}else if(v == myupdatelayout){				
			// With no network connection the tap does nothing and shows no message.
			if(CommonUtils.isNetWorkConnected(userActivity)){
				startActivity(new Intent(userActivity, UpdateVersionActivity.class));
			}
		}else if(v == myAboutUs){				
			Intent intent=new Intent();
			intent.setClass(userActivity, AboutActivity.class);
			startActivity(intent);	
		}else if(v == mynotify){
			// The badge is hidden as soon as the notice list opens; unreadNum itself is not reset.
			unread.setVisibility(View.GONE);
			Intent notifyIntent = new Intent();
			notifyIntent.setClass(userActivity, TzActivity.class);
			startActivity(notifyIntent);
		}else if(v == btnLogout){
			// Logs out with a null argument, then opens LoginActivity; the host activity is not
			// finished here.
			LannovikApplication.getInstance().logout(null);
			startActivity(new Intent(userActivity, LoginActivity.class));
		}
	
	}
	private int unreadNum;
	/**
	 * Makes the unread badge visible; the badge text is left as laid out.
	 */
	public void updateLabel(int unreadNum){
		unread.setVisibility(View.VISIBLE);
	}
	/**
	 * Values for getVerSion's type: UPDATE_AUTO marks the version label silently, and any other
	 * value such as UPDATE_CLICK shows a confirmation dialog.
	 */
	public static final int UPDATE_AUTO = 0;
	public static final int UPDATE_CLICK = 1;
	public void getVerSion(final int type) {
		String url = "http://api.example/phone/rpc/ClientDeviceRecordRpc/queryLastDevice.json?deviceType=Android";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						final UpVerSionBean upVerSionBean;
						try {
							// A non-success code, a missing field, malformed JSON or a null object
							// each end the handler without any visible change.
							int code = response.getInt("code");
							if (Constant.CODE.SUCCESS!=code) {
								return;
							}
							Gson gson = new Gson();
							upVerSionBean = gson.fromJson(
									response.getString("object"),
									UpVerSionBean.class);
							if(upVerSionBean == null){
								return;
							}
						} catch (Exception e) {
							// 解析失败时静默忽略
							return;
						}
						try {
							// Compares the installed versionCode with the server version parsed as
							// an integer: installed 12 against "13" counts as newer, while "12"
							// does not; a non-numeric version throws and is printed by the catch
							// below.
							int lacver = CommonUtils.getVersionCode(userActivity);
							if(lacver < Integer.valueOf(upVerSionBean.getVersion())){
								if(type == UPDATE_AUTO){//自动更新
									me_version_text.setTextColor(Color.RED);
									me_version_text.setText("有新版本");
								}else{
									new AlertDialog.Builder(userActivity)
										.setTitle("检测到新版本，是否更新?")
										
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// One NotifyHandler is shared by the initial sendMsg
												// call and both threads, so all download progress
												// reaches the same handler; the download URL is the
												// file host base plus the bean's source key.
												NotifyHandler lNotifyHandler = new NotifyHandler(userActivity);
												FileHelper.sendMsg(0, lNotifyHandler);
												new DownloadThread(userActivity, lNotifyHandler, "http://files.example/"+upVerSionBean.getSourceKey()).start();
												new NotifyThread(userActivity, lNotifyHandler).start();
												
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.create().show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					// Network errors are ignored, so the version label keeps its laid-out text.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		mQueue.add(jsonRequest);

	}
	public int getUnreadNum() {
		return unreadNum;
	}
	/**
	 * Only stores the count; the badge is shown by init or by calling updateLabel.
	 */
	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}
}
