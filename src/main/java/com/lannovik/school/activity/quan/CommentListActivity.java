/*
 * Shows one circle message with its comments and lets the user post a comment or a reply to it.
 * onCreate calls initView, which reads the message from the intent and builds a header view with
 * the message's text, images and shared article. It also wires the pull-to-refresh list, the
 * two-page emoji pager and the input field, and then reqCommentList asks for the first page.
 * Server answers come back through onDataReceived, split by request code: a list answer replaces
 * or extends commentList depending on page, and a send answer reloads page one. Tapping a comment
 * row stores it in currentComment and puts a reply prefix in the field. currentEditText holds that
 * prefix and is read by the text watcher, onClick and commit, which decides whether the post
 * targets the comment's sender or the message author.
 */
package com.lannovik.school.activity.quan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.view.photoview.ImagePagerActivity;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.easemob.im.adapter.ExpressionAdapter;
import com.easemob.im.adapter.ExpressionPagerAdapter;
import com.easemob.im.utils.ImageUtils;
import com.easemob.im.utils.SmileUtils;
import com.easemob.im.widget.ExpandGridView;
import com.easemob.im.widget.PasteEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Requests are queued with the inherited addHttpRequest, and their results arrive in the
 * onDataReceived and onErrorReceived overrides below. The activity also serves as click listener
 * for the back, emoji and send buttons.
 */
public class CommentListActivity extends LannovikHttpActivity implements OnClickListener {

    private ListView commentListView;
    /**
     * Backing list of cmtAdapter. It is filled in place and never reassigned after initView, so
     * notifyDataSetChanged is enough for the list to show changes.
     */
    private List<Comment> commentList;
    /**
     * Read from the "msg" extra. Its id is sent with every list and send request, so a missing
     * extra fails on first use.
     */
    public QuanMessage quan;
    private CommentAdapter cmtAdapter;
    private ImageView backbut;
    public View headerView;
    private Button btnSend;

    public LayoutInflater inflater;
    public CircleImageView header;
    public TextView name;
    public TextView datetime;
    public TextView content;
    public LinearLayout contentShareLayout;
    public NoScrollGridView imgGridView;
    public TextView form;

    public TextView replyText;
    public TextView shareText;
    public View line1;
    public TextView zanText;
    public LinearLayout commentLayout;

    public TextView zanContent;
    public ImageView aixinSolid;
    public TextView locaction;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * 1 means the newest comments; a value above 1 makes reqCommentList page by the last loaded
     * comment's time.
     */
    private int page = 1;

    private InputMethodManager manager;

