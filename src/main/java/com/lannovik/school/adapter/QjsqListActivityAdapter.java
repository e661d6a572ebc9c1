/*
 * Adapter that lists leave requests with a name, dates, remark, avatar and a status button. The
 * type passed in decides whether each row names the receiving teacher or the applicant. A request
 * whose status is not "agree" shows as pending; when the app role is "T", tapping that button asks
 * for confirmation and then getUpdateQjsq posts the request id through the application's shared
 * request queue. On a success code the button is restyled, the matching records are marked "agree"
 * and the list is redrawn; other outcomes only show a toast or nothing. Row views are reused
 * through a holder kept in the view tag.
 */
package com.lannovik.school.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lannovik.school.domain.Qjsq;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.VeDate;
import com.lannovik.school.view.CircleImageView;
import com.easemob.im.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假申请列表
 * 
 *
 */
public class QjsqListActivityAdapter extends BaseAdapter {

	private Context mContext;
	private List<Qjsq> qjsqList;
	
	/**
	 * 0 makes rows show "接收人" with the teacher's name; any other value shows "申请人" with the
	 * applicant's name.
	 */
	private int type;

	public QjsqListActivityAdapter(List<Qjsq> qjsqList, Context mContext,int type) {
		this.qjsqList = qjsqList;
		this.mContext = mContext;
		this.type = type;
		// The queue comes from the application singleton; the field is declared further down.
		mQueue = LannovikApplication.getInstance().getRequestQueue();
	}

	@Override
	public int getCount() {
		return qjsqList.size();
	}

	@Override
	public Object getItem(int position) {
		return qjsqList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Qjsq qjsq = qjsqList.get(position);
		HolderView lHolderView = null;
		if (convertView == null) {
			// Inflated with no parent, so the row root's XML layout params are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.qingjia_item, null);
			lHolderView = new HolderView();
			lHolderView.setName((TextView) convertView.findViewById(R.id.qj_name));
			lHolderView.setQjdate((TextView) convertView.findViewById(R.id.qj_date));
			lHolderView.setRemark((TextView) convertView.findViewById(R.id.qj_content_message));
			lHolderView.setHeader((CircleImageView) convertView.findViewById(R.id.qj_header));
			lHolderView.setShenqingTv((TextView) convertView.findViewById(R.id.shenqing_tv));
			
			lHolderView.setIssign((Button) convertView.findViewById(R.id.issign));
			convertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) convertView.getTag();
		}

