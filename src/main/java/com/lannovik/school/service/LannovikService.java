/*
 * A started service that handles two internal broadcasts: one to publish a post with photos, and
 * one to add photos to a list. A registered receiver picks the path. For a post, it stores the
 * text and visible range, then uploads each photo on a background thread. Photos over 100 KB are
 * compressed first. Each server reply goes to the handler on the service's thread, which collects
 * the returned image keys. A final message triggers the Volley post, which sends the text with the
 * comma-joined keys. For a photo-list upload, each file is sent with school, user and class
 * fields, and one success broadcast goes out per accepted file.
 */
package com.lannovik.school.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.util.BitmapUtils;
import com.lannovik.school.util.BkLog;
import com.lannovik.school.util.Constant;
import com.lannovik.school.volley.HttpClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关友圈发送服务类
 *
 */
public class LannovikService extends Service {

	/** 图片最大SIZE(KB) **/
	public static final int IMG_MAXSIZE = 100;
	
	/**
	 * Action that starts a post; its extras are "photos", "content" and "range". NOTIFY_COMMIT is
	 * broadcast once the server accepts the post, and NOTIFY_UPLOADPHOTO_SUCCESS once for each
	 * photo the server accepts.
	 */
	public static final String NOTIFY_QUANADD = "com.lannovik.notify.quanadd";
	public static final String NOTIFY_COMMIT = "com.lannovik.commit.notify";
	public static final String NOTIFY_UPLOADPHOTO = "com.lannovik.notify.uploadphoto";
	public static final String NOTIFY_UPLOADPHOTO_SUCCESS = "com.lannovik.notify.uploadphoto.result";
	/** 只有本应用（同签名）能发给本服务的广播，见 AndroidManifest.xml **/
	public static final String PERMISSION_NOTIFY = "com.lannovik.school.permission.NOTIFY";
	
	/**
	 * Image keys the server returns, one per uploaded image. They are appended by the handler,
	 * joined by quanAddRequest, and cleared after every post response, success or failure, so they
	 * are never sent with the next post.
	 */
	private ArrayList<String> imgKeys = new ArrayList<String>();
	/**
	 * Post text and visible range, set by the receiver. getParams reads them when Volley builds
	 * the request body, not when the request is queued.
	 */
	private String content;
	private String range;
	