    private View buttonSetModeKeyboard;
    private LinearLayout emojiIconContainer;
    private PasteEditText mEditTextContent;
    private RelativeLayout edittext_layout;
    private ViewPager expressionViewpager;
    private ImageView iv_emoticons_normal;
    /**
     * Emoji names ee_1 to ee_35. getGridChildView splits them over the two pager pages.
     */
    private List<String> reslist;
    private View commentTextlayout;
    /**
     * From the "flag" extra. When above zero, onWindowFocusChanged scrolls to the input area and
     * focuses the field.
     */
    private int flag = 0;
    /**
     * Comment being replied to, set by a row tap or by mainComment. commit only uses it when
     * currentEditText is non-empty.
     */
    private Comment currentComment;
    /**
     * Reply prefix currently at the start of the input field. An empty or null value means the
     * next post is a plain comment on the message.
     */
    private String currentEditText;
    /**
     * Value of the "tag" extra that makes mainComment open with a reply already prefilled.
     */
    public static final int REQ_CODE_COMMENT = 2;
    /**
     * Request codes that tell onDataReceived whether an answer is a comment list or the result of
     * a post.
     */
    private static final int REQ_CODE_LIST = 0;
    private static final int REQ_CODE_SEND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quan_comment_list);

        // Must be set before initView, because initContentView and loadHtmlLyaout inflate with it.
        inflater = LayoutInflater.from(this);
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        initView();
        // page is still 1 here, so this loads the newest comments.
        reqCommentList();
    }

    /**
     * Fills imgGridView from either local paths (getLocImgs) or remote HttpImage entries,
     * depending on isFileIsLoc. It hides the grid when the chosen source has no images.
     */
    public void loadImages(QuanMessage msg) {
        if (msg.isFileIsLoc()) {
            final String[] locImgs = msg.getLocImgs();
            if (msg.isFileIsLoc() && locImgs != null) {
                imgGridView.setVisibility(View.VISIBLE);

                // An existing grid adapter is refilled instead of replaced. A new MyGridAdapter is
                // set only on first use.
                MyGridAdapter adapter = (MyGridAdapter) imgGridView.getAdapter();
                if (locImgs.length == 1) {
                    if (adapter != null) {
                        adapter.setFiles(locImgs);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyGridAdapter(this);
                        adapter.setFiles(locImgs);
                        imgGridView.setAdapter(adapter);
                    }
                } else {
                    if (adapter != null) {
                        adapter.setFiles(locImgs);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyGridAdapter(this);
                        adapter.setFiles(locImgs);
                        imgGridView.setAdapter(adapter);
                    }
                }
                // Column count follows the image count: 1 image uses 1 column, 2 or 4 use 2
                // columns, anything else uses 3, so 5 images lay out as 3 plus 2.
                if (locImgs.length == 1) {
                    imgGridView.setNumColumns(1);
                }
                else if (locImgs.length == 2 || locImgs.length == 4) {
                    imgGridView.setNumColumns(2);
                }
                else {
                    imgGridView.setNumColumns(3);
                }
                adapter.notifyDataSetChanged();
                // Local images open in the pager with TYPE_LOCAL, indexed by the tapped grid
                // position.
                imgGridView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position, locImgs, ImagePagerActivity.TYPE_LOCAL);
                    }
                });
            } else {
                imgGridView.setVisibility(View.GONE);
            }
        } else {
            List<HttpImage> imgs = msg.getImgs();
            if (imgs != null && imgs.size() > 0) {
                final String[] smallUrls = smallListToArray(imgs);
                final String[] largeUrls = largeListToArray(imgs);
                imgGridView.setVisibility(View.VISIBLE);
                MyGridAdapter adapter = (MyGridAdapter) imgGridView.getAdapter();
                // A single remote image is shown from its large URL, while two or more use the
                // small URLs.
                if (smallUrls.length == 1) {
                    if (adapter != null) {
                        adapter.setFiles(largeUrls);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyGridAdapter(this);
                        adapter.setFiles(largeUrls);
                        imgGridView.setAdapter(adapter);
                    }
                } else {
                    if (adapter != null) {
                        adapter.setFiles(smallUrls);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyGridAdapter(this);
                        adapter.setFiles(smallUrls);
                        imgGridView.setAdapter(adapter);
                    }
                }
                if (smallUrls.length == 1) {
                    imgGridView.setNumColumns(1);
                }
                else if (smallUrls.length == 2 || smallUrls.length == 4) {
                    imgGridView.setNumColumns(2);
                }
                else {
                    imgGridView.setNumColumns(3);
                }
                adapter.notifyDataSetChanged();
                // Taps always open the large URLs with type 0. Both arrays are built in list
                // order, so a grid position maps to the same image in either.
                imgGridView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position, largeUrls, 0);
                    }
                });
            } else {
                imgGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens ImagePagerActivity on the tapped image, passing the full URL or path array, the start
     * index and the source type as extras.
     */
    private void imageBrower(int position, String[] urls, int imgType) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("image_type", imgType);
        startActivity(intent);
    }

    /**
     * Builds one address per HttpImage by prefixing the image host to its small-image key, keeping
     * list order. largeListToArray does the same with the large-image key.
     */
    public String[] smallListToArray(List<HttpImage> imgs) {
        String[] urls = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            urls[i] = "http://images.school-app.example/" + imgs.get(i).getSmallImg();
        }
        return urls;
    }

    public String[] largeListToArray(List<HttpImage> imgs) {
        String[] urls = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            urls[i] = "http://images.school-app.example/" + imgs.get(i).getLargeImg();
        }
        return urls;
    }

    /**
     * Fills the header's name, relative time, avatar and text from the message. The share block is
     * only touched for "URL" messages.
     */
    public void loadValue(QuanMessage msg) {
        name.setText(msg.getSendName());
        datetime.setText(VeDate.friendly_time(msg.getSendDatetime()));
        // A user key is turned into an avatar address; without one the bundled default avatar is
        // shown.
        if (!TextUtils.isEmpty(msg.getUserKey())) {
            final String url = "http://images.school-app.example/" + msg.getUserKey();
            ImageUtils.loadNetImage(url, header);
        } else {
            header.setImageResource(R.drawable.touxiang);
        }
        if (TextUtils.isEmpty(msg.getMsgContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(msg.getMsgContent());
        }
        // For any other loop type, contentShareLayout keeps whatever visibility the layout gives
        // it.
        if (!TextUtils.isEmpty(msg.getLoopType()) && "URL".equals(msg.getLoopType())) {
            if(msg.getArticle()!=null){
                contentShareLayout.setVisibility(View.VISIBLE);
                loadHtmlLyaout(msg.getArticle(), contentShareLayout);
            }else{
                contentShareLayout.setVisibility(View.GONE);
            }
            
        }
    }

    /**
     * Replaces the children of parent with a single card for the article, with its image, title
     * and thumbnail text. Tapping the card opens the article's url in ShowHtmlFromServerActity.
     */
    public void loadHtmlLyaout(final Article article, LinearLayout parent) {
        // Clearing first keeps repeated calls from stacking several cards.
        parent.removeAllViews();
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.quan_item_html, null);
        ImageView iv = (ImageView)layout.findViewById(R.id.quan_html_icon);
        TextView title = (TextView)layout.findViewById(R.id.quan_html_title);
        TextView introduction = (TextView)layout.findViewById(R.id.quan_html_introduction);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentListActivity.this, ShowHtmlFromServerActity.class);
                intent.putExtra("htmlURL", article.getUrl());
                intent.putExtra("title", article.getTitle());
                startActivity(intent);
            }
        });
        // Empty article fields leave the inflated view's default image or text in place.
        if (!TextUtils.isEmpty(article.getImg())) {
            ImageUtils.loadNetImage(article.getImg(), iv);
        }
        if (!TextUtils.isEmpty(article.getTitle())) {
            title.setText(article.getTitle());
        }
        if (!TextUtils.isEmpty(article.getThumbnail())) {
            introduction.setText(article.getThumbnail());
        }
        parent.addView(layout);
    }

    /**
     * Inflates the message header and binds its views to the public fields. quan must already be
     * set, and loadValue and loadImages must run after the lookups because they write to these
     * fields.
     */
    private View initContentView() {
        View v = inflater.inflate(R.layout.quan_message_detail, null);
        header = (CircleImageView) v.findViewById(R.id.content_icon);
        name = (TextView) v.findViewById(R.id.content_name);
        datetime = (TextView) v.findViewById(R.id.content_time);
        content = (TextView) v.findViewById(R.id.content_message);
        imgGridView = (NoScrollGridView) v.findViewById(R.id.content_img_gridView);
        replyText = (TextView) v.findViewById(R.id.content_text_review);
        zanText = (TextView) v.findViewById(R.id.content_text_zan);
        commentLayout = (LinearLayout) v.findViewById(R.id.content_comment_layout);
        contentShareLayout = (LinearLayout) v.findViewById(R.id.content_share_layout);
        zanContent = (TextView) v.findViewById(R.id.zan_content);
        aixinSolid = (ImageView) v.findViewById(R.id.content_aixin_solid);
        locaction = (TextView) v.findViewById(R.id.quan_icon_locaction);
        line1 = v.findViewById(R.id.line_1);
        commentTextlayout = v.findViewById(R.id.comment_text_layout);
        loadValue(quan);
        loadImages(quan);
        return v;
    }

    /**
     * Returns names ee_1 to ee_getSum in order. getSum of 35 yields 35 names, and zero or less
     * yields an empty list.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;

    }

    /**
     * 隐藏输入法键盘
     *
     */
    private void hideKeyboard() {
        // Nothing is hidden when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when
        // no view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Prefills a reply when the activity was started with tag REQ_CODE_COMMENT and a "comment"
     * extra. It must run after mEditTextContent is looked up.
     */
    public void mainComment() {
        Intent intent = this.getIntent();
        if (intent != null) {
            int tag = intent.getIntExtra("tag", 0);
            if (tag == REQ_CODE_COMMENT) {
                currentComment = (Comment) intent.getSerializableExtra("comment");
                // For a sender named "T" the prefix is 5 characters long. The watcher and commit
                // both measure against this length.
                currentEditText = "回复@" + currentComment.getSendUserName() + ":";
                mEditTextContent.setText(currentEditText);
                // The cursor goes after the prefix so typing continues the reply.
                mEditTextContent.setSelection(currentEditText.length());
                mEditTextContent.requestFocus();
            }
        }
    }

    public void initView() {
        // quan is read first because initContentView, called below, renders it.
        quan = (QuanMessage) getIntent().getSerializableExtra("msg");
        flag = getIntent().getIntExtra("flag", 0);

        backbut = (ImageView) findViewById(R.id.backbut);
        backbut.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.quan_comment_listive);
        mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
        // The inner ListView is used for headers and item clicks, while the adapter is set through
        // the pull-to-refresh wrapper.
        commentListView = mPullRefreshListView.getRefreshableView();

        commentList = new ArrayList<Comment>();
        cmtAdapter = new CommentAdapter(commentList, this);
        mPullRefreshListView.setAdapter(cmtAdapter);

        headerView = initContentView();
        commentListView.addHeaderView(headerView);

        commentListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header and position 1 the message header added
                // with addHeaderView, so comment rows are shifted by two. Position 2 maps to index 0.
                if (position > 1) {
                    currentComment = commentList.get(position - 2);
                    currentEditText = "回复@" + currentComment.getSendUserName() + ":";
                    mEditTextContent.setText(currentEditText);
                    mEditTextContent.setSelection(currentEditText.length());
                    mEditTextContent.requestFocus();
                }
            }
        });

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        // 35 emoji names, which the two pages below split into 20 and 15.
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);

        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_normal.setOnClickListener(this);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);

        // Only swaps the input bar background between the active and normal drawables.
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });

        // Tapping the field closes the emoji panel and shows the emoji button again.
        mEditTextContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);

                iv_emoticons_normal.setVisibility(View.VISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
            }
        });
        // Clears the whole reply when the user deletes into the prefix. For example, with the
        // 5-character prefix, backspacing to 4 characters empties the field and currentEditText,
        // so the next send is a plain comment.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(currentEditText)) {
                        if (mEditTextContent.getText().toString().length() < currentEditText.length()) {
                            // The nested setText fires this watcher again with empty text, which
                            // the isEmpty check above ignores.
                            mEditTextContent.setText("");
                            currentEditText = "";
                        }
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Called last so the field and its watcher exist before the prefill.
        mainComment();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every window focus change, whether gained or lost, as long as flag is above
        // zero.
        if (flag > 0) {
            // Scrolls by the header height minus the comment text area height, which puts the end
            // of the header into view.
            commentListView.scrollTo(0, headerView.getHeight() - commentTextlayout.getHeight());
            mEditTextContent.requestFocus();
        }
        super.onWindowFocusChanged(hasFocus);
    }
    /**
     * 创建一个Viewpager-item 代表每一屏展示的内容
     */
    private View getGridChildView(int i) {
        // Builds one emoji page as a grid. Page 1 holds ee_1 to ee_20 and page 2 holds ee_21 to
        // ee_35, each followed by a delete cell, giving 21 and 16 cells.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        final List<String> list = new ArrayList<String>();

        if (i == 1) {
            list.addAll(reslist.subList(0, 20));
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // The delete cell is always the last item of each page.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Emoji taps are ignored while the keyboard-mode button is visible.
                    if (buttonSetModeKeyboard.getVisibility() != View.VISIBLE) {

                        if (filename != "delete_expression") {
                            // The emoji name is looked up as a public static field of SmileUtils,
                            // and its value is turned into smiley text and appended. Any
                            // reflection failure is swallowed by the empty catch below.
                            Class<?> clz = Class.forName("com.easemob.im.utils.SmileUtils");
                            Field field = clz.getField(filename);
                            mEditTextContent.append(SmileUtils.getSmiledText(CommentListActivity.this, (String) field.get(null)));
                        } else {
                            if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                                // The delete cell removes text just before the cursor and does
                                // nothing at position 0 or on an empty field.
                                int selectionStart = mEditTextContent.getSelectionStart();
                                if (selectionStart > 0) {
                                    String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
                                    // The span from the last "[" up to the cursor is removed whole
                                    // when SmileUtils knows it as a key. Otherwise, as when there
                                    // is no "[" at all, only one character is removed.
                                    int i = tempStr.lastIndexOf("[");
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            mEditTextContent.getEditableText().delete(i, selectionStart);
                                        else
                                            mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    } else {
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        return view;
    }

    /**
     * Refresh type 1 reloads from the first page and replaces the list. Type 2 advances page and
     * appends the next batch.
     */
    PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 1: reload from the first page, 2: load the next page
            if (mPullRefreshListView.getRefreshType() == 1) {
                page = 1;
                reqCommentList();
            } else if (mPullRefreshListView.getRefreshType() == 2) {
                page++;
                reqCommentList();
            }
        }
    };

    /**
     * Queues a list request for quan's comments. The params are computed when this is called, so
     * page must already be updated.
     */
    public void reqCommentList() {

        LannovikHttpRequest req = new LannovikHttpRequest("http://www.school-app.example/phone/loop/rpc/QueryReviewRpc/queryListByLooid.json", REQ_CODE_LIST);
        req.setParams(new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;
            {
                // The first page asks for comments before the current time plus 3000 ms.
                String lasttime = (System.currentTimeMillis() + 3000) + "";
                // Later pages send the commentDatetime of the last loaded comment as the cursor.
                // If nothing is loaded yet, the current-time value is kept.
                if (page > 1 && commentList.size() > 0) {
                    lasttime = commentList.get(commentList.size() - 1).getCommentDatetime();
                }
                put("loopid", "" + quan.getId());
                put("sendDatetime", lasttime);
            }
        });
        addHttpRequest(req);
    }

    @Override
    public void onDataReceived(String response, int requestCode) {
        if (requestCode == REQ_CODE_LIST) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<Comment>>() {
            }.getType();
            // The body is parsed as a JSON array of Comment.
            List<Comment> messages = gson.fromJson(response, type);
            // Page 1 replaces the list and later pages append. An answer that parses to null would
            // fail in addAll.
            if (page > 1) {
                commentList.addAll(messages);
            } else if (page <= 1) {
                commentList.clear();
                commentList.addAll(messages);
            }
            cmtAdapter.notifyDataSetChanged();

            // Ends the pull indicator for both refresh types.
            mPullRefreshListView.onRefreshComplete();
        } else if (requestCode == REQ_CODE_SEND) {
            // The keyboard is closed once the post has succeeded.
            hideKeyboard();
            // After a successful send the list is reloaded from the first page, replacing it.
            page = 1;
            reqCommentList();
        }
    }

    @Override
    public void onErrorReceived(VolleyError error, String url) {
        super.onErrorReceived(error, url);
        // No response will come: a pull's indicator ends here.
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Posts the field text as a comment on quan. A null comment addresses the message author, and
     * a non-null one addresses that comment's sender and sends its id as quoteId.
     */
    public void commit(Comment comment) {
        LannovikHttpRequest req = new LannovikHttpRequest("http://www.school-app.example/phone/rpc/commentLoopRpc/addComment.json", REQ_CODE_SEND);
        if (!TextUtils.isEmpty(mEditTextContent.getText().toString())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", LannovikApplication.getInstance().getUserid());
            map.put("type", LannovikApplication.getInstance().getRole());
            String value = mEditTextContent.getText().toString();
            // The reply prefix is cut off by length. For example, "回复@T:hello" with the
            // 5-character prefix sends "hello".
            if (!TextUtils.isEmpty(currentEditText)) {
                map.put("commentMsg", value.substring(currentEditText.length()));
            } else {
                map.put("commentMsg", value);
            }

            // loopId is always quan's id; only the addressee and the optional quoteId change.
            if (comment == null) {
                map.put("loopId", quan.getId() + "");
                map.put("acceptUserId", quan.getUserId() + "");
                map.put("acceptUserName", quan.getSendName());
            } else {
                map.put("loopId", quan.getId() + "");
                map.put("quoteId", comment.getId() + "");
                map.put("acceptUserId", comment.getSendUserId() + "");
                map.put("acceptUserName", comment.getSendUserName());
            }
            req.setParams(map);
        } else {
            Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_LONG).show();
        }
        // The request is queued even when the text is empty, in which case no params were set. The
        // field and the reply prefix are cleared and the emoji panel hidden in either case.
        addHttpRequest(req);
        mEditTextContent.setText("");
        currentEditText = "";
        if (emojiIconContainer.getVisibility() == View.VISIBLE){
            emojiIconContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Back sets RESULT_OK and finishes. Every key code returns true without calling the
     * superclass, so no key reaches the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return true;
    }



    @Override
    public void onClick(View v) {
        // The emoji button toggles the emoji panel between visible and gone.
        if (v.getId() == R.id.iv_emoticons_normal) {
            if (emojiIconContainer.getVisibility() == View.VISIBLE) {
                emojiIconContainer.setVisibility(View.GONE);
            } else {
                emojiIconContainer.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btn_send) {
            String content = mEditTextContent.getText().toString();
            // Only a reply prefix set by a tap on a comment takes the reply path. Text typed by hand
            // that starts with "回复@" is a plain comment to the message author.
            if (!TextUtils.isEmpty(currentEditText) && content.startsWith("回复@")) {
                System.out.println("contentlength:" + content.length());
                System.out.println("currentEditText:" + currentEditText.length());
                // A reply whose text is exactly the prefix has no body, so it is rejected here.
                // The check compares lengths only.
                if (content.length() == currentEditText.length()) {
                    Toast.makeText(this, "回复消息不要为空哟！", Toast.LENGTH_LONG).show();
                } else {
                    commit(currentComment);
                }
            } else if (!TextUtils.isEmpty(content)) {
                commit(null);
            } else {
                Toast.makeText(this, "回复消息不要为空哟！", Toast.LENGTH_LONG).show();
            }

        }else if(v==backbut){
            // Same result as the back key in onKeyDown.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
