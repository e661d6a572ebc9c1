/*
 * Takes one line of text and posts it to addComment.json, either as a comment on a loop post or,
 * in reply mode, as a reply quoting an existing comment. The intent supplies type, position,
 * loopId, acceptUserId, acceptUserName and, for replies, commentId. onClick builds and queues the
 * request. onDataReceived parses the response into a Comment or a LoopComment, broadcasts it with
 * the list position to this app's package and closes. If the response does not parse, the screen
 * stays open and nothing is broadcast.
 */
package com.lannovik.school.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.LoopComment;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

/**
 * 底部输入框：评论一条动态（type "TYPE_COMMENT"）或回复一条评论（"TYPE_REPLY"，extra commentId），
 * 发送成功后发出广播 com.lannovik.comment.notify（isok、type、position，以及 msg 或 loopComment）
 */
public class BottomInputDialogActivity extends LannovikHttpActivity implements View.OnClickListener {

	public static final String TYPE_COMMENT = "TYPE_COMMENT";
	public static final String TYPE_REPLY = "TYPE_REPLY";
	/**
	 * Request code checked in onDataReceived to pick out the response to the send.
	 */
	private static final int REQ_SEND = 0;

	private EditText editText;
	private String type;
	private int position;
	/**
	 * Read with get() rather than typed getters, so an id stored as either int or long works.
	 */
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottom_input);
		extras = getIntent().getExtras();
		type = getIntent().getStringExtra("type");
		// -1 when the caller gave none; it is only passed back in the broadcast.
		position = getIntent().getIntExtra("position", -1);

		editText = (EditText) findViewById(R.id.dialog_bottom_edit);
		// Any type other than TYPE_REPLY, including null, is handled as a plain comment.
		if (TYPE_REPLY.equals(type)) {
			editText.setHint("回复" + getIntent().getStringExtra("acceptUserName") + ":");
		}
		Button send = (Button) findViewById(R.id.dialog_bottom_button_reply);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = editText.getText().toString();
		// Whitespace-only text is not empty to TextUtils.isEmpty, so it is sent.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", LannovikApplication.getInstance().getUserid());
		// The user's role goes under the key "type"; it is not the dialog's own type.
		map.put("type", LannovikApplication.getInstance().getRole());
		map.put("commentMsg", content);
		// String.valueOf turns a missing extra into the text "null" rather than failing.
		map.put("loopId", String.valueOf(extras.get("loopId")));
		map.put("acceptUserId", String.valueOf(extras.get("acceptUserId")));
		map.put("acceptUserName", getIntent().getStringExtra("acceptUserName"));
		// commentId 由评论传来是 Long，由回复传来是 int
		if (TYPE_REPLY.equals(type)) {
			// String.valueOf gives the same digits for either numeric type, so the server receives
			// one format.
			map.put("quoteId", String.valueOf(extras.get("commentId")));
		}
		LannovikHttpRequest req = new LannovikHttpRequest("http://www.school-app.example/phone/rpc/commentLoopRpc/addComment.json", REQ_SEND);
		req.setParams(map);
		// Hands the request to the base activity; its response comes back through onDataReceived
		// with REQ_SEND.
		addHttpRequest(req);
	}

	@Override
	public void onDataReceived(String response, int requestCode) {
		if (requestCode != REQ_SEND) {
			return;
		}
		Intent intent = new Intent("com.lannovik.comment.notify");
		// Limits the broadcast to receivers in this app's package.
		intent.setPackage(getPackageName());
		try {
			// 服务器返回新评论；出错时收到的是错误信息，不能解析，留在本页
			if (TYPE_REPLY.equals(type)) {
				intent.putExtra("loopComment", gson.fromJson(response, LoopComment.class));
			} else {
				intent.putExtra("msg", gson.fromJson(response, Comment.class));
			}
		} catch (JsonSyntaxException e) {
			return;
		}
		// Set only after a successful parse, together with type and position, so a receiver can
		// tell which row to update.
		intent.putExtra("isok", "ok");
		intent.putExtra("type", type);
		intent.putExtra("position", position);
		sendBroadcast(intent);
		// Closes only on success, which keeps the typed text when the response does not parse.
		finish();
	}
}