	/**文件已经上传**/
	public static final int UPLOAD_ING = 0;
	/**文件上传结束**/
	public static final int UPLOAD_FINISH = 1;
	/**照片正在上传**/
	public static final int PHOTO_ING = 2;
	/**照片上传结束**/
	public static final int PHOTO_FINISH = 3;
	/**
	 * Shared application queue, set in onCreate. quanAddRequest needs onCreate to have run first.
	 */
	private RequestQueue mQueue;
	//发送关友圈广播
	private BroadcastReceiver lannovikNotifyReceiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NOTIFY_QUANADD.equals(intent.getAction())) {
				ArrayList<String> photos = intent.getStringArrayListExtra("photos");
				content = intent.getStringExtra("content");
				range = intent.getStringExtra("range");
				System.out.println("range--->"+range);
				// If "photos" is missing, the loop in imgUpload throws inside its thread, the
				// catch sends UPLOAD_FINISH, and the post goes out without images.
				imgUpload(photos);
			}else if (NOTIFY_UPLOADPHOTO.equals(intent.getAction())) {
				ArrayList<String> photos = intent.getStringArrayListExtra("photos");
				// This local content hides the field, so a photo-list upload never changes the
				// pending post text.
				String content = intent.getStringExtra("content");
				String fileId = intent.getStringExtra("fileId");
				String classid = intent.getStringExtra("classid");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("schoolId",LannovikApplication.getInstance().getSchoolid() );
				params.put("userId", LannovikApplication.getInstance().getUserid());
				params.put("username", LannovikApplication.getInstance().getCurrentUserNick());
				params.put("content", content);
				params.put("fileId", fileId);
				// Role "T" takes the class id from the intent; every other role uses the
				// application's current class id.
				if ("T".equals(LannovikApplication.getInstance().getRole())) {
					params.put("classId", classid);
				}else{
					params.put("classId", LannovikApplication.getInstance().getClassid());
				}
				photoUpload(photos,params);
			}
		}
	};
		

	/**
	 * Built on the thread that creates the service, so upload-thread messages are handled there,
	 * and imgKeys is only changed on that one thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_ING:
				try {
					String body = (String)msg.obj;
					// Null, empty or literal "null" replies, and replies whose code is not
					// SUCCESS, add no key; the post still goes out with the keys gathered so far.
					if (body != null && !body.equals("") && !body.equals("null")) {
						JSONObject object = new JSONObject((String)msg.obj);
						if (Constant.CODE.SUCCESS == object.getInt("code")) {
							imgKeys.add(object.getString("object"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//图片上传完成
			case UPLOAD_FINISH:
				// The upload thread sends UPLOAD_FINISH after all its UPLOAD_ING messages to the
				// same handler, so every key is added before the post is built.
				quanAddRequest();
				break;
			case PHOTO_ING:
				try {
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					System.out.println(jsonObject);
					if (Constant.CODE.SUCCESS == jsonObject.getInt("code")) {
						sendBroadcast(new Intent(NOTIFY_UPLOADPHOTO_SUCCESS));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Nothing follows the end of a photo-list upload; per-file results were already
			// broadcast.
			case PHOTO_FINISH:
				break;
			default:
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is driven only by broadcasts.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		IntentFilter filter = new IntentFilter(NOTIFY_QUANADD);
		filter.addAction(NOTIFY_QUANADD);
		filter.addAction(NOTIFY_UPLOADPHOTO);
		// From API 33 the receiver is registered as not exported. On older versions, senders must
		// hold PERMISSION_NOTIFY.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(lannovikNotifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(lannovikNotifyReceiver, filter, PERMISSION_NOTIFY, null);
		}
	}

	@Override
	public void onDestroy() {
		// Balances the registration in onCreate.
		unregisterReceiver(lannovikNotifyReceiver);
		super.onDestroy();
	}
	
	/***
	 * 图片压缩
	 * @param path
	 * @return
	 */
	private String compressImages(String path) {
		// Returns null when no compression is needed, and callers then fall back to the original
		// path. Integer division means a 103423-byte file gives 100 and is not compressed, while
		// 103424 bytes gives 101 and is compressed. A missing file has length 0 and also returns
		// null.
		String filetemp = null;
		File f = new File(path);
		if (f.length() / 1024 > IMG_MAXSIZE) {
			filetemp = BitmapUtils.saveAndcompressImage(path);
		}
		return filetemp;
	}
	
	/***
	 * 关友圈图片上传
	 * @param photos
	 */
	public void imgUpload(final ArrayList<String> photos) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Uploads are blocking calls made one after another on this thread, with one
					// message per file, in the order of the list.
					for (String path : photos) {
						String filetemp = compressImages(path);
						if (TextUtils.isEmpty(filetemp)) {
							filetemp = path;
						}
						BkLog.i("filepath", filetemp);
						long start = System.currentTimeMillis();
						String uploadmsg = HttpClientUtil.fileUploadPostByParams("http://www.school-portal.example/phone/rpc/InfantLoopRpc/fileUpload.json", new File(filetemp), null);
						BkLog.i("耗时：", ""+(System.currentTimeMillis()-start));
						Message msg = new Message();
						msg.what = UPLOAD_ING;
						msg.obj = uploadmsg;
						handler.sendMessage(msg);
					}
					Message msg = new Message();
					msg.what = UPLOAD_FINISH;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure part-way through still ends the batch, so images already uploaded
					// are posted.
					handler.sendEmptyMessage(UPLOAD_FINISH);//已上传的图片照样发出去
				}
			}

		}.start();

	}
	/***
	 * 照片列表图片上传
	 * @param photos
	 * @param params
	 */
	public void photoUpload(final ArrayList<String> photos,final HashMap<String, String> params) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Unlike imgUpload, an exception here sends no finish message; it is only
					// printed.
					for (String path : photos) {
						String filetemp = compressImages(path);
						if (TextUtils.isEmpty(filetemp))
							filetemp = path;
						String uploadmsg = HttpClientUtil.fileUploadPostByParams("http://www.school-portal.example/phone/rpc/PhotoRpc/savePhoto.json",
								new File(filetemp), params);
						Message msg = new Message();
						msg.what = PHOTO_ING;
						msg.obj = uploadmsg;
						handler.sendMessage(msg);
					}
					Message msg = new Message();
					msg.what = PHOTO_FINISH;
					handler.sendMessage(msg);
				} catch (Exception e) {
					System.err.println(e.getMessage());
					e.printStackTrace();
				}
			}

		}.start();

	}
	/***
	 * 发关友圈请求
	 */
	public void quanAddRequest() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://www.school-portal.example/phone/rpc/InfantLoopRpc/addLoop.json",  
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// On success, the keys and text are reset and NOTIFY_COMMIT is sent; range
					// keeps its last value until the next NOTIFY_QUANADD.
					if (new JSONObject(response).getInt("code") == Constant.CODE.SUCCESS) {
						imgKeys.clear();
						content = "";
						sendBroadcast(new Intent(NOTIFY_COMMIT));
					} else {
						imgKeys.clear();//没发成功也不带到下一条
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				imgKeys.clear();//没发成功也不带到下一条
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", LannovikApplication.getInstance().getUserid());
				map.put("msgContent", content);
				map.put("type", LannovikApplication.getInstance().getRole());
				map.put("visibleRange", range);
				// Keys are joined with a trailing comma, so ["a","b"] becomes "a,b,". With no keys
				// the string is empty and "imgKeys" is left out.
				StringBuilder keys = new StringBuilder();
				for (int i = 0; i < imgKeys.size(); i++) {
					keys.append(imgKeys.get(i) + ",");
				}
				if (keys.toString() != null && !keys.toString().equals("")) {
					map.put("imgKeys", keys.toString());
				}
				return map;
			};
		};
		mQueue.add(stringRequest);
	}
}
