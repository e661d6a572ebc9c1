/*
 * Binds a list of circle posts to recycled rows: author, time, text, an optional article card,
 * praise and comment counts, inline comments and an image grid. getView fills each row from the
 * shared LinkedList and wires click listeners that open the comment list, the share sheet, the
 * article page or the image pager. A praise tap sends a POST through the application's Volley
 * queue. The `praising` set and the post's own praise flag together keep a post to one praise
 * request in flight and stop repeat praises. The server response updates the post object in place
 * and redraws the list.
 */
package com.lannovik.school.activity.quan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.fragment.ShowHtmlFromServerActity;
import com.lannovik.school.adapter.MyGridAdapter;
import com.lannovik.school.domain.Article;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.HttpImage;
import com.lannovik.school.domain.Praises;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.VeDate;
import com.lannovik.school.view.CircleImageView;
import com.lannovik.school.view.NoScrollGridView;
import com.lannovik.school.view.photoview.ImagePagerActivity;
import com.lannovik.school.volley.JsonObjectPostRequest;
import com.easemob.im.utils.ImageUtils;
import com.easemob.im.utils.SmileUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each row is cached in a ViewHolder on the row view. A row's content depends only on the
 * QuanMessage at its position, so the caller must call notifyDataSetChanged after changing the
 * shared list.
 */
