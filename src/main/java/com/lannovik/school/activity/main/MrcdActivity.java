/*
 * Shows a week's school meal plan as five swipeable pages, one per weekday, with five tab labels
 * above them. init builds the pages and labels, works out the current week's weekday dates through
 * dateToWeek, then opens the page whose label matches today. Selecting a page, by swiping
 * (onPageSelected) or by tapping a label (MyTextViewClick and changeTitleShow), highlights that
 * label and calls getMrcdList with the date at the same index. getMrcdList fills that page's
 * breakfast, lunch and dinner views when the server answers. The page views, labels and times list
 * share one index, 0 to 4.
 */
package com.lannovik.school.activity.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.MyPagerAdapter;
import com.lannovik.school.domain.MrcdSchool;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class MrcdActivity extends LannovikHttpActivity implements OnClickListener {

	private ImageView backbut;
	private ViewPager mViewPager;
	/**
	 * The five inflated day pages; index i here matches mTextViews[i] and times.get(i).
	 */
	private ArrayList<View> mPageViews;
	private LayoutInflater mInflater;
	private TextView[] mTextViews;
	public TextView text1, text2, text3, text4, text5;
	private SimpleDateFormat sdf,sdfs;
	/**
	 * Dates formatted as yyyy-MM-dd for the weekdays of the current week, sent to the server as
	 * mealDate.
	 */
	private List<String> times;
	private List<String> weeks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrcd);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_mrcd, menu);
		return true;
	}

	private void init() {
		backbut = (ImageView) findViewById(R.id.backbut);
		mViewPager = (ViewPager) findViewById(R.id.myviewpager);

		mInflater = this.getLayoutInflater();
		mPageViews = new ArrayList<View>();
		mPageViews.add(mInflater.inflate(R.layout.itemmrcd1, null));
		mPageViews.add(mInflater.inflate(R.layout.itemmrcd2, null));
		mPageViews.add(mInflater.inflate(R.layout.itemmrcd3, null));
		mPageViews.add(mInflater.inflate(R.layout.itemmrcd4, null));
		mPageViews.add(mInflater.inflate(R.layout.itemmrcd5, null));

		// Sized from the page count so each page has one label slot; the loop below fills slots 0
		// to 4 with text1 to text5.
		mTextViews = new TextView[mPageViews.size()];
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);

		// Each listener keeps its own page index, so a tap jumps straight to that page.
		text1.setOnClickListener(new MyTextViewClick(0));
		text2.setOnClickListener(new MyTextViewClick(1));
		text3.setOnClickListener(new MyTextViewClick(2));
		text4.setOnClickListener(new MyTextViewClick(3));
		text5.setOnClickListener(new MyTextViewClick(4));

		backbut.setOnClickListener(this);

		for (int i = 0; i < mTextViews.length; i++) {
			if (i == 0) {
				mTextViews[i] = text1;
			} else if (i == 1) {
				mTextViews[i] = text2;
			} else if (i == 2) {
				mTextViews[i] = text3;
			} else if (i == 3) {
				mTextViews[i] = text4;
			} else if (i == 4) {
				mTextViews[i] = text5;
			}
		}
		//最近一周日期集合
		times=new ArrayList<String>();
		//最近一周的星期集合
		weeks=new ArrayList<String>();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdfs = new SimpleDateFormat("EEEE");
		Date currentDate = new Date();

		List<Date> days=dateToWeek(currentDate);
		for (Date date : days) {
			// Drops Saturday and Sunday by comparing the full weekday name with their Chinese
			// names, which EEEE produces under a Chinese default locale. From the Monday-to-Sunday
			// list this leaves Monday to Friday, so times.get(0) is Monday's date.
			if(!sdfs.format(date).equals("星期六")&&!sdfs.format(date).equals("星期日")){
				times.add(sdf.format(date));
				weeks.add(sdfs.format(date));
			}
		}
		// Highlights label 0 as a starting state; changeTitleShow at the end of init recolours the
		// labels for the chosen day.
		for (int i = 0; i < mTextViews.length; i++) {
			if (i == 0) {
				mTextViews[i].setTextColor(Color.parseColor("#F66E73"));
			} else {
				mTextViews[i].setTextColor(Color.parseColor("#666666"));
			}
		}

		mViewPager.setAdapter(new MyPagerAdapter(mPageViews));
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mTextViews.length; i++) {
					if (i == position) {
						TextView dinner=(TextView) mPageViews.get(i).findViewById(R.id.dinner);
						TextView breakfast=(TextView) mPageViews.get(i).findViewById(R.id.breakfast);
						TextView lunch=(TextView) mPageViews.get(i).findViewById(R.id.lunch);
						if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
							getMrcdList(times.get(i), breakfast, lunch, dinner);
						}else{
							Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
						}
						mTextViews[i].setTextColor(Color.parseColor("#F66E73"));
					} else {
						mTextViews[i].setTextColor(Color.parseColor("#666666"));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		int today = 0;//星期一 when today is none of the labels
		// Compares each label's text with today's full weekday name, so the layout's label texts
		// decide which page opens; when none matches, today stays 0.
		for(int i=0;i < mTextViews.length;i++){
			if(mTextViews[i].getText().toString().equals(sdfs.format(currentDate))){
				today = i;
			}
		}
		// Passing false switches pages without animation; changeTitleShow then loads the meals and
		// sets the label colours for that page.
		mViewPager.setCurrentItem(today, false);
		changeTitleShow(today);
	}
	
	//将一个日期对象转成一个长度为7的列表
	public static List<Date> dateToWeek(Date mdate) {
		//这个int值为0时刚好为星期日，为1时刚好为星期一，其它的依次类推
		int dayOfWeek = mdate.getDay();  
		
		List<Date> list=new ArrayList<Date>();
		
		// Date.getDay gives 0 for Sunday up to 6 for Saturday, so subtracting that many days lands
		// on the Sunday on or before mdate, at the same time of day. For a Wednesday that is 3
		// days back. The products stay within int range: at most 7 * 86400000 = 604800000 ms.
		Long fTime = mdate.getTime() - dayOfWeek * 24 * 3600000;
		
		// Adds 1 to 7 days to that Sunday, giving Monday through the following Sunday in order;
		// when mdate is itself a Sunday, the list starts the next day.
		for (int dayIndex = 1; dayIndex < 8; dayIndex++) {
			Date fdate = new Date();
			fdate.setTime(fTime + (dayIndex * 24 * 3600000));
			list.add(dayIndex - 1, fdate);
		}
		return list;
	}

	/**
	 * Tap handler for one tab label, holding the page index it was built with.
	 */
	private final class MyTextViewClick implements OnClickListener {
		private int index = 0;

		public MyTextViewClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index, false);
			changeTitleShow(index);
		}
	}

	/**
	 * Highlights label show, greys the others and requests the meals for page show using the date
	 * at that index. show must be 0 to 4 because times and mPageViews are indexed with it.
	 */
	private void changeTitleShow(int show) {
		for (int i = 0; i < mTextViews.length; i++) {
			if (i == show) {
				TextView dinner=(TextView) mPageViews.get(i).findViewById(R.id.dinner);
				TextView breakfast=(TextView) mPageViews.get(i).findViewById(R.id.breakfast);
				TextView lunch=(TextView) mPageViews.get(i).findViewById(R.id.lunch);
				if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
					getMrcdList(times.get(i), breakfast, lunch, dinner);
				}else{
					Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
				}
				mTextViews[i].setTextColor(Color.parseColor("#F66E73"));
			} else {
				mTextViews[i].setTextColor(Color.parseColor("#666666"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		}
	}
	
	/**
	 * 根据学校id和日期查询餐单信息
	 * */
	public void getMrcdList(String stime,final TextView breakfast,final TextView lunch,final TextView dinner){
		// Rechecks connectivity even though both callers already did, so a call made without
		// network only shows the toast.
		if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
			String url="http://www.school-portal.example/phone/rpc/MealRpc/findMealBydate.json?mealDate="+stime+"&schoolid="+LannovikApplication.getInstance().getSchoolid();
			System.out.println(url);
			// With a null body, Volley's JsonObjectRequest sends a GET. Its listeners run on the
			// main thread, so they can set the TextViews directly.
			JsonObjectRequest jsonRequest=new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if(response.getInt("code")==Constant.CODE.SUCCESS){
							Gson gson=new Gson();
							Type type=new TypeToken<List<MrcdSchool>>() {}.getType();
							List<MrcdSchool> mrcdList=gson.fromJson(response.getString("object"), type);
							// Only the first entry is shown; an empty or missing list leaves the
							// page's previous text in place.
							if(mrcdList!=null&&mrcdList.size()>0){
								breakfast.setText(mrcdList.get(0).getMealBrekker());
								lunch.setText(mrcdList.get(0).getMealContent());
								dinner.setText(mrcdList.get(0).getMealSupper());
							}
						}else if(response.getInt("code")==Constant.CODE.PARAM_UNCOMPLETE){
							breakfast.setText("");
							lunch.setText("");
							dinner.setText("");
						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
				}
			});
			// Queued on the inherited mQueue. The captured views belong to the page that asked, so
			// they are filled when the reply arrives even if the user has moved to another page.
			mQueue.add(jsonRequest);
		}else {
			Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
		}
	}

}
