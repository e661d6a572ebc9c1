/*
 * Displays a weekday course timetable as five pager pages, one per day from Monday to Friday of
 * the current week, with five tab labels above that follow the selected page. init computes the
 * week's dates with dateToWeek and keeps the working-day dates in times. It then opens on the page
 * whose label matches today's weekday name. Whenever a page is chosen, by swiping or by tapping a
 * label, that page's four text views are looked up and passed to getKcbList, which requests that
 * day's course for the class and writes the first returned record into them. Page index i, label i
 * and times entry i all refer to the same day.
 */
package com.lannovik.school.activity.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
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
import com.lannovik.school.domain.KcbSchool;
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

@SuppressLint("SimpleDateFormat")
public class KcbActivity extends LannovikHttpActivity implements View.OnClickListener {
    private ImageView backbut;//返回按钮
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    /**
     * Five inflated day pages; index i matches mTextViews[i] and times.get(i).
     */
    private ArrayList<View> mPageViews;//每页view
    private TextView[] mTextViews;//顶部周几view
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView text5;
    /**
     * Request dates in yyyy-MM-dd form for the working days, sent as createDate.
     */
    private List<String> times;
    private List<String> weeks;
    /**
     * sdf formats request dates; sdfs formats the full weekday name in the default locale, used
     * both to filter the week and to find today's label.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfs;
    /**
     * Assigned from the intent inside getKcbList, and only for role "T".
     */
    private String schoolClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcb);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_kcb, menu);
        return true;
    }

    private void init() {
        // mQueue is not declared here, so it comes from LannovikHttpActivity; it must be set
        // before any getKcbList call adds a request.
        mQueue = LannovikApplication.getInstance().getRequestQueue();
        backbut = (ImageView) findViewById(R.id.backbut);
        mViewPager = (ViewPager) findViewById(R.id.myviewpager);
        mInflater = getLayoutInflater();
        mPageViews = new ArrayList<View>();//添加每页
        mPageViews.add(mInflater.inflate(R.layout.itemkcb1, null));
        mPageViews.add(mInflater.inflate(R.layout.itemkcb2, null));
        mPageViews.add(mInflater.inflate(R.layout.itemkcb3, null));
        mPageViews.add(mInflater.inflate(R.layout.itemkcb4, null));
        mPageViews.add(mInflater.inflate(R.layout.itemkcb5, null));
        // Sized from the page list, so the label array and the pages have the same length, five.
        mTextViews = new TextView[mPageViews.size()];//添加周几
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
        text1.setOnClickListener(new MyTextViewClick(0));
        text2.setOnClickListener(new MyTextViewClick(1));
        text3.setOnClickListener(new MyTextViewClick(2));
        text4.setOnClickListener(new MyTextViewClick(3));
        text5.setOnClickListener(new MyTextViewClick(4));
        backbut.setOnClickListener(this);
        // Maps each label index to its TextView; the branches cover exactly indexes 0 to 4.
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
        times = new ArrayList<String>();
        weeks = new ArrayList<String>();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfs = new SimpleDateFormat("EEEE");
        final Date currentDate = new Date();
        // dateToWeek returns Monday through the following Sunday. The filter below drops the
        // weekend by comparing against the Chinese names for Saturday and Sunday, which match only
        // when the default locale formats EEEE that way. Either way the first five entries of
        // times are Monday to Friday, and those are the only ones the five pages read.
        List<Date> days = dateToWeek(currentDate);
        for (Date date : days) { // 遍历此list
            if (!sdfs.format(date).equals("星期六")
                    && !sdfs.format(date).equals("星期日")) {
                times.add(sdf.format(date));
                weeks.add(sdfs.format(date));
            }
        }
        // Highlights the first label as a starting state; changeTitleShow at the end recolors the
        // labels for the actual starting page.
        for (int i = 0; i < mTextViews.length; i++) {
            if (i == 0) {
                mTextViews[i].setTextColor(Color.parseColor("#F66E73"));
            } else {
                mTextViews[i].setTextColor(Color.parseColor("#666666"));
            }
        }
        mViewPager.setAdapter(new MyPagerAdapter(mPageViews));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Loads the selected day's course into that page's own views and highlights its
                // label while dimming the rest. Nothing is cached, so every selection sends a new
                // request.
                for (int i = 0; i < mTextViews.length; i++) {
                    if (i == position) {
                        TextView amtext = (TextView) mPageViews.get(i)
                                .findViewById(R.id.amtext);
                        TextView pmtext = (TextView) mPageViews.get(i)
                                .findViewById(R.id.pmtext);
                        TextView amcontent = (TextView) mPageViews.get(i)
                                .findViewById(R.id.amcontent);
                        TextView pmcontent = (TextView) mPageViews.get(i)
                                .findViewById(R.id.pmcontent);
                        if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
                            getKcbList(times.get(i), amtext, pmtext, amcontent,
                                    pmcontent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "请检测当前网络！", Toast.LENGTH_LONG).show();
                        }

                        mTextViews[i].setTextColor(Color.parseColor("#F66E73"));
                    } else {
                        mTextViews[i].setTextColor(Color.parseColor("#666666"));
                    }
                }
            }
        });
        int today = 0; // 星期一 when today is none of the labels
        // today becomes the index whose label text equals today's full weekday name in the default
        // locale. The label texts come from the layout, so a weekend day or a locale mismatch
        // leaves it at 0.
        for (int i = 0; i < mTextViews.length; i++) {
            if (mTextViews[i].getText().toString()
                    .equals(sdfs.format(currentDate))) {
                today = i;
            }
        }
        // Sets the page without animation and calls changeTitleShow directly, so the starting
        // day's data is requested and its label highlighted without relying on the page-change
        // listener.
        mViewPager.setCurrentItem(today, false);
        changeTitleShow(today);
    }

    // 根据日期，获得这周的日期
    public static List<Date> dateToWeek(Date mdate) {
        // getDay is 0 for Sunday through 6 for Saturday, so subtracting that many days gives this
        // week's Sunday at the current time of day. The loop then adds 1 to 7 days. For example,
        // on a Wednesday (3) the list runs from the Monday two days earlier to the coming Sunday;
        // on a Sunday (0) it starts with the next day. The int products peak at 7 * 86,400,000 =
        // 604,800,000, inside int range.
        int dayOfWeek = mdate.getDay();
        List<Date> list = new ArrayList<Date>();
        Long fTime = mdate.getTime() - dayOfWeek * 24 * 3600000;
        for (int i = 1; i <= 7; i++) {
            Date fdate = new Date();
            fdate.setTime(fTime + i * 24 * 3600000);
            list.add(i - 1, fdate);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v == backbut) {
            finish();
        }
    }

    /**
     * Tab-label listener bound to a fixed page index from 0 to 4. It jumps to that page without
     * animation, then loads and highlights it through changeTitleShow.
     */
    private final class MyTextViewClick implements View.OnClickListener {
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
     * 改变标题
     */
    private void changeTitleShow(int show) {
        // Does the same work as onPageSelected for the page at index show: looks up its four text
        // views, requests times.get(show) into them and sets the label colors. The network check
        // runs again inside getKcbList.
        for (int i = 0; i < mTextViews.length; i++) {
            if (i == show) {
                TextView amtext = (TextView) mPageViews.get(i).findViewById(R.id.amtext);
                TextView pmtext = (TextView) mPageViews.get(i).findViewById(R.id.pmtext);
                TextView amcontent = (TextView) mPageViews.get(i).findViewById(R.id.amcontent);
                TextView pmcontent = (TextView) mPageViews.get(i).findViewById(R.id.pmcontent);
                if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
                    getKcbList(times.get(i), amtext, pmtext, amcontent, pmcontent);
                } else {
                    Toast.makeText(getApplicationContext(), "请检测当前网络！",
                            Toast.LENGTH_LONG).show();
                }
                mTextViews[i].setTextColor(Color.parseColor("#F66E73"));
            } else {
                mTextViews[i].setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    // 根据日期和用户角色，查看这天的课程表
    public void getKcbList(String stime, final TextView amtext,
                           final TextView pmtext, final TextView amcontent, final TextView pmcontent) {
        // The final TextView parameters are captured by the listener, so a late response still
        // writes into the page that requested it, even if another page has been selected by then.
        if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
            String serverurl = "";
            // Role "T" takes the class id from the launching intent and stores it in schoolClass;
            // other roles use the class id kept by LannovikApplication. Both branches send stime
            // as createDate to the same endpoint.
            if (LannovikApplication.getInstance().getRole().equals("T")) {
                schoolClass = getIntent().getStringExtra("schoolClass")
                        .toString();
                serverurl = "http://www.campus-service.example/phone/t/rpc/CourseRpc/findBydate.json" + "?createDate=" + stime
                        + "&classId=" + schoolClass;
            } else {
                // Appending to the empty initial string yields the same URL as a plain assignment.
                serverurl += "http://www.campus-service.example/phone/t/rpc/CourseRpc/findBydate.json" + "?createDate=" + stime
                        + "&classId="
                        + LannovikApplication.getInstance().getClassid();
            }
            System.out.println(serverurl);
            // 创建一个JsonObjectRequest请求对象
            JsonObjectRequest jsonRequest = new JsonObjectRequest(serverurl,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("code") == Constant.CODE.SUCCESS) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<KcbSchool>>() {
                            }.getType();
                            List<KcbSchool> kcbSchools = gson
                                    .fromJson(
                                            response.getString("object"),
                                            type);
                            // Only the first record is shown: its am/pm objective and content fill
                            // the four views. An empty or null list clears them, so text from an
                            // earlier load does not remain.
                            if (kcbSchools != null
                                    && kcbSchools.size() > 0) {
                                amtext.setText(kcbSchools.get(0).getObjective());
                                pmtext.setText(kcbSchools.get(0).getObjectivePm());
                                amcontent.setText(kcbSchools.get(0).getContentAm());
                                pmcontent.setText(kcbSchools.get(0).getContentPm());
                            } else {
                                amtext.setText("");
                                pmtext.setText("");
                                amcontent.setText("");
                                pmcontent.setText("");
                            }
                        } else if (response.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
                            Toast.makeText(getApplicationContext(),
                                    response.getString("errorMsg") + "!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Also reached when "code" or "object" is missing from the response.
                        Toast.makeText(getApplicationContext(), "请求失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "请求失败！",
                            Toast.LENGTH_SHORT).show();
                }
            });
            mQueue.add(jsonRequest);
        } else {
            // Reached only when the network check here fails; both callers test the network just
            // before calling.
            Toast.makeText(getApplicationContext(), "请检测当前网络！",
                    Toast.LENGTH_LONG).show();
        }
    }

}