public class QuanMessageAdapter extends BaseAdapter implements Handler.Callback{

	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, not a copy, so any change the caller makes appears on the
	 * next redraw.
	 */
	private LinkedList<QuanMessage> linkedList;
	private Activity mContext;
	private RequestQueue mQueue;
	private Resources resources;//取得drawable
	/**
	 * Starts at -1, meaning no position set. It is only stored and returned here.
	 */
	private int refreshPosition=-1;
	/**
	 * Holds a post id from the praise tap until its response or error arrives. HashSet.add
	 * returning false is what rejects a second tap during that window.
	 */
	private HashSet<Long> praising = new HashSet<Long>();//赞请求未返回的动态
	@SuppressWarnings("deprecation")
	public QuanMessageAdapter(LinkedList<QuanMessage> linkedList,Activity context) {
		this.mInflater = LayoutInflater.from(context);
		this.linkedList = linkedList;
		// Every request from this adapter goes through the one application-wide queue.
		this.mQueue = LannovikApplication.getInstance().getRequestQueue();
		this.resources = context.getResources();
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return linkedList.size();
	}
	@Override
	public QuanMessage getItem(int position) {
		return linkedList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when posts are inserted or removed.
		return position;
	}
	
	
	/**
	 * setCompoundDrawables does not size the drawable itself. Without setBounds to its minimum
	 * size, the icon would have empty bounds and draw nothing.
	 */
	public void changeZan(TextView tv,int imgID){
		Drawable drawable= resources.getDrawable(imgID);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable,null,null,null);
	}
	
	/**
	 * Compares the logged-in user id string with each praise creator's id turned into a string. It
	 * returns true on the first match and false for an empty list.
	 */
	public boolean existsZan(List<Praises> praises){
		for (int i=0;i<praises.size();i++){
			Praises praise = praises.get(i);
			if (LannovikApplication.getInstance().getUserid().equals(String.valueOf(praise.getCreator()))){
				return true;
			}
		}
		return false;
	}
	
	public void loadHtmlLyaout(final Article article,LinearLayout parent){
		// The container may come from a recycled row, so old article cards are removed before one
		// freshly inflated card is added.
		parent.removeAllViews();
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.quan_item_html, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.quan_html_icon);
		TextView  title = (TextView) layout.findViewById(R.id.quan_html_title);
		TextView introduction = (TextView) layout.findViewById(R.id.quan_html_introduction);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShowHtmlFromServerActity.class);
				intent.putExtra("htmlURL", article.getUrl());
				intent.putExtra("title", article.getTitle());
				mContext.startActivity(intent);
				
			}
		});
		// Image, title and introduction are set only when non-empty, so missing fields keep the
		// defaults from the fresh layout.
		if (!TextUtils.isEmpty(article.getImg())){
			ImageUtils.loadNetImage(article.getImg(), iv);
		}
		
		if (!TextUtils.isEmpty(article.getTitle())){
			title.setText(article.getTitle());
		}
		if (!TextUtils.isEmpty(article.getThumbnail())){
			introduction.setText(article.getThumbnail());
		}
		parent.addView(layout);
	}
	
	/**
	 * The share SDK is initialised on every call before the share dialog is built. Title, link,
	 * text and image all come from the post.
	 */
	private void showShare(final QuanMessage msg) {
		
		 ShareSDK.initSDK(mContext);
		 OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		 oks.setTitle("贝萌分享");
		// titleUrl QQ和QQ空间跳转链接
		 oks.setTitleUrl("http://www.school-app.example/loop.htm?loopid="+msg.getId());
		// text是分享文本，所有平台都需要这个字段
		 if (!TextUtils.isEmpty(msg.getMsgContent())){
			 // Empty post text falls back to a fixed share caption, because the share text field
			 // is needed by all platforms.
			 oks.setText(msg.getMsgContent());
		 }else{
			 oks.setText("贝萌分享");
		 }
		 // A post with images shares the large version of its first image. A post without images
		 // shares the logo from the same image host.
		 if (msg.getImgs()!=null && msg.getImgs().size()>0){
			 String imgURL = "http://images.school-app.example/"+msg.getImgs().get(0).getLargeImg();
			 oks.setImageUrl(imgURL);
		 }else {
			 oks.setImageUrl("http://images.school-app.example/"+"logo.png");
		 }
		// url仅在微信（包括好友和朋友圈）中使用
		 oks.setUrl("http://www.school-app.example/loop.htm?loopid="+msg.getId());
		// 启动分享GUI
		 oks.show(mContext);
	 }
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder reuse: views are looked up once when a row is inflated. Later binds only
		// read the tag.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.quan_item_message, null);
			
			holder.header = (CircleImageView) convertView.findViewById(R.id.content_icon);
			holder.name = (TextView) convertView.findViewById(R.id.content_name);
			holder.datetime = (TextView) convertView.findViewById(R.id.content_time);
			holder.content = (TextView) convertView.findViewById(R.id.content_message);
			holder.imgGridView = (NoScrollGridView) convertView.findViewById(R.id.content_img_gridView);
			holder.replyText = (TextView) convertView.findViewById(R.id.content_text_review);
			holder.zanText = (TextView) convertView.findViewById(R.id.content_text_zan);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.content_comment_layout);
			holder.contentShareLayout = (LinearLayout)convertView.findViewById(R.id.content_share_layout);
			holder.zanContent = (TextView) convertView.findViewById(R.id.zan_content);
			holder.aixinSolid = (ImageView) convertView.findViewById(R.id.content_aixin_solid);
			holder.locaction = (TextView) convertView.findViewById(R.id.quan_icon_locaction);
			holder.line1 = convertView.findViewById(R.id.line_1);
			holder.shareText = (TextView) convertView.findViewById(R.id.quan_tv_share);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards against binding when the list has been emptied. The recycled row is then returned
		// unchanged.
		if (linkedList.size()>0){
			final QuanMessage msg = linkedList.get(position);
			holder.name.setText(msg.getSendName());
			holder.datetime.setText(VeDate.friendly_time(msg.getSendDatetime()));
			if (!TextUtils.isEmpty(msg.getUserKey())){
				// The avatar key is appended to the image host prefix. A post without a key gets
				// the default avatar, so a recycled row never keeps another author's picture.
				ImageUtils.loadNetImage("http://images.school-app.example/"+msg.getUserKey(), holder.header);
			}else {
				holder.header.setImageResource(R.drawable.touxiang);
			}
			if (TextUtils.isEmpty(msg.getMsgContent())){
				holder.content.setVisibility(View.GONE);
			}else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(msg.getMsgContent());
			}
			// Only posts whose loop type is "URL" and which carry an article show the card. All
			// other posts hide the container, which may still hold a card from a recycled row.
			if (!TextUtils.isEmpty(msg.getLoopType()) && "URL".equals(msg.getLoopType()) && msg.getArticle() !=null){
				holder.contentShareLayout.setVisibility(View.VISIBLE);
				loadHtmlLyaout(msg.getArticle(), holder.contentShareLayout);
			}else {
				holder.contentShareLayout.setVisibility(View.GONE);
			}
			
			// The location line always shows the current user's school name, not a value from the
			// post.
			holder.locaction.setText(LannovikApplication.getInstance().getSchoolname());
			Integer praiseCount = msg.getPraiseCount();
			Integer commentCount = msg.getCommentCount();
			
			// A null or non-positive count shows as "0". For example, null gives "0" and 7 gives
			// "7".
			if (praiseCount !=null && praiseCount>0){
				holder.zanText.setText(""+msg.getPraiseCount());
			}else {
				holder.zanText.setText("0");
			}
			if (commentCount !=null && commentCount >0){
				holder.replyText.setText(""+msg.getCommentCount());
			}else {
				holder.replyText.setText("0");
			}
			
			// getIs_praise is a nullable Boolean, so null counts as not praised and gets the
			// normal icon.
			if (msg.getIs_praise() != null && msg.getIs_praise()){
				changeZan(holder.zanText,R.drawable.quan_icon_yizan);
			}else {
				changeZan(holder.zanText,R.drawable.quan_icon_normal);
			}
			//评论点击事件
			holder.replyText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the comment list only when isFileIsLoc is false. The row position goes
					// along so the result can be matched back to this post.
					if (!msg.isFileIsLoc()){
						Intent intent = new Intent(mContext,
								CommentListActivity.class);
						intent.putExtra("msg", msg);
						intent.putExtra("position", position);
						intent.putExtra("loopId", msg.getId());
						intent.putExtra("flag", 1);
						mContext.startActivityForResult(intent, QuanFragment.REQ_SEND_COMMENT); 
					}	
				}
			});
			
			holder.shareText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showShare(msg);
					
				}
			});
			
			//赞点击事件
			holder.zanText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The conditions short-circuit, so the id is added to `praising` only when the
					// first two checks pass. A set id therefore always means a request is actually
					// being sent.
					if (!msg.isFileIsLoc() && !Boolean.TRUE.equals(msg.getIs_praise()) && praising.add(msg.getId())){//上传文件成功后，才能赞，没赞过，不在赞的途中
						// The icon grows to 120% around its own centre over one second and then
						// snaps back.
						Animation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF,0.5F, Animation.RELATIVE_TO_SELF, 0.5F); 
						scaleAnimation.setDuration(1000); 
						v.startAnimation(scaleAnimation); 
						scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// The praised icon is shown right away as feedback before the
								// server answers.
								changeZan((TextView) v,R.drawable.quan_icon_yizan);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// When the animation ends, the icon follows the post's praise
								// flag. If no success has arrived within the second, it returns to
								// normal; a later success redraws the row through
								// notifyDataSetChanged.
								changeZan((TextView) v,Boolean.TRUE.equals(msg.getIs_praise()) ? R.drawable.quan_icon_yizan : R.drawable.quan_icon_normal);//赞没成功则复原
							}
						});
						Praises praise = new Praises();
						praise.setCreator(Integer.valueOf(LannovikApplication.getInstance().getUserid()));
						praise.setPraiseName(LannovikApplication.getInstance().getCurrentUserNick());
						
						// Redraws straight away, before the request is queued. The post's own
						// fields do not change until a successful response.
						notifyDataSetChanged();
						
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("userid", LannovikApplication.getInstance().getUserid());
						map.put("type", LannovikApplication.getInstance().getRole());
						// The post id is sent as text, together with the current user id and role.
						map.put("loopId", ""+msg.getId());
						zanRequest(map,msg);
					}
				}
			});
			
			// Runs for every bind, so comment rows from a recycled view are always rebuilt for
			// this post.
			loadCommentsView(msg, holder);
			
			if (msg.isFileIsLoc()){
				final String[] locImgs = msg.getLocImgs();
				if (msg.isFileIsLoc() && locImgs!=null){
					holder.imgGridView.setVisibility(View.VISIBLE);
					MyGridAdapter adapter = (MyGridAdapter)holder.imgGridView.getAdapter();
					// Both branches reuse the grid's existing adapter when there is one, which
					// avoids a new adapter on each scroll. A new adapter is set only on a row's
					// first bind.
					if (locImgs.length == 1){
						if (adapter != null){
							adapter.setFiles(locImgs);
							adapter.notifyDataSetChanged();
						}else {
							adapter = new MyGridAdapter(mContext);
							adapter.setFiles(locImgs);
							holder.imgGridView.setAdapter(adapter);
						}
					}else {
						if (adapter != null){
							adapter.setFiles(locImgs);
							adapter.notifyDataSetChanged();
						}else {
							adapter = new MyGridAdapter(mContext);
							adapter.setFiles(locImgs);
							holder.imgGridView.setAdapter(adapter);
						}
					}
					// Column count follows the image count: 1 gives one column, 2 or 4 give two
					// (so four form a 2x2 square), and any other count gives three.
					if (locImgs.length == 1){
						holder.imgGridView.setNumColumns(1);
					}else if (locImgs.length == 2 || locImgs.length==4) {
						holder.imgGridView.setNumColumns(2);
					}else {
						holder.imgGridView.setNumColumns(3);
					}
					adapter.notifyDataSetChanged();
					holder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
							// Local paths go to the pager marked TYPE_LOCAL, starting at the
							// tapped cell.
							imageBrower(position, locImgs,ImagePagerActivity.TYPE_LOCAL);
						}
					});
				}else {
					holder.imgGridView.setVisibility(View.GONE);
				}
			}else {
				
				List<HttpImage> imgs = msg.getImgs();

				if (imgs!=null && imgs.size()>0){
					final String[] smallUrls = smallListToArray(imgs);
					final String[] largeUrls = largeListToArray(imgs);
					holder.imgGridView.setVisibility(View.VISIBLE);
					MyGridAdapter adapter = (MyGridAdapter) holder.imgGridView.getAdapter();
					// A single remote image is shown from its large URL so it fills the one-column
					// grid. Several images use the small URLs, but a tap always opens the large
					// set.
					if (smallUrls.length == 1){
						if (adapter != null){
							adapter.setFiles(largeUrls);
							adapter.notifyDataSetChanged();
						} else {
							adapter = new MyGridAdapter(mContext);
							adapter.setFiles(largeUrls);
							holder.imgGridView.setAdapter(adapter);
						}
					}else {
						if (adapter != null){
							adapter.setFiles(smallUrls);
							adapter.notifyDataSetChanged();
						} else {
							adapter = new MyGridAdapter(mContext);
							adapter.setFiles(smallUrls);
							holder.imgGridView.setAdapter(adapter);
						}
					}
					if (smallUrls.length == 1){
						holder.imgGridView.setNumColumns(1);
					}else if (smallUrls.length == 2 || smallUrls.length==4) {
						holder.imgGridView.setNumColumns(2);
					}else {
						holder.imgGridView.setNumColumns(3);
					}
					adapter.notifyDataSetChanged();
					holder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
							// The pager gets the large URLs with type 0, and the index maps
							// directly because both arrays keep the order of the post's image
							// list.
							imageBrower(position,largeUrls,0);
						}
					});
				}else {
					holder.imgGridView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	private void loadCommentsView(final QuanMessage msg,ViewHolder holder){
		// Clears comment rows left over from a recycled row. The separator line is shown only when
		// there is at least one comment.
		holder.commentLayout.removeAllViews();
		List<Comment> comments = msg.getComments();
		if (comments!=null && comments.size()>0){
			holder.line1.setVisibility(View.VISIBLE);
		for (int i=0;i<comments.size();i++){
			final Comment comment = comments.get(i);
			// Each comment gets a freshly inflated row, so its click listener and content never
			// carry state from another comment.
			LinearLayout layout=(LinearLayout) mInflater.inflate(R.layout.quan_main_comment,null);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping a comment opens the same comment list as the reply button, passing
					// the comment and the post with the comment request tag.
					Intent intent = new Intent(mContext,CommentListActivity.class);
					intent.putExtra("comment", comment);
					intent.putExtra("msg", msg);
					intent.putExtra("tag",CommentListActivity.REQ_CODE_COMMENT);
					intent.putExtra("flag", 1);
					mContext.startActivityForResult(intent, QuanFragment.REQ_SEND_COMMENT);
				}
			});
			
			CircleImageView header = (CircleImageView) layout.findViewById(R.id.comment_header);
			String userkey = comment.getSendUserKey();
			if (!TextUtils.isEmpty(userkey)){
				ImageUtils.loadNetImage("http://images.school-app.example/"+userkey, header);
			}
			TextView username = (TextView) layout.findViewById(R.id.comment_username);
			TextView content = (TextView) layout.findViewById(R.id.comment_content);
			// Emoticon codes in the comment text are turned into image spans before being
			// appended.
			Spannable span = SmileUtils.getSmiledText(mContext,comment.getCommentMsg());
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			username.setText(comment.getSendUserName());
			// A comment with a quote id is a reply. Its prefix names the user being answered.
			if (comment.getQuoteId() != null){
				String atStr = "回复 @"+comment.getAcceptUserName()+"：";
				SpannableString atSpan = new SpannableString(atStr);
				// Index 3 skips the two-character reply word and the space, so the click span
				// covers the text from "@" to the closing colon.
				atSpan.setSpan(new QuanAtClickSpan(), 3, atStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(atSpan);
				ssb.append(span);
				content.setText(ssb, TextView.BufferType.SPANNABLE);
				// The link movement method is set only on replies, because a clickable span needs
				// it to receive taps.
				content.setMovementMethod(LinkMovementMethod.getInstance());
			}else {
				ssb.append(span);
				content.setText(ssb, TextView.BufferType.SPANNABLE);
			}
			holder.commentLayout.addView(layout);
		}
		}else {
			holder.line1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds one URL per image by adding the small-image key to the host prefix, in list order. An
	 * empty list gives an empty array.
	 */
	public String[] smallListToArray(List<HttpImage> imgs){
		String[] urls = new String[imgs.size()];
		for (int i=0;i<imgs.size();i++){
			urls[i] = "http://images.school-app.example/" + imgs.get(i).getSmallImg();
		}
		return urls;
	}
	
	/**
	 * Same as the small version but uses the large-image key. Index i in both arrays always refers
	 * to the same image.
	 */
	public String[] largeListToArray(List<HttpImage> imgs){
		String[] urls = new String[imgs.size()];
		for (int i=0;i<imgs.size();i++){
			urls[i] = "http://images.school-app.example/" + imgs.get(i).getLargeImg();
		}
		return urls;
	}

	
	
	/**
	 * Starts the pager activity with the URLs, the start index and the source type.
	 */
	private void imageBrower(int position, String[] urls,int imgType) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", imgType);
		mContext.startActivity(intent);
	}
	
	/**
	 * Holds the views looked up for one inflated row. It is stored as the row's tag and filled in
	 * getView.
	 */
	static class ViewHolder {
		public CircleImageView header;
		public ImageView aixinSolid;
		public TextView locaction;
		public TextView name;
		public TextView form;
		public TextView datetime;
		public TextView content;
		public NoScrollGridView imgGridView;
		public TextView replyText;
		public TextView zanText;
		public LinearLayout commentLayout;
		public LinearLayout contentShareLayout;
		public TextView zanContent;
		public View line1;
		public TextView shareText;
	}
	
	public int getRefreshPosition() {
		return refreshPosition;
	}

	public void setRefreshPosition(int refreshPosition) {
		this.refreshPosition = refreshPosition;
	}
	
	private void zanRequest(HashMap<String,String> map,final QuanMessage msg){
		JsonObjectPostRequest jsonPostRequest = 
				new JsonObjectPostRequest("http://www.school-app.example/phone/rpc/InfantLoopRpc/praiseLoop.json", 
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The id is released before the response is parsed, on success or
								// failure, so a later tap can try again.
								praising.remove(msg.getId());
								try {
									// Only the success code marks the post praised and increments
									// its count. A null count is treated as 0, so null becomes 1
									// and 4 becomes 5. Any other code changes nothing and shows no
									// message.
									if (Constant.CODE.SUCCESS == response.getInt("code")){
										msg.setIs_praise(true);
										msg.setPraiseCount((msg.getPraiseCount()==null ? 0 : msg.getPraiseCount())+1);
										notifyDataSetChanged();
									}
								} catch (Exception e) {
									// Reached when the response cannot be read, for example when
									// there is no integer "code" field.
									Toast.makeText(mContext, "请求失败！", Toast.LENGTH_LONG).show();
								} 
							}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the id is released and the post's praise
						// flag stays as it was.
						praising.remove(msg.getId());
						Toast.makeText(mContext, "请求失败！", Toast.LENGTH_LONG).show();
					}
				},map);
		mQueue.add(jsonPostRequest);
	}

	/**
	 * Always returns false, so a Handler given this callback falls back to its own handleMessage
	 * for every message.
	 */
	@Override
	public boolean handleMessage(Message message) {
		return false;
	}
}
