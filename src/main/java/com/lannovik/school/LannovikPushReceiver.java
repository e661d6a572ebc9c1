/*
 * Turns push SDK broadcasts into screens: the int "action" extra picks the event, and only
 * pass-through messages do real work. For those, a feedback receipt is sent, then the payload is
 * parsed as JSON and its "type" picks the activity to start. Most types go to the login screen
 * when the user looks logged out; "url" opens a web page without that check.
 */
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
		// A missing "action" extra reads as 0 and falls into the default branch.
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
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
				try {
					JSONObject customJson = new JSONObject(data);

					System.out.println(">>>>>>>>" + customJson.toString());

					// A missing or JSON-null "type", or any value not matched below, starts
					// nothing.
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
							// getString throws JSONException if any of these four keys is missing;
							// the catch below then swallows it, so no activity starts.
							tz.setMsgDate(customJson.getString("gmtCreate"));
							tz.setMsgTitle(customJson.getString("msgTitle"));
							tz.setMsgContent(customJson.getString("msgContent"));
							tz.setName(customJson.getString("name"));
							
							Intent tzIntent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("tongzhi", tz);
							tzIntent.putExtras(mBundle);
							// Only type "1" checks the LightDBHelper login flag, which
							// exitApplication clears; the other types test for a stored password,
							// which logout clears.
							if (LightDBHelper.isLogin(context)) {
								tzIntent.setClass(context,
										TzInfoActivity.class);
							} else {
								tzIntent.setClass(context,
										LoginActivity.class);
							}
							// A broadcast receiver's context is not an Activity, so starting an
							// activity from it requires FLAG_ACTIVITY_NEW_TASK.
							tzIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(tzIntent);
							
						}else if("3".equals(type)||
								"4".equals(type)){// 3 4
							Intent inOutIntent = new Intent();
							Bundle mBundle = new Bundle();
							inOutIntent.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								inOutIntent.setClass(context,
										InOutStudentActivity.class);
							} else {
								inOutIntent.setClass(context,
										LoginActivity.class);
							}
							inOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(inOutIntent);
						}else if("2".equals(type)){
							// 请假申请
							Intent leaveIntent = new Intent();
							Bundle mBundle = new Bundle();
							leaveIntent.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								leaveIntent.setClass(context,QjsqListActivity.class);
							} else {
								leaveIntent.setClass(context,
										LoginActivity.class);
							}
							leaveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(leaveIntent);
						}else if("5".equals(type)){
							//点赞
							Intent praiseIntent = new Intent();
							Bundle mBundle = new Bundle();
							praiseIntent.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								praiseIntent.setClass(context,AboutPraiseActivity.class);
							} else {
								praiseIntent.setClass(context,
										LoginActivity.class);
							}
							praiseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(praiseIntent);
						}else if("6".equals(type)){
							//留言
							Intent commentIntent = new Intent();
							Bundle mBundle = new Bundle();
							commentIntent.putExtras(mBundle);						
							if (LannovikApplication.getInstance().getPassword() != null) {
								commentIntent.setClass(context,AboutCommentActivity.class);
							} else {
								commentIntent.setClass(context,
										LoginActivity.class);
							}
							commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(commentIntent);
						}else if("url".equals(type)){
							//打开网页
							Intent showHtmlintent = new Intent();  
							// The "url" value is passed as "htmlURL"; if the key is absent,
							// getString throws and nothing opens.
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
