package com.lannovik.school;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lannovik.school.activity.LoginActivity;
import com.lannovik.school.activity.fragment.ShowHtmlFromServerActity;
import com.lannovik.school.activity.main.InOutStudentActivity;
import com.lannovik.school.activity.main.QjsqListActivity;
import com.lannovik.school.activity.main.TzInfoActivity;
import com.lannovik.school.activity.quan.AboutCommentActivity;
import com.lannovik.school.activity.quan.AboutPraiseActivity;
import com.lannovik.school.db.LightDBHelper;
import com.lannovik.school.domain.Tongzhi;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LannovikPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("LannovikPushReceiver", "LannovikPushReceiver");
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001: // 透传消息
			Log.d("LannovikPushReceiver", "CMD_ACTION");
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
				try {
					JSONObject customJson = new JSONObject(data);

					System.out.println(">>>>>>>>" + customJson.toString());

					if (!customJson.isNull("type")) {
						String type = customJson.getString("type");
//						"2":"请假申请",
//						"3":"进校出校",
//						"4":"到校离校",
//						"5":"亲友圈点赞",
//						"6":"亲友圈留言",
//						"1":"校园通知",
						if("1".equals(type)){
							Tongzhi tz = new Tongzhi();
							tz.setMsgDate(customJson.getString("gmtCreate"));
							tz.setMsgTitle(customJson.getString("msgTitle"));
							tz.setMsgContent(customJson.getString("msgContent"));
							tz.setName(customJson.getString("name"));
							
							Intent intent1 = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("tongzhi", tz);
							intent1.putExtras(mBundle);
							if (LightDBHelper.isLogin(context)) {
								intent1.setClass(context,
										TzInfoActivity.class);
							} else {
								intent1.setClass(context,
										LoginActivity.class);
							}
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent1);
							
						}else if("3".equals(type)||
								"4".equals(type)){// 3 4
							Intent intent3 = new Intent();
							Bundle mBundle = new Bundle();
							intent3.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								intent3.setClass(context,
										InOutStudentActivity.class);
							} else {
								intent3.setClass(context,
										LoginActivity.class);
							}
							intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent3);
						}else if("2".equals(type)){
							// 请假申请
							Intent intent3 = new Intent();
							Bundle mBundle = new Bundle();
							intent3.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								intent3.setClass(context,QjsqListActivity.class);
							} else {
								intent3.setClass(context,
										LoginActivity.class);
							}
							intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent3);
						}else if("5".equals(type)){
							//点赞
							Intent intent3 = new Intent();
							Bundle mBundle = new Bundle();
							intent3.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								intent3.setClass(context,AboutPraiseActivity.class);
							} else {
								intent3.setClass(context,
										LoginActivity.class);
							}
							intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent3);
						}else if("6".equals(type)){
							//留言
							Intent intent3 = new Intent();
							Bundle mBundle = new Bundle();
							intent3.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								intent3.setClass(context,AboutCommentActivity.class);
							} else {
								intent3.setClass(context,
										LoginActivity.class);
							}
							intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent3);
						}else if("url".equals(type)){
							//打开网页
							Intent showHtmlintent = new Intent();  
							showHtmlintent.putExtra("htmlURL",customJson.getString("url"));//传递一个url到web页面
							showHtmlintent.setClass(context, ShowHtmlFromServerActity.class);
							showHtmlintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(showHtmlintent);  
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 10002: // 获取ClientID
			System.out.println("GET_CLIENTID");
			break;
		case 10006: // 第三方回执
			System.out.println("THIRDPART_FEEDBACK");
			break;
		default:
			break;
		}
		Log.d("LannovikPushReceiver", "+++++++++++ LannovikPushReceiver +++++++++++++");

	}

}
