/*
 * Shows a list of praises on circle posts, one row per AboutPraise. Each row carries the praiser's
 * name, time and avatar, plus a preview of the praised post. getView recycles rows through a
 * HolderView stored as the row's tag and rebinds every child view it fills. Both the reply button
 * and the message area open CommentListActivity with only the post as the "msg" extra. The
 * preview's image and text are chosen by the post's loop type, in the same way as the comment
 * list's rows.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.quan.CommentListActivity;
import com.lannovik.school.domain.AboutPraise;
import com.lannovik.school.domain.Article;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.util.VeDate;
import com.easemob.im.utils.ImageUtils;

import java.io.Serializable;
import java.util.List;

public class AboutPraiseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list is used directly, not copied, so changes show only after
	 * notifyDataSetChanged.
	 */
	private List<AboutPraise> mAboutPraises;

	public AboutPraiseAdapter(Context context, List<AboutPraise> aboutPraises) {
		this.mContext = context;
		this.mAboutPraises = aboutPraises;
	}

	@Override
	public int getCount() {
		return mAboutPraises.size();
	}

	@Override
	public Object getItem(int position) {
		return mAboutPraises.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable across insertions or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AboutPraise aboutPraise = mAboutPraises.get(position);
		HolderView lHolderView = null;
		// Inflation and view lookup happen only for fresh rows; recycled rows get their views from
		// the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quan_about_praise_item, null);
			lHolderView = new HolderView();

			lHolderView.setAvatar_large((ImageView) convertView
					.findViewById(R.id.avatar_large));
			lHolderView.setImages_0((ImageView) convertView
					.findViewById(R.id.images_0));
			lHolderView.setMsg_content((TextView) convertView
					.findViewById(R.id.msg_content));
			lHolderView.setMsg_user((TextView) convertView
					.findViewById(R.id.msg_user));
			lHolderView.setPraise_datetime((TextView) convertView
					.findViewById(R.id.praise_datetime));
			lHolderView.setPraise_name((TextView) convertView
					.findViewById(R.id.praise_name));
			lHolderView.messageItem = convertView
					.findViewById(R.id.message_item);
			lHolderView.huifuBtn = (Button) convertView
					.findViewById(R.id.huifu);
			// The else branch casts the tag back to HolderView, so it must be set before the row
			// is returned.
			convertView.setTag(lHolderView);

		} else {
			lHolderView = (HolderView) convertView.getTag();
		}
		if (aboutPraise != null) {
			lHolderView.getPraise_datetime().setText(
					VeDate.friendly_time(aboutPraise.getPraiseDatetime()));
			lHolderView.getPraise_name().setText(aboutPraise.getPraiseName());
			// An avatar loads only for a non-empty key, which is appended to the fixed storage
			// prefix.
			if (!TextUtils.isEmpty(aboutPraise.getAvatarLarge())) {
				ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+aboutPraise.getAvatarLarge(),
						lHolderView.getAvatar_large());
			}
			// Captured once per bind and shared by both click listeners, so each click opens the
			// post of the item bound last to this row.
			final QuanMessage quanMessage = aboutPraise.getInfantLoop();
			// Unlike the comment list, this button sends no request code and no Comment, only the
			// post.
			lHolderView.huifuBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CommentListActivity.class);
					intent.putExtra("msg", quanMessage);
					mContext.startActivity(intent);
				}
			});
			lHolderView.messageItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CommentListActivity.class);
					intent.putExtra("msg", quanMessage);
					mContext.startActivity(intent);
				}
			});
			if (quanMessage != null) {
				// A recycled row's preview image goes first (an empty address shows the empty
				// placeholder and stops its loading); a post with an image loads its own below.
				ImageUtils.loadNetImage(null, lHolderView.getImages_0());
				String messageContentStr = null;
				// IMG posts use the first image's small version when any images exist, and their
				// text or a fixed caption when the text is null or empty.
				if ("IMG".equals(quanMessage.getLoopType())) {
					// 判断是否有图片
					if (quanMessage.getImgs() != null
							&& quanMessage.getImgs().size() > 0) {
						ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+
								aboutPraise.getInfantLoop().getImgs().get(0).getSmallImg(),
								lHolderView.getImages_0());
					}

					if (aboutPraise.getInfantLoop().getMsgContent() != null
							&& !aboutPraise.getInfantLoop().getMsgContent()
									.equals("")) {
						messageContentStr = aboutPraise.getInfantLoop()
								.getMsgContent();
					} else {
						messageContentStr = "分享图片";
					}

				} else if ("TEXT".equals(quanMessage.getLoopType())) {
					// 完全的文字说说，没有分享固定的连接。和一张头像
					ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+
							LannovikApplication.getInstance().getHeadkey(),
							lHolderView.getImages_0());

					// For TEXT the preview image comes from the application-wide head key rather
					// than the post.
					messageContentStr = aboutPraise.getInfantLoop()
							.getMsgContent();

				} else if ("URL".equals(quanMessage.getLoopType())) {

					// For URL posts the article image is used as given, without the storage
					// prefix, and the caption is the article thumbnail.
					Article article = quanMessage.getArticle();
					if (article.getImg() != null && !article.getImg().equals("")) {
						ImageUtils.loadNetImage(article.getImg(), lHolderView.getImages_0());
					}

					messageContentStr = article.getThumbnail();

				}

				// An unmatched loop type leaves the string null, which clears the caption.
				lHolderView.getMsg_content().setText(messageContentStr);
				lHolderView.getMsg_user().setText("@"
						+ aboutPraise.getInfantLoop().getSendName());
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's views after a single lookup. huifuBtn and messageItem are public fields used
	 * directly.
	 */
	class HolderView implements Serializable {

		private static final long serialVersionUID = 1L;

		private ImageView avatar_large;

		private TextView praise_name;

		private TextView praise_datetime;

		private ImageView images_0;

		private TextView msg_user;

		private TextView msg_content;
		public Button huifuBtn;
		public View messageItem;

		public ImageView getAvatar_large() {
			return avatar_large;
		}

		public void setAvatar_large(ImageView avatar_large) {
			this.avatar_large = avatar_large;
		}

		public TextView getPraise_name() {
			return praise_name;
		}

		public void setPraise_name(TextView praise_name) {
			this.praise_name = praise_name;
		}

		public TextView getPraise_datetime() {
			return praise_datetime;
		}

		public void setPraise_datetime(TextView praise_datetime) {
			this.praise_datetime = praise_datetime;
		}

		public ImageView getImages_0() {
			return images_0;
		}

		public void setImages_0(ImageView images_0) {
			this.images_0 = images_0;
		}

		public TextView getMsg_user() {
			return msg_user;
		}

		public void setMsg_user(TextView msg_user) {
			this.msg_user = msg_user;
		}

		public TextView getMsg_content() {
			return msg_content;
		}

		public void setMsg_content(TextView msg_content) {
			this.msg_content = msg_content;
		}

	}

}
