/*
 * Shows one campus-circle post in full, taken from the serializable "msg" extra, with its author,
 * text, images, optional article card, counts and comments. onCreate binds every view once in
 * initContentView, then runs loadValue, loadImages and loadCommentsView on the same message, so
 * the views must be bound before any loader writes into them. Images come either from local paths
 * or from server image records, and tapping one opens a pager. A URL-type post shows an article
 * card that opens a web page, and each comment row opens the comment list screen for a result.
 */
package com.lannovik.school.activity.quan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.activity.fragment.ShowHtmlFromServerActity;
import com.lannovik.school.adapter.MyGridAdapter;
import com.lannovik.school.domain.Article;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.HttpImage;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.util.VeDate;
import com.lannovik.school.view.CircleImageView;
import com.lannovik.school.view.NoScrollGridView;
import com.lannovik.school.view.photoview.ImagePagerActivity;
import com.easemob.im.utils.ImageUtils;
import com.easemob.im.utils.SmileUtils;

import java.util.List;

/**
 * 校园圈
 * 
 */

public class QuanMessageDetailActivity extends LannovikHttpActivity{
	
	/**
	 * The post being shown, read from the "msg" extra; every loader reads it, and each comment row
	 * forwards it to the comment screen.
	 */
	public QuanMessage quan;
	
	public CircleImageView header;
	public TextView name;
	public TextView datetime;
	public TextView content;
	
	public NoScrollGridView imgGridView;
	
	public TextView replyText;
	public TextView zanText;
	public LinearLayout commentLayout;
	public LinearLayout contentShareLayout;
	public TextView form;
	public ImageView aixinSolid;
	public TextView zanContent;
	public TextView locaction;
	public View line1;
	
