/*
 * Binds a caller-owned LinkedList of MsgContent posts to list rows. Each row shows the author,
 * time, text, avatar, an image grid, a praise line and at most 14 comment rows. getView reuses
 * rows through ViewHolder and rebinds every part from the message at that position, so a recycled
 * row does not keep the previous post's comments or grid files. A praise tap changes the message's
 * praise list at once, then zanRequest posts it through the application's shared Volley queue and
 * removes it again if the request fails. Reply and comment taps pass the post id, row position and
 * target user to BottomInputDialogActivity, and image taps open ImagePagerActivity.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.HttpImage;
import com.lannovik.school.domain.LoopComment;
import com.lannovik.school.domain.MsgContent;
import com.lannovik.school.domain.Praises;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.VeDate;
import com.lannovik.school.view.BottomInputDialogActivity;
import com.lannovik.school.view.CircleImageView;
import com.lannovik.school.view.NoScrollGridView;
import com.lannovik.school.view.photoview.ImagePagerActivity;
import com.lannovik.school.volley.JsonObjectPostRequest;
import com.easemob.im.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈圈广场适配器
 *
 */
public class QuanMessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private RequestQueue mQueue;
	private Resources resources;
	/**
	 * 刷新位置
	 */
	private int refreshPosition = -1;
	private LinkedList<MsgContent> linkedList;
	private Context mContext;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so changes the caller makes to it
	 * appear after notifyDataSetChanged. The Volley queue is the application-wide one, shared with
	 * other requests.
	 */
	public QuanMessageAdapter(LinkedList<MsgContent> linkedList, Context context) {
		mInflater = LayoutInflater.from(context);
		this.linkedList = linkedList;
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		resources = context.getResources();
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return linkedList.size();
	}

	@Override
	public MsgContent getItem(int position) {
		return linkedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when posts are inserted or removed.
		return position;
	}
	
	/**
	 * setCompoundDrawables draws nothing unless the drawable already has bounds, so the bounds are
	 * set to the drawable's minimum size first. The drawable goes to the left of the text.
	 */
	public void changeZan(TextView tv, int drawableId){
		Drawable drawable= resources.getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	
	/**
	 * Reports whether the current user already praised, comparing the user id string with each
	 * creator number as text. An empty or null list (no praises yet) returns false.
	 */
	public boolean existsZan(List<Praises> praises){
		if(praises == null)
			return false;
		for(int i = 0; i < praises.size(); i++){
			Praises praise = praises.get(i);
			if(LannovikApplication.getInstance().getUserid().equals(
									String.valueOf(praise.getCreator())))
				return true;
		}
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_layout, null);
			
			holder.header = (CircleImageView) convertView.findViewById(R.id.content_icon);
			holder.name = (TextView) convertView.findViewById(R.id.content_name);
			holder.datetime = (TextView) convertView.findViewById(R.id.content_time);
			holder.content = (TextView) convertView.findViewById(R.id.content_message);
			holder.imgGridView = (NoScrollGridView) convertView.findViewById(R.id.content_img_gridView);
			holder.replyText = (TextView) convertView.findViewById(R.id.content_text_review);
			holder.zanText = (TextView) convertView.findViewById(R.id.content_text_zan);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.content_comment_layout);
			holder.zanContent = (TextView) convertView.findViewById(R.id.zan_content);
			holder.aixinSolid = (ImageView) convertView.findViewById(R.id.content_aixin_solid);
			// Comment rows are built once when the row is first inflated. The binding code further
			// down clears the layout and rebuilds them for whatever message the row currently
			// shows.
			if(linkedList.size() > 0){
				final MsgContent msg = linkedList.get(position);
				addComment(msg, holder.commentLayout, position);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(linkedList.size() > 0){
			final MsgContent msg = linkedList.get(position);
			holder.name.setText(msg.getSendName());
			holder.datetime.setText(VeDate.friendly_time(msg.getSendDatetime()));
			if(TextUtils.isEmpty(msg.getMsgContent()))
				holder.content.setVisibility(View.GONE);
			else{
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(msg.getMsgContent());
			}
			
			holder.replyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A post whose files are still local (isFileIsLoc) ignores reply taps, and
					// praise taps below do the same.
					if(msg.isFileIsLoc())
						return;
					// The dialog gets the post id as loopId and the post's author as the user
					// being answered, with "TYPE_COMMENT" marking a top-level comment.
					Intent intent = new Intent(mContext, BottomInputDialogActivity.class);
					intent.putExtra("type", "TYPE_COMMENT");
					intent.putExtra("position", position);
					intent.putExtra("loopId", msg.getId());
					intent.putExtra("acceptUserName", msg.getSendName());
					intent.putExtra("acceptUserId", msg.getUserId());
					mContext.startActivity(intent);
				}
			});
			
			final List<Praises> praises = msg.getPraises();
			// 判断是否赞过了
			if(praises != null && existsZan(praises)){
				// yizan is the already-praised icon and zan_ic the plain one, the same pair
				// onAnimationEnd switches between.
				changeZan(holder.zanText, R.drawable.yizan);
			}else{
				changeZan(holder.zanText, R.drawable.zan_ic);
			}
			// Names are joined after a two-tab indent, for example "\t\tA、B、C". A praise with an
			// empty name adds no text, but its separator is still appended, so names "A", "" and
			// "C" give "\t\tA、、C".
			if(praises != null && praises.size() > 0){
				holder.zanContent.setText("\t\t");
				for(int i = 0; i <praises.size(); i++){
					Praises praise = praises.get(i);
					if(!TextUtils.isEmpty(praise.getPraiseName()))
						holder.zanContent.append(praise.getPraiseName());
					if(i != praises.size() - 1)
						holder.zanContent.append("、");
				}
				holder.zanContent.setVisibility(View.VISIBLE);
				holder.aixinSolid.setVisibility(View.VISIBLE);
			}else{
				holder.zanContent.setVisibility(View.GONE);
				holder.aixinSolid.setVisibility(View.GONE);
			}
			
			holder.zanText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(msg.isFileIsLoc())
						return;
					// A second tap by a user who already praised does nothing, and neither the
					// animation nor the request starts.
					if(existsZan(msg.getPraises()))
						return;
					Animation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
					        Animation.RELATIVE_TO_SELF, 0.5f, 
					        Animation.RELATIVE_TO_SELF, 0.5f);
					// The 1000 ms scale pops the icon around its centre. When it ends the icon
					// shows whether the praise still stands (a failed request takes it back).
					scaleAnimation.setDuration(1000);
					v.startAnimation(scaleAnimation);
					scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
						
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							changeZan((TextView)v, existsZan(msg.getPraises()) ? R.drawable.yizan : R.drawable.zan_ic);
							
						}
					});
					
					Praises praise = new Praises();
					// The creator is stored as a number parsed from the user id string, and
					// existsZan compares it back as text.
					praise.setCreator(Integer.valueOf(LannovikApplication.getInstance().getUserid()));
					praise.setPraiseName(LannovikApplication.getInstance().getCurrentUserNick());
					// The local praise is appended right after the redraw request, before the
					// server answers. A failed request shows a toast and removes it again.
					notifyDataSetChanged();
					if(msg.getPraises() == null)//还没有人赞过
						msg.setPraises(new ArrayList<Praises>());
					msg.getPraises().add(praise);//前台更新
					
					//网络请求
					HashMap<String, String> map = new HashMap<>();
					map.put("userid", LannovikApplication.getInstance().getUserid());
					map.put("type", LannovikApplication.getInstance().getRole());
					map.put("loopId", msg.getId()+"");
					zanRequest(map, msg, praise);
				}
			});
			// The avatar URL is the image host followed by the user key. Without a key, the row
			// shows the default avatar so that a recycled row does not keep another user's
			// picture.
			if(!TextUtils.isEmpty(msg.getUserKey())){
				ImageUtils.loadNetImage("http://images.school-app.example/" + msg.getUserKey(), holder.header);
			}else{
					holder.header.setImageResource(R.drawable.touxiang);
			}
			
			if(msg.isFileIsLoc()){
				String[] locImgs =msg.getLocImgs();
				if(msg.isFileIsLoc() && locImgs != null){
					holder.imgGridView.setVisibility(View.VISIBLE);
					// A recycled row keeps its grid adapter, so new files are swapped into it
					// instead of creating a new adapter on every bind.
					MyGridAdapter adapter = (MyGridAdapter) holder.imgGridView.getAdapter();
					if(adapter != null){
						adapter.setFiles(locImgs);
						adapter.notifyDataSetChanged();
					}else
						holder.imgGridView.setAdapter(new MyGridAdapter(locImgs, mContext));
					// Local images cannot be browsed. Clearing the listener drops any click
					// handler left by a remote-image post that used this row before.
					holder.imgGridView.setOnItemClickListener(null);
				}else{
					holder.imgGridView.setVisibility(View.GONE);
				}
			}else{
				final List<HttpImage> imgs =msg.getImgs();
				if(imgs == null || imgs.size() <= 0){
					holder.imgGridView.setVisibility(View.GONE);
				}else{
					// The small and large arrays are built from the same list in the same order,
					// so a tapped grid index selects the matching large image.
					String[] smallUrls = smallListToArray(imgs);
					final String[] largeUrls = largeListToArray(imgs);
					
					holder.imgGridView.setVisibility(View.VISIBLE);
					MyGridAdapter adapter = (MyGridAdapter) holder.imgGridView.getAdapter();
					if(adapter != null){
						adapter.setFiles(smallUrls);
						adapter.notifyDataSetChanged();
					}else
						holder.imgGridView.setAdapter(new MyGridAdapter(smallUrls, mContext));
					holder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							imageBrower(position, largeUrls);
						}
					});
				}
				
			}
			List<Comment> comments = msg.getComments();
			if(comments != null && comments.size() > 0){
				// Earlier rows are removed before rebuilding, because the layout still holds rows
				// added at inflation time or by the post this view showed before.
				holder.commentLayout.removeAllViews();
				addComment(msg, holder.commentLayout, position);
				convertView.setTag(holder);
			}else
				holder.commentLayout.removeAllViews();
			
			
		}
		return convertView;
	}

	
	
	/**
	 * Each entry is the image host followed by that image's small-image key. An empty list gives
	 * an empty array.
	 */
	public String[] smallListToArray(List<HttpImage> imgs){
	String[] urls = new String[imgs.size()];
	for(int i = 0; i < imgs.size(); i++)
		urls[i] = "http://images.school-app.example/" + imgs.get(i).getSmallImg();
	return urls;
	}
	/**
	 * Builds the full-size URLs in the same way and in the same order as smallListToArray.
	 */
	public String[] largeListToArray(List<HttpImage> imgs){
		String[] urls = new String[imgs.size()];
		for(int i = 0; i < imgs.size(); i++)
			urls[i] = "http://images.school-app.example/" + imgs.get(i).getLargeImg();
		return urls;
		}

	
	/**
	 * 图片浏览
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String[] urls) {
		// The pager receives every large URL together with the tapped index, so it opens on that
		// image and can page through the rest.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	
	/**
	 * Appends up to 14 rows, counting top-level comments and nested replies together, and a "more"
	 * row when there are more. For example, 10 comments with 1 reply each show 7 comments with
	 * their replies and the "more" row.
	 */
	private void addComment(final MsgContent msg, LinearLayout commentLayout, final int position){
		List<Comment> comments = msg.getComments();
		if(comments == null)
			return;
		// 最多显示14条评论
		int countSize = 0;
		// The loop always runs over every comment, even after the 14-row limit is reached, because
		// the count it keeps decides below whether the "more" row appears.
		for(int i = 0; i < comments.size(); i++){
			if(countSize < 14){
				final Comment c = comments.get(i);
				LinearLayout comment = (LinearLayout) mInflater.inflate(R.layout.item_comment_textview, null);
				TextView username = (TextView) comment.findViewById(R.id.comment_username);
				username.setText(c.getSendUserName() + "：");
				TextView content = (TextView) comment.findViewById(R.id.comment_content);
				content.setText(c.getCommentMsg());
				
				// Tapping a top-level comment opens a "TYPE_REPLY" dialog with that comment's id,
				// addressed to the comment's sender.
				comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, BottomInputDialogActivity.class);
						intent.putExtra("type", "TYPE_REPLY");
						intent.putExtra("commentId", c.getId());
						intent.putExtra("position", position);
						intent.putExtra("loopId", msg.getId());
						intent.putExtra("acceptUserName", c.getSendUserName());
						intent.putExtra("acceptUserId", c.getSendUserId());
						mContext.startActivity(intent);
					}
				});
				countSize ++;
				commentLayout.addView(comment);
				List<LoopComment> loopComments = c.getLoopComments();
				if(loopComments != null){
					for(int j = 0; j < loopComments.size(); j++){
						if(countSize < 14){
							final LoopComment loopComment = loopComments.get(j);
							// A reply row shows the sender's name, then the receiver's name
							// followed by a colon, then the reply text.
							LinearLayout cmt = (LinearLayout) mInflater.inflate(R.layout.item_comment_reply, null);
							TextView rename = (TextView) cmt.findViewById(R.id.comment_reply_username);
							rename.setText(loopComment.getSendUserName());
							TextView tousername = (TextView) cmt.findViewById(R.id.comment_reply_tousername);
							tousername.setText(loopComment.getAcceptUserName() + "：");
							TextView cot = (TextView) cmt.findViewById(R.id.comment_content);
							cot.setText(loopComment.getCommentMsg());
							
							cmt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, BottomInputDialogActivity.class);
									intent.putExtra("type", "TYPE_REPLY");
									// A nested reply passes its quote id as commentId, so the new
									// reply is filed under the comment it quotes. The sender of
									// the tapped reply becomes the new receiver.
									intent.putExtra("commentId", loopComment.getQuoteId());
									intent.putExtra("position", position);
									intent.putExtra("loopId", msg.getId());
									intent.putExtra("acceptUserName", loopComment.getSendUserName());
									intent.putExtra("acceptUserId", loopComment.getSendUserId());
									mContext.startActivity(intent);
								}
							});
							commentLayout.addView(cmt);
						}
						countSize ++;//超出的也计数
					}
				}
			}else
				countSize ++;//超出的也计数
			
		}
		// Rows past the 14th are counted but not shown, so countSize above 14 adds the "more" row.
		if(countSize > 14){
			TextView comment = (TextView) mInflater.inflate(R.layout.item_comment_more, null);
			commentLayout.addView(comment);
			comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	
	/**
	 * Holds the views looked up once for each inflated row, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public CircleImageView header;
		public TextView name;
		public TextView datetime;
		public TextView form;
		public TextView shareText;
		public TextView replyText;
		public TextView zanText;
		public TextView content;
		public NoScrollGridView imgGridView;
		public LinearLayout commentLayout;
		public TextView zanContent;
		public ImageView aixinSolid;
	}



	/**
	 * Starts at -1. In this class the value is only stored and returned for callers.
	 */
	public int getRefreshPosition() {
		return refreshPosition;
	}

	public void setRefreshPosition(int refreshPosition) {
		this.refreshPosition = refreshPosition;
	}
	
	/**
	 * Posts the user id, role and post id to the praise endpoint. Only a response whose code
	 * equals Constant.CODE.SUCCESS keeps the local praise.
	 */
	private void zanRequest(HashMap<String, String> map, final MsgContent msg, final Praises praise){
		JsonObjectPostRequest jsonPostRequest = new JsonObjectPostRequest("http://www.school-app.example/phone/rpc/InfantLoopRpc/praiseLoop.json", 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A failure code, a missing or unparsable code, or a network error shows the
					// failure toast and takes the local praise back.
					int code = Constant.CODE.SUCCESS;
					code = response.getInt("code");
					if(code != Constant.CODE.SUCCESS)
						throw new Exception("praise refused: " + code);
				} catch (Exception e) {
					Toast.makeText(mContext, "请求失败！", Toast.LENGTH_LONG).show();
					// Removes the praise object that the click handler appended, then redraws the
					// list so the praise line and icon no longer show it.
					msg.getPraises().remove(praise);
					notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "请求失败！", Toast.LENGTH_LONG).show();
				msg.getPraises().remove(praise);
				notifyDataSetChanged();
			}
		}, map);
		// Volley delivers both listeners on the main thread, so they can show toasts and call
		// notifyDataSetChanged directly.
		mQueue.add(jsonPostRequest);
	}
}
