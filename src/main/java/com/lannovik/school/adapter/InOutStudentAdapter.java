/*
 * Lists a student's school entry and exit records, one row per InOutSchool. Each row shows the
 * record's creation time formatted two ways by Constant. A card state of "1" or "2" picks one of
 * two label, text-color and background styles. Rows are recycled through a HolderView stored as
 * the view's tag.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.InOutSchool;
import com.lannovik.school.util.Constant;

import java.io.Serializable;
import java.util.LinkedList;

public class InOutStudentAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, so the caller's later additions appear after notifyDataSetChanged;
	 * get(position) on a LinkedList walks the list, which grows slower as it lengthens.
	 */
	private LinkedList<InOutSchool> inOutSchoolList ;

	private Context mContext;

	public InOutStudentAdapter(LinkedList<InOutSchool> list, Context context) {
		inOutSchoolList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return inOutSchoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return inOutSchoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are fetched by position, so the list must not shrink between getCount and getView.
		InOutSchool inOutSchool = inOutSchoolList.get(position);
		HolderView lHolderView = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.inoutstudentadapter, null);
			lHolderView = new HolderView();

			lHolderView.setGmtCreatehhss((TextView) convertView
					.findViewById(R.id.gmtCreatehhss));
			lHolderView.setCardState((TextView) convertView
					.findViewById(R.id.cardState));
			lHolderView.setGmtCreate((TextView) convertView
					.findViewById(R.id.gmtCreate));

			convertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) convertView.getTag();
		}

		if (inOutSchool != null) {

			// The same gmtCreate value feeds both views: getDateAll for the gmtCreatehhss view and
			// getDate for the gmtCreate view.
			lHolderView.getGmtCreatehhss().setText(Constant.getDateAll(inOutSchool.getGmtCreate()));
			lHolderView.getGmtCreate().setText(Constant.getDate(inOutSchool.getGmtCreate()));
			// A null state or any value other than "1" or "2" sets nothing here, so the label,
			// color and background stay as the view last had them.
			if (inOutSchool.getCardState() != null) {
				if (inOutSchool.getCardState().equals("1")) {
					lHolderView.getGmtCreate().setBackgroundResource(R.drawable.lv);	
					lHolderView.getCardState().setText("入园");
					lHolderView.getCardState().setTextColor(Color.parseColor("#B1D213"));
				}else if(inOutSchool.getCardState().equals("2")){
					lHolderView.getGmtCreate().setBackgroundResource(R.drawable.hong_nor);
					lHolderView.getCardState().setText("离园");
					lHolderView.getCardState().setTextColor(Color.parseColor("#FF5B5A"));
				}
			}
		}

		return convertView;
	}



	/**
	 * Caches the three text views found at inflation.
	 */
	class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;
		private TextView gmtCreatehhss;
		private TextView cardState;
		private TextView gmtCreate;
		public TextView getGmtCreatehhss() {
			return gmtCreatehhss;
		}
		public void setGmtCreatehhss(TextView gmtCreatehhss) {
			this.gmtCreatehhss = gmtCreatehhss;
		}
		public TextView getCardState() {
			return cardState;
		}
		public void setCardState(TextView cardState) {
			this.cardState = cardState;
		}
		public TextView getGmtCreate() {
			return gmtCreate;
		}
		public void setGmtCreate(TextView gmtCreate) {
			this.gmtCreate = gmtCreate;
		}
		
	}

}