	/**
	 * Created in onCreate before any loader runs, because the article card and every comment row
	 * are inflated through it.
	 */
	public LayoutInflater inflater;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_item_message_detail);
		
		Intent intent = getIntent();  
		if(intent != null) {
			quan = (QuanMessage) intent.getSerializableExtra("msg");  
		}
		
		inflater = LayoutInflater.from(this);
		// Must come before the loaders below, which write into the view fields this call assigns.
		initContentView();
        loadValue(quan);
        loadImages(quan);
       
        //加载评论View
        loadCommentsView(quan);
        
	}
	
	private void initContentView() {
		header = ((CircleImageView) findViewById(R.id.content_icon));
		name = (TextView)findViewById(R.id.content_name);
		datetime = (TextView)findViewById(R.id.content_time);
        content = ((TextView) findViewById(R.id.content_message));
        imgGridView = (NoScrollGridView)findViewById(R.id.content_img_gridView);
        replyText = ((TextView) findViewById(R.id.content_text_review));
        zanText = ((TextView) findViewById(R.id.content_text_zan));
        commentLayout = (LinearLayout)findViewById(R.id.content_comment_layout);
        contentShareLayout = ((LinearLayout) findViewById(R.id.content_share_layout));
        zanContent = ((TextView) findViewById(R.id.zan_content));
        aixinSolid = ((ImageView) findViewById(R.id.content_aixin_solid));
        locaction = (TextView)findViewById(R.id.quan_icon_locaction);
        line1 = findViewById(R.id.line_1);
    }
	
	/**
	 * Picks one of two sources: if the message is marked as holding local files, its path array
	 * goes to the grid and to the pager as local type; otherwise the server image records become
	 * small URLs for the grid and large URLs for the pager. The grid is hidden when the local
	 * array is null or the server list is null or empty.
	 */
	public void loadImages(final QuanMessage msg) {
		if(msg.isFileIsLoc()){
			final String[] locImgs =msg.getLocImgs();
			if(msg.isFileIsLoc()&&locImgs!=null){
				imgGridView.setVisibility(View.VISIBLE);
				// An adapter already on the grid is reused and given the new files, so later calls
				// refresh the grid instead of stacking adapters.
				final MyGridAdapter adapter = (MyGridAdapter) imgGridView.getAdapter();
				if(adapter!=null){
					adapter.setFiles(locImgs);
					adapter.notifyDataSetChanged();
				}else{
					imgGridView.setAdapter(new MyGridAdapter(locImgs,QuanMessageDetailActivity.this));
				}
				// The listener keeps this array, so tapping position 2 opens the pager at the
				// third local path.
				imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id){
						imageBrower(position, locImgs,ImagePagerActivity.TYPE_LOCAL);
					}
				});
			}else{
				imgGridView.setVisibility(View.GONE);
			}
		}else{
			final List<HttpImage> imgs = msg.getImgs();
			if(imgs!=null&&imgs.size()>0){
				// Both arrays are built from the same list in the same order, so grid position i
				// matches large URL i; tapping the second thumbnail opens the pager at index 1 on
				// its large version.
				final String[] smallUrls = smallListToArray(imgs);
				final String[] largeUrls = largeListToArray(imgs);
				imgGridView.setVisibility(View.VISIBLE);
				final MyGridAdapter adapter = (MyGridAdapter) imgGridView.getAdapter();
				if(adapter!=null){
					adapter.setFiles(smallUrls);
					adapter.notifyDataSetChanged();
				}else{
					imgGridView.setAdapter(new MyGridAdapter(smallUrls,QuanMessageDetailActivity.this));
				}
				imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id){
						// Server images go to the pager with type 0 rather than TYPE_LOCAL.
						imageBrower(position, largeUrls,0);
					}
				});
			}else{
				imgGridView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Puts the fixed image host prefix in front of each record's small-image key, keeping list
	 * order; a null key becomes the text "null" through string concatenation.
	 */
	public String[] smallListToArray(List<HttpImage> imgs){
     String[] smallUrl = new String[imgs.size()];
     for (int i = 0; i < imgs.size(); i++) {
    	 smallUrl[i] ="http://images.example/" + imgs.get(i).getSmallImg();
     }
     return smallUrl;
	}
	
	/**
	 * Must keep the same order as smallListToArray, because grid positions are used as indexes
	 * into this array.
	 */
	public String[] largeListToArray(List<HttpImage> imgs){
	     String[] largeUrl = new String[imgs.size()];
	     for (int i = 0; i < imgs.size(); i++) {
	    	 largeUrl[i] ="http://images.example/" + imgs.get(i).getLargeImg();
	     }
	     return largeUrl;
		}
	
	
	/**
	 * Hands the URL array, the start index and the image type to the pager under the keys
	 * "image_urls", "image_index" and "image_type".
	 */
	private void imageBrower(int position, String[] urls,int imgType) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", imgType);
		startActivity(intent);
	}
	
	/**
	 * 加载消息
	 */
	public void loadValue(QuanMessage msg) {
		// Fills the header part of the post; the avatar is loaded from the sender's key under the
		// image host, or falls back to the default drawable when the key is empty.
		name.setText(msg.getSendName());
		datetime.setText(VeDate.friendly_time(msg.getSendDatetime()));
		if (!TextUtils.isEmpty(msg.getUserKey())) {
			ImageUtils
			.loadNetImage(
					"http://images.example/" + msg.getUserKey(),
					header);
		} else {
			header.setImageResource(R.drawable.touxiang);
		}
		// Empty text hides the body view so no blank gap is left.
		if (TextUtils.isEmpty(msg.getMsgContent())) {
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(msg.getMsgContent());
		}
		// Only the loop type "URL" together with a non-null article shows the share card; any
		// other type leaves the share layout's visibility untouched.
		if (!TextUtils.isEmpty(msg.getLoopType())) {
			if("URL".equals(msg.getLoopType())){
				if (msg.getArticle() != null) {
					contentShareLayout.setVisibility(View.VISIBLE);
					loadHtmlLyaout(msg.getArticle(), contentShareLayout);
				} else {
					contentShareLayout.setVisibility(View.GONE);
				}
			}
		}
		// The location label shows the application's school name, not a value taken from the
		// message.
		locaction.setText(LannovikApplication.getInstance().getSchoolname());
		Integer praiseCount = msg.getPraiseCount();
		Integer commentCount = msg.getCommentCount();
		// Null or non-positive counts show "0"; a praise count of -1, for example, is displayed as
		// "0".
		if (praiseCount != null && praiseCount >0) {
			zanText.setText(msg.getPraiseCount()+"");
		}else{
			zanText.setText("0");
		}
		if (commentCount != null && commentCount >0) {
			replyText.setText(msg.getCommentCount()+"");
		}else{
			replyText.setText("0");
		}
		// Is_praise is a Boolean, and null counts as not praised.
		if (msg.getIs_praise() != null && msg.getIs_praise()) {
			changeZan(zanText, R.drawable.quan_icon_yizan);
		}else{
			changeZan(zanText, R.drawable.quan_icon_normal);
		}
	}
	
	
	
	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
	 * minimum size first; the icon is placed on the left.
	 */
	public void changeZan(TextView textView,int drawableId){
		Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable,null,null,null);
	}
	
	/**
	 * 加载外链消息
	 * 
	 * @param article
	 * @param parent
	 */
	public void loadHtmlLyaout(final Article article, LinearLayout parent) {
		// Clearing first means a repeated call replaces the card instead of adding a second one.
		parent.removeAllViews();
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.quan_item_html, null);
		ImageView iv = ((ImageView) layout
				.findViewById(R.id.quan_html_icon));
		TextView title = (TextView) layout
				.findViewById(R.id.quan_html_title);
		TextView introduction = (TextView) layout
				.findViewById(R.id.quan_html_introduction);
		// A tap opens the web page screen with the article's URL and title under "htmlURL" and
		// "title".
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						QuanMessageDetailActivity.this,
						ShowHtmlFromServerActity.class);// 新建Intent对象
				intent.putExtra("htmlURL", article.getUrl());
				intent.putExtra("title", article.getTitle());
				startActivity(intent);// 调用Activity
			}
		});
		
		// Each field is set only when it is non-empty; otherwise the layout's default image or
		// text stays.
		if(!TextUtils.isEmpty(article.getImg())){
			ImageUtils.loadNetImage(article.getImg(), iv);
		}
		if(!TextUtils.isEmpty(article.getTitle())){
			title.setText(article.getTitle());
		}
		if(!TextUtils.isEmpty(article.getThumbnail())){
			introduction.setText(article.getThumbnail());
		}
		parent.addView(layout);
	}
	/**
	 * Rebuilds one inflated row per comment in list order, with avatar, name and smiley-rendered
	 * text; reply comments are prefixed with a clickable mention.
	 */
	private void loadCommentsView(final QuanMessage msg) {
		// Clearing first lets a later call replace the rows instead of appending to them.
		commentLayout.removeAllViews();
		List<Comment> comments = msg.getComments();
		if (comments != null && comments.size() > 0) {
			// The divider is shown only when there is at least one comment and hidden otherwise.
			line1.setVisibility(View.VISIBLE);
			for (int i = 0; i < comments.size(); i++) {
				final Comment comment = comments.get(i);
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.quan_main_comment, null);
				// A row tap opens CommentListActivity with the comment, the whole message and the
				// comment tag, requesting a result with request code 7.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								QuanMessageDetailActivity.this,
								CommentListActivity.class);// 新建Intent对象
						intent.putExtra("comment", comment);
						intent.putExtra("msg", msg);
						intent.putExtra("tag", CommentListActivity.REQ_CODE_COMMENT);
						startActivityForResult(intent, 7);// 调用Activity
					}
				});
				// This local variable hides the header field, so the comment's avatar is set here
				// rather than the post's; with an empty key it keeps the layout's default image.
				CircleImageView header = ((CircleImageView) layout
						.findViewById(R.id.comment_header));
				String userkey = comment.getSendUserKey();
				if (!TextUtils.isEmpty(userkey)) {
					ImageUtils.loadNetImage("http://images.example/"
							+ userkey, header);
				}
				TextView username = ((TextView) layout
						.findViewById(R.id.comment_username));
				TextView content = ((TextView) layout
						.findViewById(R.id.comment_content));
				
				// Turns smiley codes in the comment text into image spans before the text is
				// assembled.
				Spannable span = SmileUtils.getSmiledText(this, comment.getCommentMsg());
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				
				username.setText(comment.getSendUserName());
				//回复@
				if (comment.getQuoteId() != null) { //content为回复类型评论
					
					// For a reply to user "ab", the text "回复 @ab：" has length 7 with "@" at index
					// 3, so the clickable span covers indexes 3 to 7, which is "@ab：".
					String atStr = "回复 @" + comment.getAcceptUserName() + "：";
					SpannableString atSpan = new SpannableString(atStr);
					atSpan.setSpan(new QuanAtClickSpan(), atStr.indexOf("@"), atStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					ssb.append(atSpan); //回复@
					ssb.append(span); //评论
					
					content.setText(ssb,TextView.BufferType.SPANNABLE);
					//setMovementMethod()该方法为 textView 设置了触摸 movementMethod  ,否则span的onClick事件无效
					content.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					// Plain comments get no movement method because they hold no clickable span.
					ssb.append(span);
					content.setText(ssb,TextView.BufferType.SPANNABLE);
				}
				
				commentLayout.addView(layout);
			}
		} else {
			line1.setVisibility(View.GONE);
		}
		
	}

}