		if (qjsq != null) {

			if (type==0) {
				lHolderView.getShenqingTv().setText("接收人：");
				lHolderView.getName().setText(qjsq.getTeacherName());
			} else {
				lHolderView.getShenqingTv().setText("申请人：");
				lHolderView.getName().setText(qjsq.getName());
			}

			lHolderView.getRemark().setText(qjsq.getRemark());
			
			String headerKey = qjsq.getUserKey();
			if (!TextUtils.isEmpty(headerKey)) {
				// The avatar URL is a fixed base with the record's user key appended.
				ImageUtils.loadNetImage("http://avatars.oss.example/"+headerKey, lHolderView.getHeader());
			} else {
				// 复用的列表项不能留着上一个人的头像
				ImageLoader.getInstance().cancelDisplayTask(lHolderView.getHeader());
				lHolderView.getHeader().setImageResource(R.drawable.touxiang);
			}
			
			// Both ends are formatted as MM/dd and joined with "~", so the year is not shown.
			lHolderView.getQjdate().setText(VeDate.formatDateStr(qjsq.getStartDate(), "MM/dd")+"~"+VeDate.formatDateStr(qjsq.getEndDate(), "MM/dd"));

			//状态
			if (qjsq.getStatus().equals("agree")) {
				// Only the exact string "agree" counts as confirmed; any other status is drawn as
				// pending.
				lHolderView.getIssign().setBackgroundResource(R.drawable.play_btn_normal);
				lHolderView.getIssign().setTextColor(mContext.getResources().getColor(R.color.grey_8));
				lHolderView.getIssign().setText("已确认");
			} else {
				lHolderView.getIssign().setBackgroundResource(R.drawable.play_btn_press);
				lHolderView.getIssign().setTextColor(mContext.getResources().getColor(R.color.main_color));
				lHolderView.getIssign().setText("待确认");
			}
			
			// Only role "T" can confirm, and only while the request is pending; in every other
			// case the listener is removed.
			if (LannovikApplication.getInstance().getRole().equals("T")&&!qjsq.getStatus().equals("agree")) {
				lHolderView.getIssign().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked view is this row's issign button, cast so the request
						// callback can restyle it directly.
						final Button button = (Button) v;
						
						AlertDialog.Builder ad = new AlertDialog.Builder(mContext); 
						ad.setTitle("确认请假信息吗？"); 
						ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								// Uses the id captured from this row's record; cancelling the
								// dialog sends nothing.
								getUpdateQjsq(qjsq.getId(), button);
								
							}
						}); 
						ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}); 
						ad.create();
						ad.show();
					}
				});
				
			} else {
				// 复用的列表项可能还带着其他记录的点击事件
				lHolderView.getIssign().setOnClickListener(null);
			}


		}

		return convertView;
	}
	
	/**
	 * Posts the leave id as a form parameter and handles the JSON reply on the callbacks; it must
	 * be called from a thread that can touch views, since the success path edits the button.
	 */
	public void getUpdateQjsq(final int id,final Button button){
		
		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.school-app.example/phone/t/rpc/addLeaveRpc/updateLeave.json",
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	try {
							JSONObject dataJson = new JSONObject(response);
							// Codes other than SUCCESS and PARAM_UNCOMPLETE fall through with no
							// visible feedback.
							if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
								// Restyles the tapped button right away, matching what getView
								// draws for an "agree" record.
								button.setBackgroundResource(R.drawable.play_btn_normal);
								button.setTextColor(mContext.getResources().getColor(R.color.grey_8));
								button.setText("已确认");
								// 记下已确认，重绘时不再显示待确认
								for (Qjsq q : qjsqList) {
									if (q.getId() == id) {
										q.setStatus("agree");
									}
								}
								notifyDataSetChanged();
							}else if (dataJson.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE){
								// Shows the server's errorMsg with "!" appended.
								Toast.makeText(mContext, dataJson.getString("errorMsg")+"!",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON or has no "code" key lands here and shows
							// the same toast as a network failure.
							Toast.makeText(mContext, "请求失败！", Toast.LENGTH_SHORT).show();
						}
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                // Network or HTTP errors show a generic failure toast and leave the row
		                // pending.
		                Toast.makeText(mContext, "请求失败！", Toast.LENGTH_SHORT).show();
		            }
		        }
		) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        Map<String, String> map = new HashMap<String, String>();
		        map.put("id", id+"");
		        return map;
		    }
		};
		// The queue delivers the response callbacks on the main thread, where the button and toast
		// changes are allowed.
		mQueue.add(postRequest);
	}
	
	/**
	 * Shared application-wide queue, set in the constructor and used by getUpdateQjsq.
	 */
	private RequestQueue mQueue;
	
	/**
	 * 列表项视图持有者
	 * 
	 *
	 */
	class HolderView implements Serializable {

		private static final long serialVersionUID = 8202294968497901240L;
		private TextView name;
		private TextView qjdate;
		private TextView remark;
		private Button issign;
		private CircleImageView header;
		private TextView shenqingTv;
		
		public TextView getShenqingTv() {
			return shenqingTv;
		}

		public void setShenqingTv(TextView shenqingTv) {
			this.shenqingTv = shenqingTv;
		}

		public CircleImageView getHeader() {
			return header;
		}

		public void setHeader(CircleImageView header) {
			this.header = header;
		}

		public Button getIssign() {
			return issign;
		}

		public void setIssign(Button issign) {
			this.issign = issign;
		}

		public TextView getRemark() {
			return remark;
		}

		public void setRemark(TextView remark) {
			this.remark = remark;
		}

		public TextView getName() {
			return name;
		}

		public void setName(TextView name) {
			this.name = name;
		}

		public TextView getQjdate() {
			return qjdate;
		}

		public void setQjdate(TextView qjdate) {
			this.qjdate = qjdate;
		}
		
		
	}

}
