/*
 * Adapter that lists punch-in/punch-out records, each row showing a name, an avatar and a status
 * icon. Each row's icon is decided by the record itself: the highlighted icon when the record is
 * punched out or selected, the plain one otherwise. The list is kept by reference, so edits made
 * by the caller show up after notifyDataSetChanged. Row views are reused through a holder kept in
 * the view tag.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.PunchInOutInfo;
import com.easemob.im.utils.ImageUtils;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 签到
 * 
 *
 */
public class OutTeacherAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, and must be non-null because getCount calls size() on it.
	 */
	private LinkedList<PunchInOutInfo> mListTeacher;

	/**
	 * 构造适配器的构造方法
	 * 
	 * @param mListTeacher
	 *            签到信息列表
	 * @param mContext
	 *            上下文
	 */
	public OutTeacherAdapter(LinkedList<PunchInOutInfo> mListTeacher, Context mContext) {
		this.mContext = mContext;
		this.mListTeacher = mListTeacher;
	}

	@Override
	public int getCount() {
		return mListTeacher.size();
	}

	@Override
	public Object getItem(int position) {
		return mListTeacher.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PunchInOutInfo inOutObject = mListTeacher.get(position);
		HolderView lHolderView = null;
		if (convertView == null) {
			// Inflated with no parent, so the layout params on the root of the row XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.inoutlistadapter, null);
			lHolderView = new HolderView();
			lHolderView.setUser_iv((ImageView) convertView.findViewById(R.id.user_iv));
			lHolderView.setUser_name((TextView) convertView.findViewById(R.id.user_name));
			lHolderView.setImageviews((ImageView) convertView.findViewById(R.id.Imageviews));
			convertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) convertView.getTag();
		}
		
		// Resets the avatar to the default first, so a recycled row does not show the previous
		// person's picture while a new one loads.
		lHolderView.user_iv.setImageResource(R.drawable.touxiang);
		
		if (inOutObject != null) {
			lHolderView.getUser_name().setText(inOutObject.getName());
			if (!TextUtils.isEmpty(inOutObject.getAvatarKey())) {
				// The avatar URL is a fixed base with the record's avatar key appended.
				ImageUtils.loadNetImage("http://avatars.oss.example/"+inOutObject.getAvatarKey(), lHolderView.getUser_iv());
			} else {
				// Only the background is set here; the image source already holds the default from
				// the reset above.
				lHolderView.getUser_iv().setBackgroundResource(R.drawable.touxiang);
			}
			
			//签退
			if (inOutObject.getIs_punchpm().equals("y")) {
				// A punched-out record uses the same highlighted icon as a selected one, so it
				// stays marked whatever its selection flag is.
				lHolderView.getImageviews().setImageResource(R.drawable.play_pre);
			} else {
				//签到
				if(inOutObject.isSelect()){
					// The icon follows the record's flag, not the view's state, so recycled rows
					// are redrawn correctly.
					lHolderView.getImageviews().setImageResource(R.drawable.play_pre);
				}else{
					lHolderView.getImageviews().setImageResource(R.drawable.play_nor);
				}
			}

		}

		return convertView;
	}

	/**
	 * 列表项视图持有者
	 * 
	 *
	 */
	class HolderView implements Serializable {

		private static final long serialVersionUID = 8202294968497901240L;
		private TextView user_name;
		private ImageView user_iv;
		private ImageView Imageviews;
		
		public ImageView getImageviews() {
			return Imageviews;
		}

		public void setImageviews(ImageView imageviews) {
			Imageviews = imageviews;
		}

		public ImageView getUser_iv() {
			return user_iv;
		}

		public void setUser_iv(ImageView user_iv) {
			this.user_iv = user_iv;
		}

		public TextView getUser_name() {
			return user_name;
		}

		public void setUser_name(TextView user_name) {
			this.user_name = user_name;
		}

	}

}
