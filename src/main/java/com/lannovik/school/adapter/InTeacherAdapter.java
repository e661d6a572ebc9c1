/*
 * Shows teachers for check-in, one row per PunchInOutInfo, with a name, an avatar and a mark icon.
 * The caller sets currentState, which picks which punch flag a row reads. A row shows the marked
 * icon when that flag is "y" or the item is selected, and the unmarked icon otherwise. Rows are
 * recycled through a HolderView tag, and the avatar is reset on every bind.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 专门写给老师的列表适配器
 */
public class InTeacherAdapter extends BaseAdapter{
	private LinkedList<PunchInOutInfo> mListTeacher;
	private Context mContext;
	/**
	 * Defaults to 0, so until setCurrentState(1) is called rows read getIs_punchpm.
	 */
	private int currentState;//当前是签到

	public InTeacherAdapter(LinkedList<PunchInOutInfo> listTeacher, Context context) {
		mContext = context;
		mListTeacher = listTeacher;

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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.inoutlistadapter,null);
			lHolderView = new HolderView();
			lHolderView.setUser_iv((ImageView) convertView.findViewById(R.id.user_iv));
			lHolderView.setUser_name((TextView) convertView.findViewById(R.id.user_name));
			lHolderView.setImageviews((ImageView) convertView.findViewById(R.id.Imageviews));
			convertView.setTag(lHolderView);
		}else {
			lHolderView = (HolderView) convertView.getTag();	
		}
		// Reset on every bind, including for null items, so the default background always sits
		// under the avatar image.
		lHolderView.user_iv.setBackgroundResource(R.drawable.touxiang);
		if (inOutObject!=null) {
			lHolderView.getUser_name().setText(inOutObject.getName());
			// A non-empty key loads from the fixed storage prefix plus the key.
			if (!TextUtils.isEmpty(inOutObject.getAvatarKey())) {
				ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+inOutObject.getAvatarKey(), 
						lHolderView.getUser_iv());
			}else {
					// 复用的行不能留着上一个人的头像（含仍在加载的）
					ImageLoader.getInstance().cancelDisplayTask(lHolderView.getUser_iv());
					lHolderView.getUser_iv().setImageResource(R.drawable.touxiang);
			}
			// Example: with currentState 1, an item whose is_punch is "n" but which is selected
			// shows play_pre; the same item unselected shows play_nor.
			if (currentState==1) {
				if (inOutObject.getIs_punch().equals("y")) {
					lHolderView.getImageviews().setImageResource(R.drawable.play_pre);
				}else {
					if(inOutObject.isSelect()){
						lHolderView.getImageviews().setImageResource(R.drawable.play_pre);
					}else {
						lHolderView.getImageviews().setImageResource(R.drawable.play_nor);
					}
				}
			}else {
				if (inOutObject.getIs_punchpm().equals("y")) {
					lHolderView.getImageviews().setImageResource(R.drawable.play_pre);
				}else {
					if(inOutObject.isSelect()){
						lHolderView.getImageviews().setImageResource(R.drawable.play_pre);
					}else {
						lHolderView.getImageviews().setImageResource(R.drawable.play_nor);
					}
				}
			}
		}
		
		return convertView;
	}

	public int getCurrentState() {
		return currentState;
	}


	/**
	 * Takes effect only on the next bind, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}



	/**
	 * Caches the mark icon, avatar and name views found at inflation.
	 */
	class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;

		private ImageView Imageviews;
		
		private ImageView user_iv;

		public ImageView getImageviews() {
			return Imageviews;
		}

		public void setImageviews(ImageView imageviews) {
			Imageviews = imageviews;
		}

		private TextView user_name;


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
