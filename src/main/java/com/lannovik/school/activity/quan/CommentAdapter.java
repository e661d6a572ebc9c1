/*
 * Binds each Comment to a recycled row: an avatar from the image server or a default drawable, the
 * sender name, a relative time from VeDate, and the message with smileys turned into spans. When
 * the comment quotes another one, a reply prefix goes in front, and its "@name：" part is a
 * QuanAtClickSpan.
 */
package com.lannovik.school.activity.quan;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.util.VeDate;
import com.lannovik.school.view.CircleImageView;
import com.easemob.im.utils.ImageUtils;
import com.easemob.im.utils.SmileUtils;

import java.util.List;

/**
 * 动态详情页的评论列表：头像、名字、时间和评论内容（回复时带 "回复 @名字："）
 */
public class CommentAdapter extends BaseAdapter {

	private List<Comment> comments;
	private CommentListActivity context;
	private LayoutInflater inflater;

	public CommentAdapter(List<Comment> comments, CommentListActivity context) {
		this.comments = comments;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their views cached in a ViewHolder tag, so scrolling only
		// rebinds data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.quan_item_comment, null);
			holder = new ViewHolder();
			holder.header = (CircleImageView) convertView.findViewById(R.id.comment_header);
			holder.name = (TextView) convertView.findViewById(R.id.comment_username);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		if (!TextUtils.isEmpty(comment.getSendUserKey())) {
			ImageUtils.loadNetImage("http://images.school-app.example/" + comment.getSendUserKey(), holder.header);
		} else {
			// Set explicitly so that a recycled row does not keep the avatar of the previous
			// sender.
			holder.header.setImageResource(R.drawable.touxiang);
		}
		holder.name.setText(comment.getSendUserName());
		holder.time.setText(VeDate.friendly_time(comment.getCommentDatetime()));
		Spannable span = SmileUtils.getSmiledText(context, comment.getCommentMsg());
		// Built fresh for each row, so a recycled TextView never carries the previous reply
		// prefix.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (comment.getQuoteId() != null) {
			String atStr = "回复 @" + comment.getAcceptUserName() + "：";
			SpannableString atSpan = new SpannableString(atStr);
			// The span starts at index 3, the "@", after two characters and a space: for a name
			// "ab" the prefix is 7 characters and the span covers "@ab：".
			atSpan.setSpan(new QuanAtClickSpan(), 3, atStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(atSpan);
		}
		ssb.append(span);
		holder.content.setText(ssb, TextView.BufferType.SPANNABLE);
		return convertView;
	}

	static class ViewHolder {
		CircleImageView header;
		TextView name;
		TextView time;
		TextView content;
	}
}
