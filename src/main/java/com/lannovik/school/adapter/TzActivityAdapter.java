/*
 * Binds a list of Tongzhi records to list rows. getCount and getItem read straight from the list
 * passed to the constructor. getView inflates R.layout.tzactivityadapter only when no recycled row
 * is offered, and keeps the row's views in a HolderView stored as the row tag. Each bind fills the
 * title, date, sender name and content, and sets a click listener that starts TzInfoActivity with
 * the record under the "tongzhi" extra. The list is held by reference, so later changes to it are
 * what the adapter shows on its next refresh.
 */
package com.lannovik.school.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.main.TzActivity;
import com.lannovik.school.activity.main.TzInfoActivity;
import com.lannovik.school.domain.Tongzhi;
import com.lannovik.school.util.VeDate;

import java.io.Serializable;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TzActivityAdapter extends BaseAdapter{
	private Context mContext;
	private List<Tongzhi> tongzhiList;
	
	/**
	 * Keeps the caller's list itself, not a copy. mContext must be a TzActivity, because the row
	 * click listener casts it to one before starting the next screen.
	 */
	public TzActivityAdapter(Context mContext, List<Tongzhi> tongzhiList) {
		this.mContext = mContext;
		this.tongzhiList = tongzhiList;
	}

	@Override
	public int getCount() {
		return tongzhiList.size();
	}

	@Override
	public Object getItem(int position) {
		return tongzhiList.get(position);	
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so an id matches the same record only while the list
		// order stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Tongzhi tongzhi = tongzhiList.get(position);
		HolderView lHolderView = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// five views are looked up once. Otherwise the holder saved in the tag is reused, which
		// skips repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tzactivityadapter, null);
			lHolderView = new HolderView();
			lHolderView.setTz_title((TextView) convertView.findViewById(R.id.tz_title));
			lHolderView.setTz_date((TextView) convertView.findViewById(R.id.tz_date));
			lHolderView.setTz_username((TextView) convertView.findViewById(R.id.tz_username));
			lHolderView.setTz_bz((TextView) convertView.findViewById(R.id.tz_bz));
			lHolderView.setLayout((LinearLayout) convertView.findViewById(R.id.layout));
			convertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) convertView.getTag();
		}
		// For a null list entry nothing is bound, so a recycled row keeps its previous texts and
		// its previous click listener.
		if (tongzhi != null) {
			lHolderView.getTz_title().setText(tongzhi.getMsgTitle());
			lHolderView.getTz_date().setText(VeDate.friendly_time(tongzhi.getMsgDate()));
			// A null or empty sender name falls back to the school name from LannovikApplication.
			if(tongzhi.getName() != null && !tongzhi.getName().equals(""))
			{
				lHolderView.getTz_username().setText(tongzhi.getName());
			}else{
				lHolderView.getTz_username().setText(LannovikApplication.getInstance().getSchoolname());
			}
			lHolderView.getTz_bz().setText(tongzhi.getMsgContent());
			// The listener is replaced on every bind, so a recycled row opens the record now at
			// this position, not the one the row first showed.
			lHolderView.getLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("tongzhi", tongzhi);
					intent.putExtras(mBundle);
					intent.setClass(mContext, TzInfoActivity.class);
					((TzActivity) mContext).startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the row's views; it is filled once at inflation and read on every later bind of that
	 * row.
	 */
	class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;
		private TextView tz_title;
		private TextView tz_date;
		private TextView tz_username;
		private TextView tz_bz;
		private LinearLayout layout;
		public TextView getTz_title() {
			return tz_title;
		}
		public void setTz_title(TextView tz_title) {
			this.tz_title = tz_title;
		}
		public TextView getTz_date() {
			return tz_date;
		}
		public void setTz_date(TextView tz_date) {
			this.tz_date = tz_date;
		}
		public TextView getTz_username() {
			return tz_username;
		}
		public void setTz_username(TextView tz_username) {
			this.tz_username = tz_username;
		}
		public TextView getTz_bz() {
			return tz_bz;
		}
		public void setTz_bz(TextView tz_bz) {
			this.tz_bz = tz_bz;
		}
		public LinearLayout getLayout() {
			return layout;
		}
		public void setLayout(LinearLayout layout) {
			this.layout = layout;
		}
		
	}
}
