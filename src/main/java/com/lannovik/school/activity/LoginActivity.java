/*
 * Runs the sign-in screen, which logs in to the school server, then to the chat service, and opens
 * MainActivity. A button click validates the fields and posts them in jsonObjeRequest. On success
 * the returned profile is copied into the LannovikApplication singleton, and login() and send()
 * are queued in that order. login() signs in to the chat service and, on success, fetches two
 * contact lists through getContactList. send() registers the push client id, marks the user as
 * logged in and opens MainActivity. A single ProgressDialog is shared by these callbacks, and the
 * failure paths of the server requests dismiss it.
 */
package com.lannovik.school.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.db.LightDBHelper;
import com.lannovik.school.domain.SchoolUser;
import com.lannovik.school.domain.User;
import com.lannovik.school.util.Constant;
import com.lannovik.school.volley.JsonObjectPostRequest;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.im.db.UserDao;
import com.easemob.im.utils.CommonUtils;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LannovikHttpActivity {
	/**
	 * One shared application queue carries the login, device-registration and both contact-list
	 * requests.
	 */
	private RequestQueue mQueue; // 网络请求队列

	private EditText usernameEditText;
	private EditText passwordEditText;
	/**
	 * init sets this to true, so saved credentials are always restored on start and always saved
	 * on click.
	 */
	private boolean remerberPw;
	private Button login_bt;
	private ProgressDialog progressDialog;
	
	/**
	 * Filled by the login response; send() reads its school id, user id and role, so send() must
	 * run only after that response has been parsed.
	 */
	private SchoolUser schoolUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		// Auto-login needs both the stored flag and a non-empty user id. The flag is set only when
		// send() succeeds.
		if (LightDBHelper.isLogin(LoginActivity.this)&& !TextUtils.isEmpty(
				LannovikApplication.getInstance().getUserid())) {
			LannovikApplication.getInstance().setHeadkey(LannovikApplication.getInstance().getHeadkey());
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
		// The dialog is built even when finish() was just called, so the dismiss in onDestroy
		// always has a non-null dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		intent.getAction();
	}

	/**
	 * Set to true before the chat login starts; both chat callbacks return at once while it is
	 * false.
	 */
	private boolean progressShow;

	/**
	 * 登陆
	 * 
	 * @param username
	 * @param nickName
	 */
	public void login(String username, String nickName) {
		final String currentUsername = username;
		// The chat password is the same string as the account name (the im_code passed in), so the
		// non-empty test below in effect checks only the username.
		final String currentPassword = currentUsername;
		final String currentNickName = nickName;
		if (!TextUtils.isEmpty(currentUsername)
				&& !TextUtils.isEmpty(currentPassword)) {
			progressShow = true;

			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(currentUsername,
					currentPassword, new EMCallBack() {

						@Override
						public void onSuccess() {
							if (!progressShow) {
								return;
							}
							// 登陆成功，保存用户名密码
							LannovikApplication.getInstance().setUserName(
									currentUsername);
							LannovikApplication.getInstance().setPassword(
									currentPassword);
							// runOnUiThread posts the dialog update to the main thread, where
							// views must be changed.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.setMessage("正在获取好友和群聊列表...");
								}
							});
							
							// Both requests are queued at once and their responses may arrive in
							// either order. Each one reads the role and user id stored on the
							// singleton by jsonObjeRequest before login() was called.
							getContactList(1);
							getContactList(2);
							//更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											currentNickName);
							// A failed nick update is only logged; the login result is not
							// affected.
							if (!updatenick) {
								EMLog.e("LoginActivity",
										"update current user nick fail");
							}

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {
							if (!progressShow) {
								return;
							}
							// The chat service's error message is appended to the toast text.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											"登录失败：" + message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog so it does not outlive the activity window.
		progressDialog.dismiss();
	}

	/**
	 * Views must be found before isRemerberInit writes saved values into them.
	 */
	private void init() {
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		usernameEditText = (EditText) findViewById(R.id.login_et_username);
		passwordEditText = (EditText) findViewById(R.id.login_et_password);
		login_bt = (Button) findViewById(R.id.login_bt);

		remerberPw = true;

		login_bt.setOnClickListener(new login_btOnClickListener());

		isRemerberInit();

	}

	private void isRemerberInit() {
		if (remerberPw) {
			String mail = LightDBHelper.getUserMail(getApplicationContext());
			String password = LightDBHelper
					.getUsePassword(getApplicationContext());
			// A null value means nothing was saved. setSelection moves the cursor to the end, e.g.
			// a saved "abc" puts it at index 3.
			if (mail != null) {
				usernameEditText.setText(mail);
				usernameEditText.setSelection(mail.length());
			}

			if (password != null) {
				passwordEditText.setText(password);
				passwordEditText.setSelection(password.length());
			}
		}
	}

	/** 判断登陆用户名提交是否合法 */
	private boolean checkLogin(String name, String password) {
		// Returns true only when both strings are non-empty. The only caller passes EditText text
		// converted with toString().
		if (!name.equals("") && !password.equals("") && name != null
				&& password != null)
			return true;
		return false;
	}

	/**
	 * 登录
	 * */
	public void jsonObjeRequest() {

		String url = "http://www.school.example/phone/rpc/LoginRpc/phoneLogin.json";
		// 用户名和密码放在POST表单里，不出现在地址中
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", usernameEditText.getText().toString());
		params.put("password", passwordEditText.getText().toString());

		JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						try {

							// A response is read as a "code" number plus an "object" field holding
							// the profile as a JSON string, which Gson maps to SchoolUser.
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								
								
								  System.out.println("login-->"+ response.getString("object"));
								schoolUser = gson.fromJson(
										response.getString("object"),
										SchoolUser.class);

								// Every profile field is stored on the singleton first, because
								// getContactList and later screens read role, user id and class
								// from there.
								if (schoolUser != null) {
									LannovikApplication.getInstance()
											.setSchoolname(
													schoolUser.getSchoolName());
									LannovikApplication.getInstance().setUserid(
											schoolUser.getUserid());
									LannovikApplication.getInstance().setRole(
											schoolUser.getRole());
									LannovikApplication.getInstance().setClassid(
											schoolUser.getClassid());
									LannovikApplication.getInstance().setClassname(
											schoolUser.getClassName());
									LannovikApplication.getInstance()
											.setCurrentUserNick(
													schoolUser.getName());
									LannovikApplication.getInstance().setSchoolid(
											schoolUser.getSchoolid());
									// The im_code serves as the chat account name; the chat
									// onSuccess stores it again along with the password.
									LannovikApplication.getInstance()
											.setUserName(
													schoolUser.getIm_code());
									LannovikApplication.getInstance()
											.setHeadkey(schoolUser.getImage());
									// send() is queued right after the chat login starts and does
									// not wait for it. MainActivity can therefore open before the
									// contact lists arrive.
									login(schoolUser.getIm_code(),
											schoolUser.getName());
									send();
								}

							} else if (response.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"请输入正确的用户名或密码！",
										Toast.LENGTH_SHORT).show();
							} else {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"数据异常，请联系管理员！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"数据异常，请联系管理员！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as a timeout or no connection, ends here with
						// the dialog closed.
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"登录超时，请检测网络是否可用！", Toast.LENGTH_SHORT)
								.show();
					}

				}, params);

		mQueue.add(jsonRequest);
	}

	/*
	 * 登录成功后发送请求 更新个推相关参数
	 */
	public void send() {
		// The device is registered by a GET request with everything in the query string. The role
		// goes in as "type", and the push SDK's client id for this device goes in as "appid".
		String url = "http://www.school.example/phone/rpc/deviceRpc/deviceAdd.json?schoolId="
				+ schoolUser.getSchoolid()
				+ "&userid="
				+ schoolUser.getUserid()
				+ "&deviceType=Android"
				+ "&type=" + schoolUser.getRole()
				+ "&appid="
				+ PushManager.getInstance().getClientid(this); // 个推设备ID

		System.out.println(url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							// Only a success code persists the logged-in flag that lets onCreate
							// skip this screen next time. finish() removes the login screen from
							// the back stack.
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								LightDBHelper.setIsLogin(
										LoginActivity.this, true);
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								finish();
							} else {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), "请求失败！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "请求失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "请求失败！",
								Toast.LENGTH_SHORT).show();
					}

				});

		mQueue.add(jsonRequest);
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		// The nick is preferred; the name is used when the nick is empty.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getName();
		}
		
		
		// The first character is converted to pinyin, and the first letter of the first result is
		// upper-cased. For example, a name starting with "王" gives "WANG" and then "W", while "li"
		// gives "L".
		user.setHeader(HanziToPinyin.getInstance()
                .get(headerName.substring(0, 1)).get(0).target.substring(0,
                1).toUpperCase());
        char header = user.getHeader().toLowerCase().charAt(0);
        // Any header outside a–z after lower-casing, such as "3", becomes "#" so it sorts under
        // one bucket.
        if (header < 'a' || header > 'z') {
            user.setHeader("#");
        }
	}

	/**
	 * 请求联系人列表
	 */
	public void getContactList(final int listType) {
		// Stays empty when the role is neither "T" nor "P", or when listType is neither 1 nor 2.
		String urlAdd = "";

		// Role "T" queries teacher.json and role "P" queries student.json. listType 1 sends type=P
		// and listType 2 sends type=T on either endpoint.
		if (LannovikApplication.getInstance().getRole().equals("T")) {
			if (listType == 1) {
				urlAdd = "http://www.school.example/phone/t/rpc/TeacherInfo/teacher.json"
						+ "?userid="
						+ LannovikApplication.getInstance().getUserid()
						+ "&type=P";
			} else if (listType == 2) {
				urlAdd = "http://www.school.example/phone/t/rpc/TeacherInfo/teacher.json"
						+ "?userid="
						+ LannovikApplication.getInstance().getUserid()
						+ "&type=T"; // 同事列表
			}

		} else if (LannovikApplication.getInstance().getRole().equals("P")) {

			if (listType == 1) {
				urlAdd = "http://www.school.example/phone/t/rpc/StudentInfo/student.json"
						+ "?userid="
						+ LannovikApplication.getInstance().getUserid()
						+ "&type=P";
			} else if (listType == 2) {
				urlAdd = "http://www.school.example/phone/t/rpc/StudentInfo/student.json"
						+ "?userid="
						+ LannovikApplication.getInstance().getUserid()
						+ "&type=T";
			}

		}

		System.out.println(urlAdd);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(urlAdd, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								if (listType == 1) {
									Type type = new TypeToken<List<User>>() {
									}.getType();
									
									List<User> stuList = gson.fromJson(
											response.getString("object"), type);
									System.out.println(response.getString("object"));
									Map<String, User> userlist = new HashMap<String, User>();
									// An empty or missing list returns early, leaving the
									// application map and database unchanged.
									if (stuList == null || stuList.size() <= 0) {
										return;
									}
									// The comparison uses the stored user id parsed as an int, so
									// that id must be numeric text.
									for (User u : stuList) {
										// 如果不是当前用户则添加(不能添加和自己聊天）
										if (u.getId() != Integer
												.parseInt(LannovikApplication
														.getInstance()
														.getUserid())) {
											setUserHearder(u.getName(), u);
											u.setRole("P");
											// Keyed by im_code, so a duplicate im_code keeps the
											// later entry.
											userlist.put(u.getIm_code(), u);
											System.out.println("+++"
													+ u.getName() + "/"
													+ u.getIm_code());
										}

									}
									LannovikApplication.getInstance()
											.setStudentList(userlist);
									// The full parsed list is saved here, including the current
									// user's entry that the map above skips.
									new UserDao(LoginActivity.this)
											.saveContactList(stuList, "P"); // 保存学生列表，以备用户登陆后使用
								} else if (listType == 2) {
									System.out.println(response.getString("object"));
									Type type = new TypeToken<List<User>>() {
									}.getType();
									List<User> teaList = gson.fromJson(
											response.getString("object"), type);
									Map<String, User> userlist = new HashMap<String, User>();
									if (teaList == null || teaList.size() <= 0) {
										return;
									}
									// Same steps as the student branch, but entries are tagged "T"
									// and saved to the teacher map.
									for (User u : teaList) {
										// 如果不是当前用户则添加
										if (u.getId() != Integer
												.parseInt(LannovikApplication
														.getInstance()
														.getUserid())) {
											setUserHearder(u.getName(), u);
											u.setRole("T");
											userlist.put(u.getIm_code(), u);
											System.out.println("+++"
													+ u.getName() + "/"
													+ u.getIm_code());
										}

									}
									LannovikApplication.getInstance()
											.setTeacherList(userlist);
									new UserDao(LoginActivity.this)
											.saveContactList(teaList, "T");
								}

							} else if (response.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
								Toast.makeText(getApplicationContext(),
										response.getString("errorMsg") + "!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "请求失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！",
								Toast.LENGTH_SHORT).show();

					}

				});

		mQueue.add(jsonRequest);

	}

	// 登陆对话框点击登录时
	class login_btOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The credentials are saved before the validity and network checks, so they are
				// stored even when the request later fails.
				if (remerberPw
						&& checkLogin(usernameEditText.getText().toString(),
								passwordEditText.getText().toString())) {
					LightDBHelper.setUserMail(getApplicationContext(),
							usernameEditText.getText().toString());
					LightDBHelper.setUserPassword(getApplicationContext(),
							passwordEditText.getText().toString());
				}

				boolean isValid = checkLogin(usernameEditText.getText()
						.toString(), passwordEditText.getText().toString());
				if (isValid) {
					// Returns before the dialog is shown, so no dismiss is needed on this path.
					if (!CommonUtils.isNetWorkConnected(LoginActivity.this)) {
						Toast.makeText(getApplicationContext(),
								"当前网络不可用，请检查网络设置!",
								Toast.LENGTH_LONG).show();
						return;
					}
					// The dialog is shown before the request is queued; the request's failure
					// callbacks close it.
					progressDialog.setMessage("正在登陆...");
					progressDialog.show();
					jsonObjeRequest();
				} else {
					Toast.makeText(getApplicationContext(),
							"请输入正确的用户名和密码！", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "登录异常！", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

}
