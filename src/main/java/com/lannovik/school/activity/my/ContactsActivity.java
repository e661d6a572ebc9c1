/*
 * Shows the students or teachers from the application's user maps as one list sorted by header,
 * then either returns a picked contact to the caller or opens its detail screen. The "type" extra
 * sets the mode once in init. A value of 1 or 2 shows that single list under a title, and a row
 * tap returns the user's id and name through setResult. Any other value, 0 by default, shows two
 * tabs, and a tap starts ContactInfoActivity. Each load first checks network status and shows a
 * toast instead when the check reports zero or less.
 */
package com.lannovik.school.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.ContactAdapter;
import com.lannovik.school.domain.User;
import com.lannovik.school.util.NetworkStatus;
import com.lannovik.school.view.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends LannovikHttpActivity implements View.OnClickListener{
	public static final int TYPE_STUDENT = 1;
	public static final int TYPE_TEACHER = 2;
	
	public static final int TYPE_ALL = 0;
	
	/**
	 * Launch mode read once in init; unlike currentType it does not change afterwards.
	 */
	private int type;
	
	private LinearLayout tabLayout;
	private ImageView backbut;
    private ListView tongxunlistview;
    private TextView tabLeft;
    private TextView tabRight;
    private TextView tabCenter;
	private ImageView progressImg;
	
	private Animation operatingAnim;
	// 中间的menu列表
	private Sidebar sidebar;
	// 整个联系人列表
	private List<User> contactList;
	private ContactAdapter contactAdapter;
	private int currentType = TYPE_STUDENT;//1代表学生，2代表老师
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maillist);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_maillist, menu);
        return true;
    }
    
    /**
     * Highlights the chosen tab by swapping the tab strip background, giving the selected label
     * the main colour and the other white. Only 1 or 2 touch the views, but any value is stored in
     * currentType, which the row click uses to pick the ContactInfoActivity type.
     */
    private void changeTab(int type){
    	if(type == TYPE_STUDENT){
    		tabLayout.setVisibility(View.VISIBLE);
    	  	tabLayout.setBackgroundResource(R.drawable.tab_left_select);
    	  	tabLeft.setTextColor(getResources().getColor(R.color.main_color));
    	  	tabRight.setTextColor(getResources().getColor(R.color.white));
    	}else if(type == TYPE_TEACHER){
    		tabLayout.setVisibility(View.VISIBLE);
        	tabLayout.setBackgroundResource(R.drawable.tab_right_select);
        	tabLeft.setTextColor(getResources().getColor(R.color.white));
        	tabRight.setTextColor(getResources().getColor(R.color.main_color));
    	}
    	currentType = type;
    }
    /**
     * Rebuilds the shown list from the application's map for the given type. The list object is
     * emptied and refilled in place rather than replaced, because it is the one handed to
     * ContactAdapter in init.
     */
    private void getContactList(int type){
    	contactList.clear();
    	Map<String, User> users = null;
    	if(TYPE_STUDENT == type){
    		users = LannovikApplication.getInstance().getStudentList();
    	}else if(TYPE_TEACHER == type){
    		users = LannovikApplication.getInstance().getTeacherList();
    	}
    	// 添加联系人
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
	    while (iterator.hasNext()) {
	        Map.Entry<String, User> entry = iterator.next();
	        contactList.add(entry.getValue());
	        System.out.println(entry.getKey()+":"+entry.getValue().toString());
	    }

	    // 根据a-z进行排序源数据
		Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// Orders by the natural order of getHeader(). Collections.sort is stable, so users
				// with equal headers keep their map iteration order: headers B, A, B become A, B,
				// B with the two B entries unswapped.
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
		
		// Called only after sorting, so the unsorted list is never announced.
		contactAdapter.notifyDataSetChanged();
    }
    private void init() {
    	type = this.getIntent().getIntExtra("type", TYPE_ALL);
    	mQueue = LannovikApplication.getInstance().getRequestQueue();
    	tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
    	progressImg=(ImageView)findViewById(R.id.progress_img);
    	tabLeft = (TextView) findViewById(R.id.tab_tv_left);
    	tabRight = (TextView) findViewById(R.id.tab_tv_right);
    	tabCenter = (TextView) findViewById(R.id.tab_tv_center);
    	backbut = (ImageView) findViewById(R.id.backbut);
    	tongxunlistview = (ListView) findViewById(R.id.tongxunlistview);
    	tongxunlistview.setCacheColorHint(Color.TRANSPARENT);
    	contactList = new ArrayList<User>();
    	sidebar = (Sidebar) findViewById(R.id.sidebar);
    	// 设置adapter
		contactAdapter = new ContactAdapter(this, R.layout.row_contact, contactList,sidebar);
		tongxunlistview.setAdapter(contactAdapter);
		
		sidebar.setListView(tongxunlistview);
		
		tongxunlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//跳转到信息
				User u = contactList.get(position-1);
				// Picker mode turns the id into a string by concatenating it with an empty string,
				// so 42 becomes "42". The activity then closes with RESULT_OK so the caller can
				// read the extras.
				if(TYPE_STUDENT == type || TYPE_TEACHER == type){
					Intent intent = new Intent();
					intent.putExtra("teacherid", u.getId()+"");
					intent.putExtra("teachername", u.getName());
					setResult(RESULT_OK, intent);  
					finish();
				}
				else{
					Intent intent = new Intent();
					// In browse mode the tab now showing, not the launch type, decides the
					// ContactInfoActivity type; if currentType were neither value, no "i" extra
					// would be set.
					if(currentType == TYPE_STUDENT){
						intent.putExtra("i",ContactInfoActivity.TYPE_STUDENT);
					}else if(currentType == TYPE_TEACHER){
						intent.putExtra("i",ContactInfoActivity.TYPE_TEACHER);
					}
					intent.putExtra("userid", u.getId()+"");
					intent.putExtra("head", u.getAvatarKey());
					intent.putExtra("username", u.getName());
					intent.setClass(ContactsActivity.this, ContactInfoActivity.class);
					startActivity(intent);
				}
			}
		});
    	backbut.setOnClickListener(this);
    	tabLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Re-tapping the selected tab does nothing. changeTab runs before the network
				// check, so the highlight and currentType switch even when the list is not
				// reloaded.
				if(currentType != TYPE_STUDENT){
			    	changeTab(TYPE_STUDENT);
			    	 if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
			    		 getContactList(TYPE_STUDENT);
			    	 }else{
			    		 Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
			    	 }
		    	}
			}
		});
    	tabRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(currentType != TYPE_TEACHER){
	    			changeTab(TYPE_TEACHER);
	    			if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
	    				getContactList(TYPE_TEACHER);
	    		    }else{
	    		    	Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
	    		    }
	    		}
			}
		});
    	initAnim();
    	// The picker modes hide the tab strip and show a centred title for their one list, while
    	// browse mode starts on the student tab. If the check fails, the views keep their layout
    	// defaults and the list stays empty.
    	if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
    		if(TYPE_TEACHER == type){
    			tabCenter.setVisibility(View.VISIBLE);
    			tabCenter.setText("老师列表");
    			tabLayout.setVisibility(View.GONE);
    			getContactList(TYPE_TEACHER);
    		}else if(TYPE_STUDENT == type){
    			tabCenter.setVisibility(View.VISIBLE);
    			tabCenter.setText("同学列表");
    			tabLayout.setVisibility(View.GONE);
    			getContactList(TYPE_STUDENT);
    		}else{
    			changeTab(TYPE_STUDENT);	
    			tabCenter.setVisibility(View.GONE);	
    			tabLayout.setVisibility(View.VISIBLE);
    			getContactList(TYPE_STUDENT);
    		}
    	}else{
    		 Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
    	}
    }
    @Override
	public void onClick(View v) {
		if(v == backbut){
			finish();
		}
	}
    /**
     * Loads the rotate animation once with a linear interpolator so the progress image spins at
     * constant speed. startAnim and stopAnim reuse this instance, so it must run before either of
     * them.
     */
    public void initAnim(){
		// 加载动画
	    operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
	    LinearInterpolator lin = new LinearInterpolator();
	    operatingAnim.setInterpolator(lin);
    }
    
    public void startAnim(){
    	progressImg.setVisibility(View.VISIBLE);
    	progressImg.setAnimation(operatingAnim);
    }
    public void stopAnim(){
    	progressImg.setVisibility(View.GONE);
    	progressImg.clearAnimation();
    }
}
