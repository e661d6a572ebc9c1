package com.lannovik.school.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.domain.Student;
import com.lannovik.school.domain.Teacher;
import com.lannovik.school.domain.User;
import com.lannovik.school.view.CircleImageView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.easemob.im.activity.ChatActivity;
import com.easemob.im.db.UserDao;
import com.easemob.im.utils.ImageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 联系人详情: extra "i" is "0" for a student, "1" for a teacher, "2" for the signed-in user; "userid"
 * picks the record from the contacts saved at login (UserDao, which also keeps the user's own record) ("username" and "head" stand in when it is
 * missing). Another person can be called or chatted with. The user's own record is fetched again from
 * the server whenever the screen shows, since an edit changes it there only, and can then be edited.
 */
public class ContactInfoActivity extends LannovikHttpActivity implements View.OnClickListener {
	public static final String TYPE_STUDENT = "0";
	public static final String TYPE_TEACHER = "1";
	public static final String TYPE_SELF = "2";

	private ImageView backbut;
	private CircleImageView usertouxiang;
	private TextView usernametext;
	private TextView userphone;
	private TextView useraddress;
	private View bianjiiv;
	private View userinfoBottom;
	private View cellPhone;
	private View userinfoChat;
	private String type;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maillist_info);
		init();
	}

	private void init() {
		// type may be null. Then findUser uses the signed-in role, as for TYPE_SELF, but the
		// screen is not treated as the user's own.
		type = getIntent().getStringExtra("i");
		backbut = (ImageView) findViewById(R.id.backbut);
		usertouxiang = (CircleImageView) findViewById(R.id.usertouxiang);
		usernametext = (TextView) findViewById(R.id.usernametext);
		userphone = (TextView) findViewById(R.id.userphone);
		useraddress = (TextView) findViewById(R.id.useraddress);
		bianjiiv = findViewById(R.id.bianjiiv);
		userinfoBottom = findViewById(R.id.userinfo_bottom);
		cellPhone = findViewById(R.id.cell_phone);
		userinfoChat = findViewById(R.id.userinfo_chat);
		backbut.setOnClickListener(this);
		bianjiiv.setOnClickListener(this);
		cellPhone.setOnClickListener(this);
		userinfoChat.setOnClickListener(this);

		// A null user means the id is not among the saved contacts. The call and chat row then
		// stays hidden, since both handlers use user.
		user = findUser(getIntent().getStringExtra("userid"));
		String head;
		if (user != null) {
			usernametext.setText(user.getName());
			userphone.setText(user.getPhone());
			useraddress.setText(user.getAddress());
			head = user.getAvatarKey();
		} else {
			usernametext.setText(getIntent().getStringExtra("username"));
			head = getIntent().getStringExtra("head");
		}
		// A null or empty key falls back to the bundled default image.
		if (!TextUtils.isEmpty(head)) {
			ImageUtils.loadNetImage("http://files.example/" + head, usertouxiang);
		} else {
			usertouxiang.setImageResource(R.drawable.default_header);
		}
		boolean self = TYPE_SELF.equals(type);
		bianjiiv.setVisibility(View.GONE); // for the user's own record once fetched (onResume)
		// Call and chat are shown only for another person with a found record.
		userinfoBottom.setVisibility(!self && user != null ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from UpdateUserActivity shows the edit.
		// Nothing is fetched for other people or for an unknown user.
		if (TYPE_SELF.equals(type) && user != null) {
			String role = LannovikApplication.getInstance().getRole();
			// Role "T" selects the teacher endpoint; any other role selects the student one.
			// Request code 1 is the only code this screen sends.
			addHttpRequest(new LannovikHttpRequest(("T".equals(role)
					? "http://www.school.example/phone/t/rpc/TeacherInfo/teacher.json"
					: "http://www.school.example/phone/t/rpc/StudentInfo/student.json")
					+ "?userid=" + user.getId() + "&type=" + role, 1));
		}
	}

	/** The user's own role list, as LoginActivity fetches it: saved again, and the user's record shown. */
	@Override
	public void onDataReceived(String response, int requestCode) {
		// The body is parsed as a list of User, and a malformed body throws here.
		List<User> list = gson.fromJson(response, new TypeToken<List<User>>() {
		}.getType());
		// The list is saved under the current role, the same key findUser uses for TYPE_SELF.
		new UserDao(this).saveContactList(list, LannovikApplication.getInstance().getRole());
		for (User u : list) {
			// Only the entry with the user's own id refreshes the fields.
			if (u.getId() == user.getId()) {
				user = u;
				usernametext.setText(user.getName());
				userphone.setText(user.getPhone());
				useraddress.setText(user.getAddress());
				// Editing is enabled only after a fresh record arrives, so the editor starts from
				// server data.
				bianjiiv.setVisibility(View.VISIBLE);
			}
		}
	}

	/** The record of that id among the saved students or teachers (for the user: those of the user's role). */
	private User findUser(String userid) {
		String role;
		if (TYPE_STUDENT.equals(type)) {
			// Student contacts are saved under role "P".
			role = "P";
		} else if (TYPE_TEACHER.equals(type)) {
			role = "T";
		} else {
			role = LannovikApplication.getInstance().getRole();
		}
		for (User u : new UserDao(this).getContactList(role).values()) {
			// The id's text is compared with the extra, so a null or non-numeric extra finds
			// nothing and does not throw.
			if (String.valueOf(u.getId()).equals(userid)) {
				return u;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		} else if (v == cellPhone) {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getPhone())));
		} else if (v == userinfoChat) {
			Intent intent = new Intent(this, ChatActivity.class);
			// The chat peer is the IM code, not the school user id.
			intent.putExtra("userId", user.getIm_code());
			intent.putExtra("chatType", 1);
			startActivity(intent);
		} else if (v == bianjiiv) {
			Intent intent = new Intent(this, UpdateUserActivity.class);
			// The editor gets a Teacher or a Student, chosen by the signed-in role. personid is
			// the id as text, and only students carry personname.
			if ("T".equals(LannovikApplication.getInstance().getRole())) {
				Teacher teacher = new Teacher();
				teacher.setId(user.getId());
				teacher.setName(user.getName());
				teacher.setPhone(user.getPhone());
				teacher.setAddress(user.getAddress());
				teacher.setSex(user.getSex());
				teacher.setPersonid(String.valueOf(user.getId()));
				intent.putExtra("objcet", teacher);
			} else {
				Student student = new Student();
				student.setId(user.getId());
				student.setName(user.getName());
				student.setPhone(user.getPhone());
				student.setAddress(user.getAddress());
				student.setSex(user.getSex());
				student.setPersonname(user.getPersonname());
				student.setPersonid(String.valueOf(user.getId()));
				intent.putExtra("objcet", student);
			}
			startActivity(intent);
		}
	}
}
