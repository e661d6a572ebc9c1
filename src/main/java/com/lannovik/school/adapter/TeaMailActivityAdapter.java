/*
 * Lists staff members by name for a ContactsActivity, with a call icon on each row. The type
 * passed in decides what a row tap does: with type 2 the chosen staff member is returned to the
 * activity's caller and the activity finishes, and otherwise the person's contact details open. It
 * mirrors StuMailActivityAdapter, reusing the same row layout, holder and extra keys, and every
 * listener casts the context to ContactsActivity.
 */
package com.lannovik.school.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.activity.my.ContactInfoActivity;
import com.lannovik.school.activity.my.ContactsActivity;
import com.lannovik.school.domain.Teacher;

import java.io.Serializable;
import java.util.List;

/**
 * 	描述
 * 	教职工适配器
 */
public class TeaMailActivityAdapter extends BaseAdapter {
	private List<Teacher> mTeaList;
	private Context mContext;
	private int type;
	/**
	 * The list is kept by reference, and the type stays fixed, so the same adapter either picks a
	 * staff member or shows details, never both.
	 */
	public TeaMailActivityAdapter(List<Teacher> mTeaList, Context mContext, int type) {
		super();
		this.mContext = mContext;
		this.mTeaList = mTeaList;
		this.type=type;
	}

	@Override
	public int getCount() {
		return mTeaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTeaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The teacher is read before the row is created or reused, so a position outside the list
		// throws before any view work.
		final Teacher teacher=mTeaList.get(position);
		
		HolderView lHolderView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mailactivityadapter, null);
			lHolderView = new HolderView();
			lHolderView.setMai_text((TextView)convertView.findViewById(R.id.mai_text));
			lHolderView.setPlayphone((ImageView)convertView.findViewById(R.id.playphone));
			lHolderView.setLayout((RelativeLayout)convertView.findViewById(R.id.layout));
			convertView.setTag(lHolderView);
		}else{
			lHolderView = (HolderView)convertView.getTag();
		}
		// A null entry leaves a recycled row's previous name and listeners unchanged.
		if (teacher!= null) {
			lHolderView.getMai_text().setText(teacher.getName());
			lHolderView.getLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// type 为 2 时返回所选教职工，否则打开联系人详情
					if (2==type) {
						Intent intent=new Intent();
						// The id is sent as a string and the name as given, both set on the result
						// intent before the activity finishes.
						intent.putExtra("teacherid", teacher.getId()+"");
						intent.putExtra("teachername", teacher.getName());
						((ContactsActivity)mContext).setResult(Activity.RESULT_OK, intent);
						((ContactsActivity)mContext).finish();
					}else{
						Intent intent=new Intent();
						// "1" marks staff here, while StuMailActivityAdapter sends "0" for
						// students.
						intent.putExtra("i", "1");
						intent.putExtra("userid", teacher.getId()+"");
						intent.setClass(mContext, ContactInfoActivity.class);
						((ContactsActivity)mContext).startActivity(intent);
					}
					
				}
			});
			lHolderView.getPlayphone().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The CALL action dials the teacher's phone at once, and Android requires the
					// CALL_PHONE permission for it.
					Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+teacher.getPhone()));
					((ContactsActivity)mContext).startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 *	描述 mailactivityadapter 布局中装载控件的工具类
	 */
	class HolderView implements Serializable{
		
		private static final long serialVersionUID = 8202294968497901240L;
		private TextView mai_text;
		private ImageView playphone;
		private RelativeLayout layout;
		public ImageView getPlayphone() {
			return playphone;
		}
		public void setPlayphone(ImageView playphone) {
			this.playphone = playphone;
		}
		public RelativeLayout getLayout() {
			return layout;
		}
		public void setLayout(RelativeLayout layout) {
			this.layout = layout;
		}
		public TextView getMai_text() {
			return mai_text;
		}
		public void setMai_text(TextView mai_text) {
			this.mai_text = mai_text;
		}

	}

}
