/*
 * Files a leave request. The user fills start and end dates through a date picker, picks a teacher
 * on the contacts screen and writes a remark; saving checks the dates, counts the days and posts
 * everything to the server. Both pickers share one selected date (mYear, mMonth, mDay) and
 * selectTimeState, which decides which field updateDateDisplay fills. A chosen teacher comes back
 * through onActivityResult into teacherid, and nothing is sent until one is set. On success the
 * screen returns RESULT_OK to its caller and closes.
 */
package com.lannovik.school.activity.main;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.activity.my.ContactsActivity;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加请假申请
 * */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AddQjsqActivity extends LannovikHttpActivity implements
		View.OnClickListener {
	private ImageView backbut;
	private Button savebut;
	private EditText starttime;
	private EditText endtime;
	private ImageView endtimeiv;
	private ImageView starttimeiv;
	private EditText bztext;
	private ImageView selectiv;
	private EditText contact;
	// Leave length sent to the server, counting both the start and end day; set in onClick just
	// before send.
	private int countDate;
	private int selectTimeState = -1;// 选择时间状态（0表示开始日期，1表示结束日期，-1表示还未选中）
	// Date the picker opens on and the last date picked, shared by both pickers, so after a start
	// date is picked the end picker opens on that same day. The month is zero-based, as DatePicker
	// gives it.
	private int mYear;
	private int mMonth;
	private int mDay;
	// Taken when the activity object is built; init copies its year, month and day so the first
	// picker opens on today.
	Calendar calendar = Calendar.getInstance();

	// Snapshots of the date fields taken on save; getParams posts these, not the live text.
	private String starttimes;
	private String endtimes;

	// Empty until a contact is picked; onClick skips send while it is empty.
	private String teacherid = "";
	private String teachername = "";

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		} else if (v == savebut) {
			endtimes = endtime.getText().toString();
			starttimes = starttime.getText().toString();
			// Reset on each save; only the branches below set it, after both dates parse.
			countDate = 0;
			// Same pattern updateDateDisplay writes; an empty field fails to parse and lands in
			// the catch below with a prompt to pick dates.
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
			Date enddate = null;
			Date startdate = null;
			try {
				enddate = myFmt.parse(endtimes);
				startdate = myFmt.parse(starttimes);
				// Whole days between the two dates, rounded so that a daylight-saving hour loses no
				// day: 2024-03-01 to 2024-03-04 gives 3. A negative value means the end date comes
				// before the start date. The leave counts both dates, so 3 becomes 4 days.
				long days = Math.round((enddate.getTime() - startdate.getTime()) / 86400000.0);
				if (days < 0) {
					Toast.makeText(AddQjsqActivity.this, "请重新选择结束时间！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (days == 0) {
					// Start and end on the same day count as one day of leave.
					countDate = 1;
				} else if (days > 0) {
					countDate = Integer.parseInt((days + 1) + "");
				}
				// A status above zero is read as connected; otherwise only a toast shows and
				// nothing is sent.
				if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
					if (!teacherid.equals("")) {
						send();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG)
							.show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(AddQjsqActivity.this, "请选择请假日期！",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qjsq);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the contact picker is read; its extras must then hold
		// "teacherid" and "teachername".
		if (RESULT_OK == resultCode) {
			if (Constant.CODE.REQUEST_CODE_SELECT_CONTACT == requestCode) {
				teacherid = data.getExtras().getString("teacherid");
				teachername = data.getExtras().getString(
						"teachername");
				contact.setText(teachername);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		bztext = (EditText) findViewById(R.id.bztext);
		contact = (EditText) findViewById(R.id.qj_eidt_contact);
		starttime = (EditText) findViewById(R.id.starttime);
		endtime = (EditText) findViewById(R.id.endtime);
		endtimeiv = (ImageView) findViewById(R.id.endtimeiv);
		starttimeiv = (ImageView) findViewById(R.id.starttimeiv);
		backbut = (ImageView) findViewById(R.id.backbut);
		savebut = (Button) findViewById(R.id.savebut);
		selectiv = (ImageView) findViewById(R.id.selectiv);
		backbut.setOnClickListener(this);
		savebut.setOnClickListener(this);
		endtimeiv.setOnClickListener(this);
		starttimeiv.setOnClickListener(this);
		selectiv.setOnClickListener(this);

		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 选择联系人
	 * 
	 * @param v
	 */
	public void selectContactOnClick(final View v) {
		Intent intent = new Intent();
		intent.putExtra("type", ContactsActivity.TYPE_TEACHER);
		intent.setClass(AddQjsqActivity.this, ContactsActivity.class);
		startActivityForResult(intent, Constant.CODE.REQUEST_CODE_SELECT_CONTACT);
	}

	/**
	 * 选择开始时间
	 * 
	 * @param v
	 *            点击的控件
	 */
	public void selectStartTimeOnClick(final View v) {
		// Set before the message is sent, because updateDateDisplay reads it after the user picks
		// a date to know which field to fill.
		selectTimeState = 0;
		Message msg = new Message();
		dateandtimeHandler.sendMessage(msg);
	}

	/**
	 * 选择结束时间
	 * 
	 * @param v
	 */
	public void selectEndTimeOnClick(final View v) {
		selectTimeState = 1;
		Message msg = new Message();
		dateandtimeHandler.sendMessage(msg);
	}

	// Built as a field, so it is bound to the thread that creates the activity, and the dialog
	// opens on that thread when a message arrives.
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Dialog dateDialog = new DatePickerDialog(AddQjsqActivity.this,
					mDateSetListener, mYear, mMonth, mDay);
			((DatePickerDialog) dateDialog).updateDate(mYear, mMonth, mDay);
			dateDialog.show();
		}
	};

	// 更新日期
	private void updateDateDisplay() {
		// DatePicker months are zero-based, so one is added, and month and day are padded to two
		// digits: year 2024, mMonth 2, mDay 5 gives "2024-03-05". With state -1 nothing is
		// written.
		if (selectTimeState == 0) {
			starttime.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		} else if (selectTimeState == 1) {
			endtime.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}
	}

	// Posts through the queue field inherited from LannovikHttpActivity. A SUCCESS code sets
	// RESULT_OK before finishing so the caller sees it; another code shows the server's errorMsg;
	// unreadable JSON or a network error shows a generic failure toast.
	public void send() {
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://www.campus-portal.example/phone/t/rpc/addLeaveRpc/saveLeave.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject dataJson = new JSONObject(response);
							if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
								setResult(RESULT_OK);
								AddQjsqActivity.this.finish();
								Toast.makeText(getApplicationContext(),
										"请假申请发送成功！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										dataJson.getString("errorMsg")
												+ "！", Toast.LENGTH_SHORT)
										.show();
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
				}) {
			// Called when Volley builds the body, so the remark is read from its field at that
			// time, while the dates and count come from the values saved in onClick; type is
			// always "P".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("schoolid", LannovikApplication.getInstance()
						.getSchoolid());
				map.put("userid", LannovikApplication.getInstance()
						.getUserid());
				map.put("type", "P");
				map.put("teacherId", teacherid);
				map.put("startDate", starttimes);
				map.put("endDate", endtimes);
				map.put("countDate", countDate + "");
				map.put("remark", AddQjsqActivity.this.bztext.getText().toString());
				return map;
			}
		};
		mQueue.add(postRequest);
	}
}
