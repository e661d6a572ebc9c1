/*
 * Lists students by name for a ContactsActivity, with a call icon on each row. The type passed in
 * decides what a row tap does: with type 1 the chosen student is returned to the activity's caller
 * and the activity finishes, and otherwise the student's contact details open. Every listener
 * casts the context to ContactsActivity, so the adapter only works inside that activity.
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
import com.lannovik.school.domain.Student;

import java.io.Serializable;
import java.util.List;

public class StuMailActivityAdapter extends BaseAdapter {
	private Context mContext;
	private List<Student> mStuList;
	private int type;
    /**
     * The list is kept by reference, and the type is fixed for the adapter's lifetime.
     */
    public StuMailActivityAdapter(List<Student> mStuList, Context mContext,int type) {
    	this.mStuList=mStuList;
	    this.mContext=mContext;
	    this.type=type;
}
	@Override
	public int getCount() {
		return mStuList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The student is read before the row is created or reused, so a position outside the list
		// throws before any view work.
		final Student student=mStuList.get(position);
		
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
		// A null entry leaves a recycled row's previous name and listeners in place.
		if (student!= null) {
			lHolderView.getMai_text().setText(student.getName());
			lHolderView.getLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// type 为 1 时返回所选学生，否则打开联系人详情
					if (1==type) {
						Intent intent=new Intent();
						// The result uses the same extra keys, teacherid and teachername, that
						// TeaMailActivityAdapter uses for staff.
						intent.putExtra("teacherid", student.getId()+"");
						intent.putExtra("teachername", student.getName());
						((ContactsActivity)mContext).setResult(Activity.RESULT_OK, intent);
						((ContactsActivity)mContext).finish();
					}else{
						Intent intent=new Intent();
						// "0" marks a student here, while TeaMailActivityAdapter sends "1" for
						// staff.
						intent.putExtra("i", "0");
						intent.putExtra("userid", student.getId()+"");
						intent.setClass(mContext, ContactInfoActivity.class);
						((ContactsActivity)mContext).startActivity(intent);
					}
				}
			});
			lHolderView.getPlayphone().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// android.intent.action.CALL starts the call at once instead of opening the
					// dialer, and Android requires the CALL_PHONE permission for it.
					Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+student.getPhone()));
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
