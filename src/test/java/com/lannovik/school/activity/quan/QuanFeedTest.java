package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.activity.fragment.ShowHtmlFromServerActity;
import com.lannovik.school.domain.MsgContent;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.view.photoview.ImagePagerActivity;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The circle tab: the chosen category's posts newest first, paged by the sendDatetime cursor; praise, share and an article. */
public class QuanFeedTest extends QuanTestCase {

	/**
	 * FOLD is the seeded post with id 51. parent1 sees one praise on it.
	 */
	private static final String FOLD = "今天大一班的小朋友们学会了折纸船！";

	@Test
	public void feedPagesOlderPostsAndSwitchesCategory() throws Exception {
		// Ten newer posts fill the first page exactly, which pushes FOLD onto the second page.
		for (int i = 1; i <= 10; i++) {
			post("/phone/rpc/InfantLoopRpc/addLoop.json", "userid", "102", "type", "T", "msgContent", "小二班第" + i + "条", "visibleRange", "my");
			Thread.sleep(5);
		}
		signIn("teacher2", "123456");
		FragmentActivity host = show(new QuanFragment()).get();
		final ListView list = feedList(host);
		// The title keeps two leading spaces.
		assertEquals("  园区动态", ((TextView) host.findViewById(R.id.title_select)).getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 11); // the refresh header row and a page of 10
		assertEquals(View.GONE, host.findViewById(R.id.loading_text).getVisibility());
		View first = row(list, 1);
		assertEquals("李老师", ((TextView) first.findViewById(R.id.content_name)).getText().toString());
		assertEquals("小二班第10条", ((TextView) first.findViewById(R.id.content_message)).getText().toString());
		// -1 means FOLD is not on the first page.
		assertEquals(-1, positionOf(list, FOLD));

		// pull up at the end: the next page, older than the last post shown
		scrollTo(list, list.getCount() - 1);
		// Dragging from 400 to 100 pulls up; dragging from 100 to 400 pulls down.
		drag(host.findViewById(R.id.pullrefresh), 400, 100);
		waitFor(() -> positionOf(list, FOLD) > 0);
		int older = positionOf(list, FOLD);
		// 11: the header is at 0 and the ten new posts are at 1 to 10, so the next page starts at
		// 11.
		assertEquals(11, older);
		View oldRow = row(list, older);
		assertEquals("王老师", ((TextView) oldRow.findViewById(R.id.content_name)).getText().toString());

		// a tap on the post's image opens the pager on the large image
		GridView grid = (GridView) oldRow.findViewById(R.id.content_img_gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, 0, 0);
		Intent pager = shadowOf(host).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals("http://images.school-app.example/loop_photo1.png", pager.getStringArrayExtra("image_urls")[0]);
		assertEquals(0, pager.getIntExtra("image_type", -1));

		// a tap on the post opens its comments
		list.performItemClick(oldRow, older, older);
		Intent comments = shadowOf(host).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(Long.valueOf(51), ((QuanMessage) comments.getSerializableExtra("msg")).getId());

		// the title's popup: 我的动态 shows the user's own posts only
		host.findViewById(R.id.title_select).performClick();
		// Item 1 of the popup is 我的动态.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1));
		assertEquals("  我的动态", ((TextView) host.findViewById(R.id.title_select)).getText().toString());
		touch(list, 1); // before the category's posts come: the cleared list shows no stale row to hit
		waitFor(() -> list.getAdapter().getCount() >= 11);
		assertEquals(-1, positionOf(list, FOLD));
		// Only teacher2's own posts remain, newest at 1. FOLD is not one of them.
		assertEquals(1, positionOf(list, "小二班第10条"));

		// pull down: the first page again, with what was posted since
		post("/phone/rpc/InfantLoopRpc/addLoop.json", "userid", "102", "type", "T", "msgContent", "小二班第11条", "visibleRange", "my");
		catchUpClock();
		// at the first post, a pull scrolls the list to its top; the next one refreshes
		scrollTo(list, 1);
		drag(host.findViewById(R.id.pullrefresh), 100, 400);
		drag(host.findViewById(R.id.pullrefresh), 100, 400);
		waitFor(() -> positionOf(list, "小二班第11条") == 1);
		// Still 11: the refresh replaces the list with a single page plus the header instead of
		// adding to it.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(View.GONE, host.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void withoutNetworkAPullEnds() {
		signIn("parent2", "123456");
		FragmentActivity host = show(new QuanFragment()).get();
		final PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.pullrefresh);
		waitFor(() -> pull.getRefreshableView().getAdapter().getCount() > 1);
		pullOffline(pull);
	}

	/** The older circle tab (activity.fragment) and its adapter (adapter.QuanMessageAdapter); the server has no queryLoop.json. */
	@Test
	public void olderFeedEndsARefusedPullAndPraisesAPostWithoutPraises() {
		signIn("parent1", "123456");
		com.lannovik.school.activity.fragment.QuanFragment older = new com.lannovik.school.activity.fragment.QuanFragment();
		FragmentActivity host = show(older).get();
		final PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.pullrefresh);
		drag(pull, 100, 400); // a pull the server refuses still ends
		waitFor(() -> !pull.isRefreshing());

		// the post just written shows first; another type clears the list, and a tap hits no stale row
		older.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("content", "刚写好的"));
		shadowOf(getMainLooper()).idle();
		ListView list = pull.getRefreshableView();
		// The two children are the header and the post just written.
		assertEquals(2, list.getChildCount());
		host.findViewById(R.id.title_select).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1));
		touch(list, 1);

		// a post nobody praised yet takes a praise (offline: the server's post stays as it is)
		MsgContent bare = new MsgContent();
		bare.setId(Long.valueOf(52));
		bare.setSendDatetime("" + System.currentTimeMillis());
		ListView rows = new ListView(host);
		rows.setAdapter(new com.lannovik.school.adapter.QuanMessageAdapter(new LinkedList<MsgContent>(Arrays.asList(bare)), host));
		offline();
		row(rows, 0).findViewById(R.id.content_text_zan).performClick();
		// The praise shows at once with the signed-in user's name, tab-indented, even with no
		// reply from the server.
		assertEquals("\t\t张小明", text(row(rows, 0), R.id.zan_content));
	}

	@Test
	public void praiseCountsOnceAndShareOffersThePost() {
		signIn("parent1", "123456");
		FragmentActivity host = show(new QuanFragment()).get();
		final ListView list = feedList(host);
		waitFor(() -> positionOf(list, FOLD) > 0);
		final int p = positionOf(list, FOLD);
		TextView zan = (TextView) row(list, p).findViewById(R.id.content_text_zan);
		assertEquals("1", zan.getText().toString());
		assertEquals(R.drawable.quan_icon_normal, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());

		zan.performClick();
		// The praise counts only once the list item reports is_praise.
		waitFor(() -> Boolean.TRUE.equals(((QuanMessage) list.getAdapter().getItem(p)).getIs_praise()));
		zan = (TextView) row(list, p).findViewById(R.id.content_text_zan);
		assertEquals("2", zan.getText().toString());
		assertEquals(R.drawable.quan_icon_yizan, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());

		row(list, p).findViewById(R.id.quan_tv_share).performClick();
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the post's content, a space, then the loop page for id 51.
		assertEquals(FOLD + " http://www.school-app.example/loop.htm?loopid=51", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("贝萌分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void articleCardOpensItsPage() {
		signIn("parent1", "123456");
		FragmentActivity host = show(new QuanFragment()).get();
		final ListView list = feedList(host);
		waitFor(() -> positionOf(list, "推荐家长们读一读") > 0);
		ViewGroup card = (ViewGroup) row(list, positionOf(list, "推荐家长们读一读")).findViewById(R.id.content_share_layout);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("和孩子一起读绘本", text(card, R.id.quan_html_title));
		assertEquals("每天睡前十分钟的亲子阅读", text(card, R.id.quan_html_introduction));

		// The card's first child is the one that takes the click.
		card.getChildAt(0).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ShowHtmlFromServerActity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.school-app.example/article1.html", open.getStringExtra("htmlURL"));
		ShowHtmlFromServerActity page = Robolectric.buildActivity(ShowHtmlFromServerActity.class, open).setup().get();
		assertEquals("和孩子一起读绘本", text(page, R.id.html_title));
		WebView web = (WebView) page.findViewById(R.id.showHtmlWebView);
		assertEquals("http://www.school-app.example/article1.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// a link inside the page opens in the same view
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.school-app.example/a2.html"));
		assertEquals("http://www.school-app.example/a2.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.title_back).performClick();
		assertTrue(page.isFinishing());
	}
}
