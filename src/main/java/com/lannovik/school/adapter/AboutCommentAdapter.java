/*
 * Shows a list of comments on circle posts, one row per AboutComment, and each row opens
 * CommentListActivity for that comment's post. getView reuses recycled rows through a HolderView
 * kept as the row's tag. Each bind fills the commenter's name, time, text and avatar. It then
 * fills a preview of the commented post, whose image and text depend on the post's loop type. The
 * row body opens the post. The reply button opens the same screen and also passes a request code
 * and a Comment that identifies the commenter being answered.
 */
package com.lannovik.school.adapter;

import android.annotation.SuppressLint;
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
import com.lannovik.school.domain.AboutComment;
import com.lannovik.school.domain.Article;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.util.VeDate;
import com.easemob.im.utils.ImageUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 评论列表
 */
@SuppressLint("InflateParams")
public class AboutCommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so getCount and getItem read the caller's list directly; the
	 * caller must call notifyDataSetChanged after changing it.
	 */
	private List<AboutComment> mAboutComment;

	public AboutCommentAdapter(Context context, List<AboutComment> aboutComment) {
		this.mContext = context;
		this.mAboutComment = aboutComment;
	}

	@Override
	public int getCount() {
		return mAboutComment.size();
	}

	@Override
	public Object getItem(int position) {
		return mAboutComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when earlier items are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AboutComment aboutComment = mAboutComment.get(position);
		HolderView lHolderView = null;
		// A new row is inflated only when the ListView offers no recycled view; otherwise the
		// holder saved as its tag supplies the child views without further findViewById calls.
		if (convertView == null) {
			// Inflating with a null parent ignores the layout root's own layout parameters; the
			// SuppressLint on the class silences the lint warning this raises.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quan_about_comment_item, null);
			lHolderView = new HolderView();

			lHolderView.setComment_name((TextView) convertView
					.findViewById(R.id.comment_name));
			lHolderView.setComment_datetime((TextView) convertView
					.findViewById(R.id.comment_datetime));
			lHolderView.setAvatar_large((ImageView) convertView
					.findViewById(R.id.avatar_large));
			lHolderView.setComment_msg((TextView) convertView
					.findViewById(R.id.comment_msg));
			lHolderView.setMsg_content((TextView) convertView
					.findViewById(R.id.msg_content));
			lHolderView.setImages_0((ImageView) convertView
					.findViewById(R.id.images_0));
			lHolderView.setMsg_user((TextView) convertView
					.findViewById(R.id.msg_user));
			lHolderView.setContentItem(convertView
					.findViewById(R.id.content_item));
			lHolderView.huifuBtn = (Button) convertView
					.findViewById(R.id.huifu);
			// The holder must be stored here, because the else branch reads it back with an
			// unchecked cast.
			convertView.setTag(lHolderView);

		} else {
			lHolderView = (HolderView) convertView.getTag();
		}
		// For a null item nothing below runs and the view is returned as it was.
		if (aboutComment != null) {
			lHolderView.getComment_datetime().setText(
					VeDate.friendly_time(aboutComment.getCommentDatetime()));
			lHolderView.getComment_name().setText(aboutComment.getCommentName());
			lHolderView.getComment_msg()
					.setText(aboutComment.getCommentMsg());
			// Only a non-empty avatar key is appended to the fixed storage prefix and loaded; a
			// null or empty key starts no load.
			if (!TextUtils.isEmpty(aboutComment.getAvatarLarge())) {
				ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+
						aboutComment.getAvatarLarge(),
						lHolderView.getAvatar_large());
			}
			// Listeners are set on every bind, replacing whatever a recycled row carried, so a
			// click acts on the item now shown. The message travels as an intent extra, so its
			// type must be Serializable or Parcelable.
			lHolderView.contentItem.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CommentListActivity.class);

					// Read at click time, whereas the reply button below uses the message captured
					// when the row was bound.
					QuanMessage quanmessage = aboutComment.getInfantLoop();
					intent.putExtra("msg", quanmessage);
					mContext.startActivity(intent);
				}
			});
			final QuanMessage quanMessage = aboutComment.getInfantLoop();
			// Besides the message, the reply button passes the "tag" request code and, as
			// "comment", a Comment made from this item's commenter id, commenter name and comment
			// id.
			lHolderView.huifuBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CommentListActivity.class);
					intent.putExtra("msg", quanMessage);
					intent.putExtra("tag", CommentListActivity.REQ_CODE_COMMENT);
					Comment comment = new Comment();
					// 给评论者发信息。
					comment.setSendUserId(aboutComment.getUserId());
					comment.setSendUserName(aboutComment.getCommentName());
					comment.setId(aboutComment.getCommentid());
					intent.putExtra("comment", comment);
					mContext.startActivity(intent);
				}
			});

			if (quanMessage != null) {
				// A recycled row's preview image goes first (an empty address shows the empty
				// placeholder and stops its loading); a post with an image loads its own below.
				ImageUtils.loadNetImage(null, lHolderView.getImages_0());
				String messageContentStr = null;
				// For IMG posts the preview image is the small version of the first image, and
				// only when the image list is non-empty.
				if ("IMG".equals(quanMessage.getLoopType())) {
					// 判断是否有图片
					if (quanMessage.getImgs() != null
							&& quanMessage.getImgs().size() > 0) {
						ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+
								aboutComment.getInfantLoop().getImgs().get(0).getSmallImg(),
								lHolderView.getImages_0());
					}

					if (aboutComment.getInfantLoop().getMsgContent() != null
							&& !aboutComment.getInfantLoop().getMsgContent()
									.equals("")) {
						messageContentStr = aboutComment.getInfantLoop()
								.getMsgContent();
					} else {
						// Used when the post text is null or empty, so an image-only post still
						// shows a caption.
						messageContentStr = "分享图片";
					}

				} else if ("TEXT".equals(quanMessage.getLoopType())) {
					// 完全的文字说说，没有分享固定的连接。和一张头像
					ImageUtils.loadNetImage("http://lannovik.oss-cn-hangzhou.aliyuncs.com/"+
							LannovikApplication.getInstance().getHeadkey(),
							lHolderView.getImages_0());

					// The image loaded just above comes from the application-wide head key, not
					// from this post; the text is the post content as is.
					messageContentStr = aboutComment.getInfantLoop()
							.getMsgContent();

				} else if ("URL".equals(quanMessage.getLoopType())) {

					// The article image is loaded as given, without the storage prefix, and the
					// caption is the article's thumbnail field.
					Article article = quanMessage.getArticle();
					if (article.getImg() != null && !article.getImg().equals("")) {
						ImageUtils.loadNetImage(article.getImg(), lHolderView.getImages_0());
					}

					messageContentStr = article.getThumbnail();

				}

				// If the loop type matched none of IMG, TEXT or URL, messageContentStr is still
				// null and the view is cleared.
				lHolderView.getMsg_content().setText(messageContentStr);
				lHolderView.getMsg_user().setText("@"
						+ aboutComment.getInfantLoop().getSendName());
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views, found once at inflation. huifuBtn and contentItem are read as
	 * fields rather than through getters.
	 */
	class HolderView implements Serializable {

		private static final long serialVersionUID = 1L;

		private TextView comment_name;

		private TextView comment_datetime;

		private ImageView avatar_large;

		private TextView comment_msg;

		private TextView msg_content;

		private ImageView images_0;

		private TextView msg_user;

		private View contentItem;
		public Button huifuBtn;

		public TextView getMsg_user() {
			return msg_user;
		}

		public void setMsg_user(TextView msg_user) {
			this.msg_user = msg_user;
		}

		public TextView getComment_name() {
			return comment_name;
		}

		public void setComment_name(TextView comment_name) {
			this.comment_name = comment_name;
		}

		public TextView getComment_datetime() {
			return comment_datetime;
		}

		public void setComment_datetime(TextView comment_datetime) {
			this.comment_datetime = comment_datetime;
		}

		public ImageView getAvatar_large() {
			return avatar_large;
		}

		public void setAvatar_large(ImageView avatar_large) {
			this.avatar_large = avatar_large;
		}

		public TextView getComment_msg() {
			return comment_msg;
		}

		public void setComment_msg(TextView comment_msg) {
			this.comment_msg = comment_msg;
		}

		public TextView getMsg_content() {
			return msg_content;
		}

		public void setMsg_content(TextView msg_content) {
			this.msg_content = msg_content;
		}

		public ImageView getImages_0() {
			return images_0;
		}

		public void setImages_0(ImageView images_0) {
			this.images_0 = images_0;
		}

		public View getContentItem() {
			return contentItem;
		}

		public void setContentItem(View contentItem) {
			this.contentItem = contentItem;
		}

	}

}
