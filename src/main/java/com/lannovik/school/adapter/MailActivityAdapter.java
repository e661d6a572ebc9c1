/*
 * Lists students by name, one text row per Student, recycling rows through a HolderView stored as
 * the view's tag.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.Student;

import java.io.Serializable;
import java.util.List;

public class MailActivityAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Kept by reference; the adapter reads the caller's list on every call, so the caller must
	 * call notifyDataSetChanged after changing it.
	 */
	private List<Student> mStuList;

	public MailActivityAdapter(List<Student> stuList, Context context) {
		this.mStuList = stuList;
		this.mContext = context;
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
		Student student = mStuList.get(position);
		HolderView lHolderView = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mailactivityadapter, null);
			lHolderView = new HolderView();
			lHolderView.setMai_text(
					(TextView) convertView.findViewById(R.id.mai_text));
			convertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) convertView.getTag();
		}

		// A null entry leaves the recycled row's previous name in place.
		if (student != null) {
			lHolderView.getMai_text().setText(student.getName());
		}

		return convertView;
	}



	/**
	 * Keeps the single name view so recycled rows skip findViewById.
	 */
	class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;

		private TextView mai_text;

		public TextView getMai_text() {
			return mai_text;
		}

		public void setMai_text(TextView mai_text) {
			this.mai_text = mai_text;
		}
	}

}
