/*
 * Form that creates an album by POSTing its name, description, class, school and role to the save
 * endpoint through the application's shared Volley queue. A reply whose code equals
 * Constant.CODE.SUCCESS shows a toast and finishes, and ClassAlbumListActivity then reloads in its
 * onRestart. Any other code shows the server's errorMsg. A body that can't be parsed and a network
 * error both show the generic failure toast. The class id comes from the "classes" extra set by
 * the album list screen.
 */
package com.lannovik.school.activity.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.util.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewClassAlbumActivity extends Activity implements OnClickListener {

	private EditText albumName;
	private EditText albumDesc;
	private TextView commit;
	private String classes;
	private ImageView back;

	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_class_album);
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.backbut);
		back.setOnClickListener(this);
		commit = (TextView) findViewById(R.id.commit_new_album);
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap queues a separate POST, built from the field contents at the moment
				// Volley asks for the params.
				newAlbumRequest();
			}
		});
		albumName = (EditText) findViewById(R.id.new_album_name);
		albumDesc = (EditText) findViewById(R.id.new_album_detail);
		classes = getIntent().getStringExtra("classes");
	}

	public void newAlbumRequest() {
		StringRequest postRequest = new StringRequest(Request.Method.POST,"http://www.school-app.example/phone/rpc/PhotoRpc/savePhotoFile.json",new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The reply must be a JSON object with an integer "code". A non-JSON body or a
					// missing key throws JSONException and ends in the generic failure toast.
					JSONObject dataJson = new JSONObject(response);
					if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
						Toast.makeText(getApplicationContext(), "相册创建成功!",Toast.LENGTH_SHORT).show();
						NewClassAlbumActivity.this.finish();
					} else {
						// getString also throws JSONException when "errorMsg" is absent, so that
						// case shows the generic failure toast too.
						Toast.makeText(getApplicationContext(),dataJson.getString("errorMsg") + "！",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "请求失败！",Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), "请求失败！",Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Appending "" turns the school id into its String form, since the map holds only
				// strings.
				map.put("schoolId", LannovikApplication.getInstance().getSchoolid()+ "");
				map.put("classId", classes);
				map.put("fileName", albumName.getText().toString());
				map.put("content", albumDesc.getText().toString());
				// The user's role string ("P" or "T" elsewhere in this package) is sent as the
				// type parameter.
				map.put("type", LannovikApplication.getInstance().getRole());
				return map;
			}
		};
		mQueue.add(postRequest);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

}
