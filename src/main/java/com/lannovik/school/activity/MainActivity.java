/*
 * Hosts the app's four bottom tabs as fragments that are created once and then shown or hidden,
 * and ties the chat SDK into the screen. onCreate starts the background service, builds the tab
 * bar through init and setTabSelection, registers the chat message and ack receivers plus a
 * connection listener, and fires a version check whose response may offer a download. The
 * receivers and the listener are registered in imRegister and undone in onDestroy, so the two must
 * stay paired. A disconnect reported as a login on another device logs the user out and sends them
 * back to the login screen.
 */
package com.lannovik.school.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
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
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.fragment.IndexFragment;
import com.lannovik.school.activity.fragment.MyFragment;
import com.lannovik.school.activity.quan.QuanFragment;
import com.lannovik.school.db.LightDBHelper;
import com.lannovik.school.domain.UpVerSionBean;
import com.lannovik.school.service.LannovikService;
import com.lannovik.school.util.Constant;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.im.activity.ChatAllHistoryFragment;
import com.easemob.im.utils.CommonUtils;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private android.support.v4.app.FragmentManager mFragmentManager;
	private ImageView mJzgxIv;
	private ImageView mLyIv;
	private ImageView mYeqIv;
	private ImageView mUserIv;
	private TextView mJzgxIv_text;
	private TextView mLyIv_text;
	private TextView mYeqIv_text;
	private TextView mUserIv_text;

	private RelativeLayout mJzgxLayout;
	private RelativeLayout mLyLayout;
	private RelativeLayout mYeqLayout;
	private RelativeLayout mUserLayout;
	private IndexFragment mJzgxFragment;
	private ChatAllHistoryFragment chatHistoryFragment;
	private QuanFragment mYeqFragment;
	private MyFragment mUserFragment;
	private TextView unreadLabel;
	private int currentTabIndex;
	/**
	 * Becomes true only after the conflict dialog has actually been shown in showConflictDialog.
	 */
	public boolean isConflict = false;
	private RequestQueue mQueue;
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;
	/**
	 * 两次按返回键的间隔（毫秒）
	 */
	long waitTime = 2000;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint instead of finishing.
	 */
	long touchTime = 0;
	private AlertDialog.Builder conflictBuilder;
	private boolean isConflictDialogShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Started on every creation; starting an already running service only delivers another
		// start command to it.
		startService(new Intent(this,LannovikService.class));//后台启动服务
		// The shared Volley queue must be set here before getVerSion runs, because that method
		// adds its request to it.
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		// Views must be bound before anything touches the tab bar or unreadLabel, since
		// updateUnreadLabel and the SDK callbacks dereference them.
		init();
		// 初始化环信注册
		imRegister();
		// When the saved login flag is set but the application's headkey is null, the
		// application's exitApplication is called and LoadingActivity is started; this activity
		// still goes on to register itself below.
		if(LightDBHelper.isLogin(this)){
			if(LannovikApplication.getInstance().headkey==null){
				LannovikApplication.getInstance().exitApplication();
				Intent intent = new Intent(this, LoadingActivity.class);
				startActivity(intent);
			}
		}
		// Registered under its class name; onDestroy removes the same key, so the two calls must
		// stay in step.
		LannovikApplication.getInstance().putActivity(getClass().getName(), this);
		// The check runs on each creation and its result arrives later through the Volley
		// callbacks.
		getVerSion();
	}

	/**
	 * Adds two ordered broadcast receivers at priority 3 and a connection listener, then marks the
	 * SDK app as initialised. onDestroy undoes each of these registrations, so this should run
	 * once per creation.
	 */
	public void imRegister() {
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 puts this receiver ahead of lower-priority receivers of the same ordered
		// broadcast, and since it aborts the broadcast, those never see the message.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
		// 注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		EMChat.getInstance().setAppInited();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * @Title:init
	 * @Description:初始化
	 * @param:void
	 */
	public void init() {
		// Each tab is a layout, icon and label trio; clicks on any of the four layouts go to
		// onClick, which maps them to a tab index.
		mFragmentManager = getSupportFragmentManager();

		mJzgxIv = (ImageView) findViewById(R.id.jzgxl_iv);
		mLyIv = (ImageView) findViewById(R.id.ly_iv);
		mYeqIv = (ImageView) findViewById(R.id.yeq_iv);
		mUserIv = (ImageView) findViewById(R.id.user_iv);

		mJzgxIv_text = (TextView) findViewById(R.id.jzgxl_iv_text);
		mLyIv_text = (TextView) findViewById(R.id.ly_iv_text);
		mYeqIv_text = (TextView) findViewById(R.id.yeq_iv_text);
		mUserIv_text = (TextView) findViewById(R.id.user_iv_text);

		mJzgxLayout = (RelativeLayout) findViewById(R.id.jzgxlayout);
		mLyLayout = (RelativeLayout) findViewById(R.id.lylayout);
		mYeqLayout = (RelativeLayout) findViewById(R.id.yeqlayout);
		mUserLayout = (RelativeLayout) findViewById(R.id.userlayout);

		mJzgxLayout.setOnClickListener(this);
		mLyLayout.setOnClickListener(this);
		mYeqLayout.setOnClickListener(this);
		mUserLayout.setOnClickListener(this);
		// 显示好友消息数目的控件
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		// The "selection" extra picks the starting tab, e.g. 3 opens the personal tab; any value
		// outside 0 to 3 falls to the default case and shows the first tab.
		int initIndex = 0;
		Intent intent = getIntent();
		if (intent != null) {
			// 初始化从哪一页进来的
			initIndex = intent.getIntExtra("selection", 0);
		}
		setTabSelection(initIndex);// 默认为首页 initIndex
	}

	/**
	 * Adds each of the four fragments to the same container the first time it is needed, then
	 * hides all of them and shows only the chosen one in a single transaction, so switching tabs
	 * keeps each fragment's state instead of recreating it. clearSelection resets every icon and
	 * label first, and only the chosen tab gets its highlighted image and red text.
	 */
	private void setTabSelection(int index) {

		clearSelection();
		android.support.v4.app.FragmentTransaction transaction = mFragmentManager
				.beginTransaction();

		if (null == mJzgxFragment) {
			mJzgxFragment = new IndexFragment();
			transaction.add(R.id.framelayout, mJzgxFragment);
		}
		if (null == chatHistoryFragment) {
			chatHistoryFragment = new ChatAllHistoryFragment();
			transaction.add(R.id.framelayout, chatHistoryFragment);
		}

		if (null == mYeqFragment) {
			mYeqFragment = new QuanFragment();
			transaction.add(R.id.framelayout, mYeqFragment);
		}

		if (null == mUserFragment) {
			mUserFragment = new MyFragment();
			transaction.add(R.id.framelayout, mUserFragment);
		}

		if (mJzgxFragment == null) {
			mJzgxFragment = new IndexFragment();
			transaction.add(R.id.framelayout, mJzgxFragment);
		}

		// Hiding all four before the switch shows one leaves exactly one fragment visible after
		// commit, whatever was visible before.
		hideFragments(transaction);

		switch (index) {
		case 0:// 家长信

			mJzgxIv.setImageResource(R.drawable.jiazhang_pre);
			mJzgxIv_text.setTextColor(Color.parseColor("#c71414"));
			transaction.show(mJzgxFragment);
			break;
		case 1:// 老师留言
			mLyIv.setImageResource(R.drawable.laoshiliuyan_pre);
			mLyIv_text.setTextColor(Color.parseColor("#c71414"));
			transaction.show(chatHistoryFragment);
			break;
		case 2:// 园儿圈
			mYeqIv.setImageResource(R.drawable.youerquan_pre);
			mYeqIv_text.setTextColor(Color.parseColor("#c71414"));
			transaction.show(mYeqFragment);
			break;
		case 3:// 我的
			mUserIv_text.setTextColor(Color.parseColor("#c71414"));
			mUserIv.setImageResource(R.drawable.gerenzhongxin_pre);
			transaction.show(mUserFragment);
			break;

		default:
			mJzgxIv.setImageResource(R.drawable.jiazhang_pre);
			mJzgxIv_text.setTextColor(Color.parseColor("#c71414"));
			transaction.show(mJzgxFragment);
			break;
		}
		// A plain commit throws if it runs after the activity's state has been saved.
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {// 6: 确定地点后, 7: 刷新评论
			if ((requestCode & 0xffff) == QuanFragment.REQ_SEND_MESSAGE) {// 由 Fragment 发起时高 16 位是 Fragment 的序号
				// mYeqFragment is created by setTabSelection during onCreate, so it exists by the
				// time any result is delivered here.
				mYeqFragment.newLocMessage(requestCode, resultCode, data);
			} else if (requestCode == QuanFragment.REQ_SEND_COMMENT) {
				mYeqFragment.refreshCommentView(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Puts every tab back to its normal icon and black label, so setTabSelection only has to
	 * highlight the chosen one.
	 */
	private void clearSelection() {
		mJzgxIv.setImageResource(R.drawable.jiazhang_nor);
		mLyIv.setImageResource(R.drawable.laoshiliuyan_nor);
		mYeqIv.setImageResource(R.drawable.youerquan_nor);
		mUserIv.setImageResource(R.drawable.gerenzhongxin_nor);
		mJzgxIv_text.setTextColor(Color.parseColor("#000000"));
		mLyIv_text.setTextColor(Color.parseColor("#000000"));
		mYeqIv_text.setTextColor(Color.parseColor("#000000"));
		mUserIv_text.setTextColor(Color.parseColor("#000000"));
	}

	/**
	 * The null checks let this run whatever fragments exist; setTabSelection creates all four
	 * before it calls this.
	 */
	private void hideFragments(android.support.v4.app.FragmentTransaction transaction) {
		if (mJzgxFragment != null) {
			transaction.hide(mJzgxFragment);
		}
		if (chatHistoryFragment != null) {
			transaction.hide(chatHistoryFragment);
		}
		if (mYeqFragment != null) {
			transaction.hide(mYeqFragment);
		}
		if (mUserFragment != null) {
			transaction.hide(mUserFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity with the four layouts bound in init; opening
		// the message tab also hides the unread badge, and updateUnreadLabel shows it again on the
		// next new message.
		if (v == mJzgxLayout) {
			setTabSelection(0);
		} else if (v == mLyLayout) {
			setTabSelection(1);
			unreadLabel.setVisibility(View.GONE);
		} else if (v == mYeqLayout) {
			setTabSelection(2);
		} else if (v == mUserLayout) {
			setTabSelection(3);
		}
	}

	/**
	 * Marks a sent message as acknowledged when the SDK broadcasts an ack for it; an unknown
	 * conversation or message id is simply ignored.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已回执
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {

					msg.isAcked = true;
				}
			}
			// Aborting the ordered broadcast stops lower-priority receivers from handling the same
			// ack.
			abortBroadcast();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Press back twice to exit. A press more than waitTime after the last hinted one shows a
		// toast and records its time, and a press within waitTime finishes the activity. E.g.
		// presses at 10000 and 11500 ms finish (gap 1500), while 10000 and 12500 ms show the hint
		// twice (gap 2500, which is at least 2000).
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(MainActivity.this, "再按一次返回桌面！", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();
			}
			// Back is consumed in both branches, so the default back handling never runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// The count covers all conversations in the SDK; zero makes the badge INVISIBLE, which
		// keeps its space in the layout, whereas onClick uses GONE.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */

	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * @Title:showConflictDialog
	 * @Description:被挤下线
	 * @param:
	 * @return:void
	 */
	private void showConflictDialog() {
		// The flag is set, the chat session is logged out and the saved login is cleared before
		// the finishing check, so these happen even when no dialog can be shown.
		isConflictDialogShow = true;
		LannovikApplication.getInstance().imLogout(null);//需要退出聊天服务器
		LightDBHelper.setIsLogin(this, false);
		// Showing a dialog on a finishing activity can fail on its window, so the check and the
		// catch keep that from crashing the screen.
		if (!this.isFinishing()) {
			try {
				// The builder is reused if one already exists; the OK handler clears it so a later
				// conflict builds a fresh one.
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								Intent intent = new Intent(
										MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				// Because the dialog cannot be cancelled, back cannot dismiss it; the OK button is
				// the only way out, and it finishes this screen and opens LoginActivity.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				// Reached only when create and show did not throw.
				isConflict = true;
			} catch (Exception e) {
				EMLog.e("MainActivity",
						"---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			// View changes are posted through runOnUiThread because the SDK may call the listener
			// from another thread; a successful connection hides the chat list's error row.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chatHistoryFragment.errorItem
							.setVisibility(View.GONE);
				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			System.out.println("+++++++++ error ++++++++" + error);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The listener treats -1014 as a login to the account on another device. Every
					// other code shows the error row, with its text chosen by whether any network
					// is available.
					if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else {
						chatHistoryFragment.errorItem
									.setVisibility(View.VISIBLE);
								if (NetUtils.hasNetwork(MainActivity.this))
									chatHistoryFragment.errorText
											.setText("连接不到聊天服务器");
								else
									chatHistoryFragment.errorText
											.setText("当前网络不可用，请检查网络设置");
					}
				}
			});
		}
	}

	/**
	 * 消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Updates the badge on each new message, refreshes the chat list when currentTabIndex is
		 * 0, then aborts the ordered broadcast so lower-priority receivers do not also handle it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id（每条消息都会生成唯一的一个id，目前是SDK生成）
			String msgId = intent.getStringExtra("msgid");
			// 刷新bottom bar消息未读数
			updateUnreadLabel();
			if (currentTabIndex == 0) {
				if (chatHistoryFragment != null) {
					chatHistoryFragment.refresh();
				}
			}
			abortBroadcast();
		}
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws for a receiver that is not registered; the empty catch lets
		// the rest of the teardown run anyway. The two removals below mirror imRegister and
		// onCreate.
		try {
			unregisterReceiver(msgReceiver);
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		LannovikApplication.getInstance().removeActivity(getClass().getName());
		super.onDestroy();
	}

	/**
	 * @Title:getVerSion
	 * @Description:版本检测
	 * @param:
	 * @return:void
	 */
	public void getVerSion() {
		// Asks the server for the latest Android build. On a success code it parses the "object"
		// field into UpVerSionBean and compares its version with the installed version code; a
		// newer server version, e.g. 12 against an installed 11, shows a confirm dialog. Any error
		// in parsing or on the network is swallowed, so the screen behaves as if no update exists.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				"http://www.campus-app.example/phone/rpc/ClientDeviceRecordRpc/queryLastDevice.json?deviceType=Android",
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							int code = response.getInt("code");
							if (code == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								final UpVerSionBean upVerSionBean = gson.fromJson(
										response.getString("object"), UpVerSionBean.class);
								if (upVerSionBean != null) {
									try {
										int lacver = CommonUtils
												.getVersionCode(MainActivity.this);
										// Integer.valueOf throws on a non-numeric version; the
										// inner catch then prints the error and no dialog appears.
										if (lacver < Integer.valueOf(upVerSionBean
												.getVersion())) {
											new AlertDialog.Builder(MainActivity.this)
													.setTitle("检测到新版本，是否更新?")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// One handler is created on the UI thread and
																	// shared: DownloadThread is given it to report into,
																	// and NotifyThread polls it, so both threads work on
																	// the same counters and the same notification.
																	NotifyHandler notifyHandler = new NotifyHandler(
																			MainActivity.this);
																	// 开始下载
																	FileHelper
																			.sendMsg(
																					0,
																					notifyHandler);
																	new DownloadThread(
																			MainActivity.this,
																			notifyHandler,
																			"http://files.campus-app.example/"
																					+ upVerSionBean
																							.getSourceKey())
																			.start();
																	// NotifyThread reads the handler's counters once a
																	// second and posts the codes that
																	// NotifyHandler.handleMessage switches on.
																	new NotifyThread(
																			MainActivity.this,
																			notifyHandler)
																			.start();
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																}
															}).create().show();

										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// The request runs asynchronously; Volley delivers responses on the main thread by
		// default, which is why onResponse can show a dialog directly.
		mQueue.add(jsonRequest);
	}
}
