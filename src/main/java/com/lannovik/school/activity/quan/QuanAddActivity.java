/*
 * Lets the user compose a post made of text, up to nine photos and a visibility range. Photos come
 * either from the camera or from PhotoSelectActivity. Their paths collect in photos, and
 * thumbnails fill ten image slots in order. Commit broadcasts the text, photo paths and range,
 * returns the same data as the activity result, and finishes. imgUpload sends each file from a
 * background thread, and handler collects the returned keys in imgKeys on the main thread. After
 * the last file, handler calls quanAddRequest, which posts the text and the comma-joined keys
 * through the Volley queue.
 */
package com.lannovik.school.activity.quan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.util.AsyncImageLoaderByPath;
import com.lannovik.school.util.BitmapUtils;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.StringUtils;
import com.lannovik.school.util.SystemSettings;
import com.lannovik.school.volley.HttpClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanAddActivity extends LannovikHttpActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView commitTv;
    private ImageView back;
    /**
     * Request codes that onActivityResult uses to tell a camera capture, a picker result and a
     * range selection apart.
     */
    private static final int CAMERA_WITH_DATA = 1;
    private static final int PHOTO_PICKED_WITH_DATA = 2;
    private static final int RANGE_SELECT = 3;
    /**
     * Target file of the pending camera capture. doTakePhoto sets it before the camera starts and
     * onActivityResult reads it back; being static, all instances of the class share it.
     */
    private static File mCurrentPhotoFile;
    /**
     * Ten thumbnail slots, addressed as positions 1 to 10 through getImageViewByPosition.
     */
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private ImageView iv_4;
    private ImageView iv_5;
    private ImageView iv_6;
    private ImageView iv_7;
    private ImageView iv_8;
    private ImageView iv_9;
    private ImageView iv_10;
    /**
     * Absolute paths of the chosen photos in selection order. Its size picks the slot for the next
     * thumbnail and enforces the nine-photo limit in onClick.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    private AsyncImageLoaderByPath imageLoader;
    private TextView title;
    /**
     * Message.what codes for handler: UPLOAD_ING is sent once per uploaded file, UPLOAD_FINISH
     * once after the loop.
     */
    public static final int UPLOAD_ING = 0;
    public static final int UPLOAD_FINISH = 1;
    /**
     * Server keys parsed from upload responses, in upload order. They are joined into the imgKeys
     * parameter and cleared after a successful add.
     */
    private ArrayList<String> imgKeys = new ArrayList<String>();

    /**
     * Range values passed to and from RangeSelectActivity; currentRange starts as RANGE_OPEN.
     */
    public static final String RANGE_OPEN = "open";
    public static final String RANGE_SCHOOL = "school";
    public static final String RANGE_CLASS = "class";
    public static final String RANGE_MY = "my";
    private String currentRange = RANGE_OPEN;
    private View rangSelect;
    private TextView rangeDisplayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_add);

        // Created before any photo can be attached, since attachBitmap loads every thumbnail
        // through it.
        imageLoader = new AsyncImageLoaderByPath(this);
        init();

    }

    private void showPicSelectedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置dialog标题
        builder.setTitle("选择图片");
        // Passing -1 preselects no item; which is 0 for the camera and 1 for the picker.
        builder.setSingleChoiceItems(new String[]{"拍照", "从相册选择"}, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // capture new image
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            Toast.makeText(QuanAddActivity.this,
                                    "没有SD卡！", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        // pick from
                        // file
                        Intent intent = new Intent(QuanAddActivity.this, PhotoSelectActivity.class);
                        // Passes the current photo count so the picker sees how many are already
                        // chosen.
                        intent.putExtra("photoNum", photos.size());

                        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, including a cancelled capture.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    // The captured file is resized to 480, deleted, and rewritten at the same
                    // path. The path is added to photos before attaching, so attachBitmap computes
                    // the new slot from the updated size: with two photos already, the third goes
                    // to iv_3.
                    if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {

                        Bitmap bitmap = BitmapUtils.getLocBitmapAndResize(mCurrentPhotoFile.getAbsolutePath(), 480);
                        photos.add(mCurrentPhotoFile.getAbsolutePath());
                        BitmapUtils.deleteFile(mCurrentPhotoFile);
                        BitmapUtils.savaBitmap(bitmap, mCurrentPhotoFile.getAbsolutePath());
                        attachBitmap(mCurrentPhotoFile.getAbsolutePath()); // the thumbnail reads the file once it is rewritten
                    }
                    break;

                case PHOTO_PICKED_WITH_DATA:
                    // The picker returns its paths under "path". Each one is added before it is
                    // attached, so every call sees a count one higher.
                    ArrayList<String> paths = data.getStringArrayListExtra("path");
                    for (int i = 0; i < paths.size(); i++) {
                        photos.add(paths.get(i));
                        attachBitmap(paths.get(i));
                    }

                    break;

                case RANGE_SELECT:
                    // Only the four known values change the label, but currentRange takes whatever
                    // value came back.
                    String range = data.getStringExtra("range");
                    if (RANGE_OPEN.equals(range)) {
                        rangeDisplayText.setText("所有人可见");
                    } else if (RANGE_SCHOOL.equals(range)) {
                        rangeDisplayText.setText("全园可见");
                    } else if (RANGE_CLASS.equals(range)) {
                        rangeDisplayText.setText("班级联系人可见");
                    } else if (RANGE_MY.equals(range)) {
                        rangeDisplayText.setText("仅自己可见");
                    }
                    currentRange = range;
                    break;
            }
        }
    }

    public void attachBitmap(String path) {

        // The slot is photos.size(), or 1 when the list is empty. Because callers add the path
        // first, this is the 1-based position of the new photo, and a position above 10 yields
        // null, so nothing is loaded.
        int position = 1;
        if (photos.size() != 0) {
            position = photos.size();
        }
        ImageView iv = getImageViewByPosition(position);
        if (iv != null) {
            imageLoader.loadBitmapByPath(path, iv, new AsyncImageLoaderByPath.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
                                        String imagePath) {
                    // Makes a 100x100 thumbnail and removes the click listener so a filled slot no
                    // longer opens the dialog. It then shows slot photos.size()+1 as the next add
                    // button: after 3 photos, iv_4 appears.
                    Bitmap pic = ThumbnailUtils.extractThumbnail(imageBitmap, 100, 100);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(pic);
                    imageView.setOnClickListener(null);

                    getImageViewByPosition(photos.size() + 1).setVisibility(View.VISIBLE);

                }
            });
        }

    }

    protected void doTakePhoto() {
        try {
            String photodir = SystemSettings.getPhotoPath();
            // EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
            // reads the file rather than the returned intent.
            mCurrentPhotoFile = new File(photodir, StringUtils.getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(QuanAddActivity.this,
                    "拍照失败", Toast.LENGTH_LONG).show();
        }
    }

    public void init() {

        contentEdit = (EditText) findViewById(R.id.q_edit_content);
        commitTv = (TextView) findViewById(R.id.q_tv_add);

        rangSelect = findViewById(R.id.quan_add_rangselect);
        rangSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuanAddActivity.this, RangeSelectActivity.class);
                // Hands the current range to the selector; the choice comes back under
                // RANGE_SELECT.
                intent.putExtra("select", currentRange);
                startActivityForResult(intent, RANGE_SELECT);
            }
        });
        rangeDisplayText = (TextView) findViewById(R.id.range_display_text);
        // All ten slots share this activity's onClick until attachBitmap clears the listener of a
        // filled slot.
        iv_1 = (ImageView) findViewById(R.id.q_img_1);
        iv_1.setOnClickListener(this);
        iv_2 = (ImageView) findViewById(R.id.q_img_2);
        iv_2.setOnClickListener(this);
        iv_3 = (ImageView) findViewById(R.id.q_img_3);
        iv_3.setOnClickListener(this);
        iv_4 = (ImageView) findViewById(R.id.q_img_4);
        iv_4.setOnClickListener(this);
        iv_5 = (ImageView) findViewById(R.id.q_img_5);
        iv_5.setOnClickListener(this);
        iv_6 = (ImageView) findViewById(R.id.q_img_6);
        iv_6.setOnClickListener(this);
        iv_7 = (ImageView) findViewById(R.id.q_img_7);
        iv_7.setOnClickListener(this);
        iv_8 = (ImageView) findViewById(R.id.q_img_8);
        iv_8.setOnClickListener(this);
        iv_9 = (ImageView) findViewById(R.id.q_img_9);
        iv_9.setOnClickListener(this);
        iv_10 = (ImageView) findViewById(R.id.q_img_10);
        iv_10.setOnClickListener(this);


        back = (ImageView) findViewById(R.id.backbut);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post is rejected only when both the text is empty and no photo is chosen.
                if (TextUtils.isEmpty(contentEdit.getText().toString()) && photos.size() <= 0) {
                    Toast.makeText(QuanAddActivity.this, "发表内容不能为空!", Toast.LENGTH_LONG).show();
                } else {
                    // setPackage limits the broadcast to this app. It carries the same three
                    // extras as the result intent, and the activity finishes right after setting
                    // the result.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("photos", photos);
                    intent.putExtra("content", contentEdit.getText().toString());
                    intent.putExtra("range", currentRange);
                    intent.setAction("com.lannovik.notify.quanadd");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                    Intent resultIntent = new Intent();
                    resultIntent.putStringArrayListExtra("photos", photos);
                    resultIntent.putExtra("content", contentEdit.getText().toString());
                    resultIntent.putExtra("range", currentRange);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }

            }
        });
    }


    public ImageView getImageViewByPosition(int position) {
        ImageView iv = null;
        // Any position outside 1 to 10 returns null.
        switch (position) {
            case 1:
                iv = iv_1;
                break;
            case 2:
                iv = iv_2;
                break;
            case 3:
                iv = iv_3;
                break;
            case 4:
                iv = iv_4;
                break;
            case 5:
                iv = iv_5;
                break;
            case 6:
                iv = iv_6;
                break;
            case 7:
                iv = iv_7;
                break;
            case 8:
                iv = iv_8;
                break;
            case 9:
                iv = iv_9;
                break;
            case 10:
                iv = iv_10;
                break;
        }

        return iv;
    }

    @Override
    public void onClick(View view) {
        // Blocks new picks once nine photos are chosen; otherwise it offers camera or picker.
        if (photos.size() >= 9) {
            Toast.makeText(this, "最多只能选择9张照片!", Toast.LENGTH_LONG).show();
        } else {
            showPicSelectedDialog();
        }
    }

    /**
     * Created on the main thread as a field, so handleMessage runs on the UI thread. imgKeys is
     * changed here and in the Volley callback, both on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPLOAD_ING:

                    try {
                        // msg.obj holds the raw upload response. A key from "object" is kept only
                        // when code equals SUCCESS; failures and bad JSON are skipped, so imgKeys
                        // can end up with fewer entries than there are photos.
                        JSONObject json = new JSONObject((String) msg.obj);
                        if (Constant.CODE.SUCCESS == json.getInt("code")) {
                            imgKeys.add(json.getString("object"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_FINISH:
                    quanAddRequest();
                    break;
            }
        }
    };

    public void imgUpload(final ArrayList<String> photos) {
        // Uploads run one after another on a single thread, and each response is posted before the
        // next upload starts. An exception from any upload ends the loop before UPLOAD_FINISH, so
        // no add request is sent.
        new Thread() {
            @Override
            public void run() {

                try {
                    for (String path : photos) {
                        // A blocking call, which is why it runs off the main thread.
                        String uploadmsg = HttpClientUtil.fileUploadPost(
                                "http://www.school-app.example/phone/rpc/InfantLoopRpc/fileUpload.json", new File(path));
                        Message msg = new Message();
                        msg.what = UPLOAD_ING;
                        msg.obj = uploadmsg;
                        handler.sendMessage(msg);
                    }
                    Message msg = new Message();
                    msg.what = UPLOAD_FINISH;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void quanAddRequest() {

        // POSTs the form through Volley. A SUCCESS code clears imgKeys and finishes the activity,
        // while any other code, a parse error or a network error leaves the activity open.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.school-app.example/phone/rpc/InfantLoopRpc/addLoop.json",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.getInt("code") == Constant.CODE.SUCCESS) {

                                imgKeys.clear();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<String, String>();
                // User id and role come from the application singleton, and the text is read from
                // the edit box when Volley builds the params.
                map.put("userid", LannovikApplication.getInstance().getUserid());
                map.put("msgContent", contentEdit.getText().toString());
                map.put("type", LannovikApplication.getInstance().getRole());
                map.put("visibleRange", RANGE_CLASS);

                // Each key is followed by a comma, so keys a and b become "a,b,". Because toString
                // never returns null, the check below only tests for emptiness and leaves imgKeys
                // out when there are no keys.
                StringBuilder keys = new StringBuilder();
                for (int i = 0; i < imgKeys.size(); i++) {
                    keys.append(imgKeys.get(i) + ",");
                }
                if (keys.toString() != null && !keys.toString().equals("")) {

                    map.put("imgKeys", keys.toString());
                }

                return map;
            }
        };
        // Queues the request on mQueue, which is inherited from LannovikHttpActivity; the
        // listeners run when the response arrives.
        mQueue.add(stringRequest);

    }
}
