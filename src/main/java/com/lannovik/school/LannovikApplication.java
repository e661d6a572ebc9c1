/*
 * Serves as the app-wide state holder and startup hook: it sets up image loading, a push SDK, a
 * chat SDK with its notification behaviour, and a voice-call receiver, but most of that only in a
 * process whose name can be resolved. Login data (name, password, ids, role, class and school
 * names, nickname) is cached in fields and lazily loaded from the default shared preferences; each
 * setter writes with commit() and updates the field only on success. Contact maps are loaded on
 * demand from UserDao and dropped on logout. Activities register in a map so exitApplication can
 * finish them all.
 */
package com.lannovik.school;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.MKGeneralListener;
import com.lannovik.school.db.LightDBHelper;
import com.lannovik.school.domain.User;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.im.activity.ChatActivity;
import com.easemob.im.db.DbOpenHelper;
import com.easemob.im.db.UserDao;
import com.easemob.im.receiver.VoiceCallReceiver;
import com.easemob.im.utils.PreferenceUtils;
import com.easemob.im.utils.SmileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LannovikApplication extends Application {
    /**
     * Assigned in onCreate only after the process-name check passes, so it stays null in any
     * process where getAppName returns null; nearly every method here hands it to preferences,
     * DAOs or the chat SDK.
     */
    public static Context applicationContext;
    /**
     * Returned by getInstance; set at the same point as applicationContext, so MyGeneralListener
     * and getUser rely on onCreate having got past the check.
     */
    private static LannovikApplication instance;
    public final String PREF_USERNAME = "username";
    private static final String PREF_PWD = "pwd";
    private final static int CWJ_HEAP_SIZE = 6* 1024* 1024 ;
    /**
     * 当前用户nickname
     */
    private String currentUserNick = null;
    /**
     * Caches for getUserName and getPassword; a null field means "not read yet", so the preference
     * is re-read on every call until it yields a value.
     */
    private String userName = null;
    private String password = null;
    /**
     * contactList holds every contact from the DAO, studentList those queried with type "P", and
     * teacherList those queried with "T"; logout nulls the last two so they reload for the next
     * account.
     */
    private Map<String, User> contactList;//联系人
    private Map<String, User> studentList;//联系人(学生)
    private Map<String, User> teacherList;//联系人（老师）
    private String userid ;
    private String schoolid;
    public String headkey;
    private String role;
    private String classid;
    private String classname;
    private String schoolname;
    
    private User user ;
    /**
     * Live activities keyed by caller-chosen strings; putActivity and removeActivity maintain it,
     * and exitApplication finishes every entry.
     */
    private Map<String,Activity>task;
    private RequestQueue requestQueue;


    @Override
    public void onCreate() {
        // The task map and image loader are set up before the process check, so they run in every
        // process of the app, while everything after the check runs only where the name resolves.
        super.onCreate();
        task = new HashMap<String,Activity>();

        initImageLoader();
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 查不到当前进程的process name就立即返回
        if (processAppName == null
                || processAppName.equals("")) {
            return;
        }
        // Past this point the statics are published and the SDKs initialised, in this order: push,
        // then chat, then chat options and listeners.
        applicationContext = this;
        instance = this;
        com.igexin.sdk.PushManager.getInstance().initialize(applicationContext);

        //初始化环信
        EMChat.getInstance().init(applicationContext);
        // 获取到EMChatOptions对象
        Log.d("EMChat Demo", "initialize EMChat SDK");
        // Options are read right after chat init; the four notification flags are copied once from
        // PreferenceUtils settings at startup.
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        // 设置收到消息是否有新消息通知，默认为true
        options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(
                applicationContext).getSettingMsgNotification());
        // 设置收到消息是否有声音提示，默认为true
        options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext)
                .getSettingMsgSound());
        // 设置收到消息是否震动 默认为true
        options.setNoticedByVibrate(PreferenceUtils.getInstance(
                applicationContext).getSettingMsgVibrate());
        // 设置语音消息播放是否设置为扬声器播放 默认为true
        options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext)
                .getSettingMsgSpeaker());


        // 设置notification消息点击时，跳转的intent为自定义的intent
        options.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                // A tapped one-to-one notification opens ChatActivity with chatType 1 and the
                // sender as userId; any other type is treated as group chat, with chatType 2 and
                // the message recipient as groupId.
                Intent intent = new Intent(applicationContext, ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 1);
                    
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("groupId", message.getTo());
                    intent.putExtra("chatType", 2);
                }
                return intent;
            }
        });

        // 设置一个connectionListener 监听账户重复登陆
  		EMConnectionListener emConnectionListener=new EMConnectionListener() {

			@Override
			public void onDisconnected(int error) {
				// Per its own comment -1014 is a connection conflict; it is only printed, and
				// other codes are ignored.
				if(error == -1014){//连接冲突
				    System.out.println("CONNECTION_CONFLICT-->"+error);
				}
			}

			@Override
			public void onConnected() {
				
			}
          
      };
  		
  	EMChatManager.getInstance().addConnectionListener(emConnectionListener);
        
        options.setNotifyText(new OnMessageNotifyListener() {
            
            @Override
            public String onNewMessageNotify(EMMessage message) {
                //设置状态栏的消息提示
                TextMessageBody txtBody = (TextMessageBody) message.getBody();
                Spannable span = SmileUtils.getSmiledText(applicationContext, txtBody.getMessage());
                return getUser(message.getFrom()).getName()+":"+span;
            }
            
            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                TextMessageBody txtBody = (TextMessageBody) message.getBody();
                Spannable span = SmileUtils.getSmiledText(applicationContext, txtBody.getMessage());
                return getUser(message.getFrom()).getName()+":"+span;
            }
            
            @Override
            public String onSetNotificationTitle(EMMessage message) {
                //修改标题
                return "贝萌";
            }
            
            @Override
            public int onSetSmallIcon(EMMessage message) {
                //设置小图标，这里为默认
                return 0;
            }
        });
        
        //注册语音电话广播接收者
        IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
        // The receiver is registered on the application context for the chat SDK's incoming-call
        // action, so it stays registered for the life of the process.
        registerReceiver(new VoiceCallReceiver(), callFilter);
        
    }
    public static LannovikApplication getInstance() {
        return instance;
    }
    /** 整个应用共用的Volley请求队列，各界面、适配器和服务都用它 */
    public RequestQueue getRequestQueue() {
        // Built on the first call and reused afterwards, so every caller shares one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
    public void putActivity(String key, Activity activity){
    	task.put(key, activity);
    }
    public void removeActivity(String key){
    	task.remove(key);
    }
    /**
     * Finishes each registered activity, then clears the login flag in LightDBHelper; the map
     * itself is not emptied here, so entries stay until removeActivity is called.
     */
    public void exitApplication(){
		Iterator<String> it = task.keySet().iterator();
		while (it.hasNext()) {
			Activity act = task.get(it.next());
			act.finish();
		}
		LightDBHelper.setIsLogin(applicationContext, false);
	}
    /**
     * 初始化ImageLoader
     */
    public void initImageLoader() {
        // Empty or failed loads show empty_photo; images are cached in memory and on disk, and
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Loader threads run below normal priority, each image is held at only one size in memory,
        // and LIFO order loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取内存中好友user list
     *
     * @return
     */
    public Map<String, User> getContactList(String type) {
        // Unlike the cached getters, every call re-queries the DAO and replaces the cached map:
        // "P" goes to studentList and "T" to teacherList. Any other type, or no stored user name,
        // returns null.
        if (getUserName() != null) {
            UserDao dao = new UserDao(applicationContext);
            // 获取本地好友user list到内存,方便以后获取好友list
            if("P".equals(type)){
            	studentList = dao.getContactList(type);
            	return studentList;
            }else if("T".equals(type)){
            	teacherList = dao.getContactList(type);
            	return teacherList;
            }
            return null;
        }else{
        	return null;
        }
    }

    /**
     * 获取内存中好友user list
     *
     * @return
     */
    public Map<String, User> getContactList() {
        // Loaded once and then served from memory; it returns null until a user name is stored.
        if (getUserName() != null && contactList == null) {
            UserDao dao = new UserDao(applicationContext);
            // 获取本地好友user list到内存,方便以后获取好友list
            contactList = dao.getContactList();
        }
        return contactList;
    }

    /**
     * 设置好友user list到内存中
     *
     * @param contactList
     */
    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }
    /**
     * 获取内存中好友user list
     * 
     * @return
     */
    public Map<String, User> getStudentList() {
    	// When the student cache is empty this reloads both the full contact map and the "P" map,
    	// so contactList is refreshed as a side effect.
    	if (getUserName() != null && studentList == null) {
    		UserDao dao = new UserDao(applicationContext);
    		// 获取本地好友user list到内存,方便以后获取好友list
    		contactList = dao.getContactList();
    		studentList = dao.getContactList("P");
    	}
        return studentList;
    }

    /**
     * 设置好友user list到内存中
     * 
     * @param studentList
     */
    public void setStudentList(Map<String, User> studentList) {
        this.studentList = studentList;
    }
    
    public Map<String, User> getTeacherList() {
    	if (getUserName() != null && teacherList == null) {
    		// 获取本地好友user list到内存,方便以后获取好友list
    		UserDao dao = new UserDao(applicationContext);
            teacherList = dao.getContactList("T");
    	}
        return teacherList;
    }

    /**
     * 设置好友user list到内存中
     * 
     * @param teacherList
     */
    public void setTeacherList(Map<String, User> teacherList) {
        this.teacherList = teacherList;
    }

    public void setStrangerList(Map<String, User> strangerList) {
        
    }
    /**
     * 获取当前登陆用户昵称
     *
     * @return
     */
    public String getCurrentUserNick() {
        // Reads "CURRENTUSERNICK" from the default preferences on first use; if the key is absent
        // the result is null and the read is retried on later calls.
        if (currentUserNick == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            currentUserNick = preferences.getString("CURRENTUSERNICK", null);
        }
        return currentUserNick;
    }

    public void setCurrentUserNick(String currentUserNick) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        // commit() writes synchronously and returns whether it succeeded; the field changes only
        // on success, so memory never holds a value that failed to persist.
        if (editor.putString("CURRENTUSERNICK", currentUserNick).commit()) {
            this.currentUserNick = currentUserNick;
        }
    }

    // User Name
    public String getUserName() {
        if (userName == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            userName = preferences.getString(PREF_USERNAME, null);
        }
        return userName;
    }

    public String getPassword() {
        if (password == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            password = preferences.getString(PREF_PWD, null);
        }
        return password;
    }
    // User id
    public String getUserid() {
        // The remaining getters and setters follow the nickname pattern with their own keys:
        // USERID, SCHOOLID, HEADKEY, ROLE, CLASSID, CLASSNAME, SCHOOLNAME.
        if (userid == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            userid = preferences.getString("USERID", null);
        }
        return userid;
    }

    public void setUserid(String userid) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("USERID", userid).commit()) {
            this.userid = userid;
        }
    }
    
    public String getSchoolid() {
        if (schoolid == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            schoolid = preferences.getString("SCHOOLID", null);
        }
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("SCHOOLID", schoolid).commit()) {
            this.schoolid = schoolid;
        }
    }
    public String getHeadkey() {
        if (headkey == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            headkey = preferences.getString("HEADKEY", null);
        }
        return headkey;
    }

    public void setHeadkey(String headkey) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("HEADKEY", headkey).commit()) {
            this.headkey = headkey;
        }
    }
    public String getRole() {
        if (role == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            role = preferences.getString("ROLE", null);
        }
        return role;
    }

    public void setRole(String role) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("ROLE", role).commit()) {
            this.role = role;
        }
    }
    public String getClassid() {
        if (classid == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            classid = preferences.getString("CLASSID", null);
        }
        return classid;
    }

    public void setClassid(String classid) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("CLASSID", classid).commit()) {
            this.classid = classid;
        }
    }
    public String getClassname() {
        if (classname == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            classname = preferences.getString("CLASSNAME", null);
        }
        return classname;
    }
    /*
     * 班级
     */
    public void setClassname(String classname) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("CLASSNAME", classname).commit()) {
            this.classname = classname;
        }
    }
    public String getSchoolname() {
        if (schoolname == null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            schoolname = preferences.getString("SCHOOLNAME", null);
        }
        return schoolname;
    }

    /*
     * 学校
     */
    public void setSchoolname(String schoolname) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();
        if (editor.putString("SCHOOLNAME", schoolname).commit()) {
            this.schoolname = schoolname;
        }
    }
    public User getCurrentUser() {
		// The current User lives only in memory; it is null after a process restart until setUser
		// is called, and getUser falls back to it.
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
    public void setUserName(String username) {
        // A null name is ignored, so this setter cannot clear the stored name; setPassword, by
        // contrast, accepts null.
        if (username != null) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            Editor editor = preferences.edit();

            if (editor.putString(PREF_USERNAME, username).commit()) {
                userName = username;
            }
        }
    }

    public void setPassword(String pwd) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        Editor editor = preferences.edit();

        // Logout passes null here; LannovikPushReceiver treats a non-null password as logged in.
        if (editor.putString(PREF_PWD, pwd).commit()) {
            password = pwd;
        }
    }
    /**
     * 退出登录,清空数据
     */
    public void imLogout(final EMCallBack callback) {
        // On SDK logout success this drops the student and teacher maps, clears the password and
        // closes the chat DB before notifying the caller. Only success and progress are forwarded;
        // onError does not call back.
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {

                studentList=null;
                teacherList=null;
                setPassword(null);    
                DbOpenHelper.getInstance(applicationContext).closeDB();
                
                if (callback != null)
                    callback.onSuccess();

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null)
                    callback.onProgress(progress, status);
            }
        });
    }

    /**
     * 退出登录,清空数据并关闭所有Activity
     */
    public void logout(final EMCallBack callback) {
        // Performs the same clean-up as imLogout on success, but the exitApplication call below
        // runs as soon as the logout request is issued, so activities close and the login flag
        // clears before the SDK reports any result.
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {

                studentList=null;
                teacherList=null;
                setPassword(null);    
                DbOpenHelper.getInstance(applicationContext).closeDB();
                
                if (callback != null)
                    callback.onSuccess();

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null)
                    callback.onProgress(progress, status);
            }
        });
        exitApplication();
    }

    /**
     * Scans running processes for the given pid and returns its processName. Each entry is also
     * looked up as a package; a name that is not an installed package (e.g. one with a ":" suffix)
     * makes that lookup throw, the exception is swallowed and scanning goes on, so the result is
     * null and onCreate returns early.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
		public User getUser(String usernmae) {
			// A student entry wins if both maps hold the name; otherwise the teacher entry is
			// used, and if neither has it the current user is returned. Both getters must return
			// maps, which they do only once a user name is stored.
			User student = getInstance().getStudentList().get(usernmae);
			User teacher =getInstance().getTeacherList().get(usernmae);
			if(student==null){
				if(teacher!=null){
					return teacher;
				}else{
					return this.user;
				}
			}
			return student;
		}
		/**
		 * Prints the disconnect reason; the "conflict" branch and the other callbacks do nothing.
		 */
		class MyConnectionListener implements ConnectionListener {

		@Override
		public void onReConnecting() {
			
		}

		@Override
		public void onReConnected() {
			
		}

		@Override
		public void onDisConnected(String errorString) {
			
			 System.out.println("errorString-->"+errorString);
			if (errorString != null && errorString.contains("conflict")) {
				
			}
		}

		@Override
		public void onConnecting(String progress) {
			
		}

		@Override
		public void onConnected() {
			
		}

	}
	/**
	 * Reports map SDK state: network state 2 shows a "network error" toast, 3 shows one asking for
	 * correct search conditions, and permission state 300 logs an app-key error. It reaches the
	 * context through getInstance.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				Toast.makeText(LannovikApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(LannovikApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				Log.e("map","permissio denied. check your app key");
			}
		}
	}

}
