/*
 * Lets the user gather photos from the camera or from PhotoSelectActivity and shows their
 * thumbnails in ten fixed image slots. On commit it broadcasts the path list with the caption,
 * album id and class id, then closes with RESULT_OK. The photos list is the shared state: its size
 * picks which slot shows the next thumbnail, is passed to the picker, and enforces the nine-photo
 * limit in onClick. A camera shot goes through a file path stored before the capture intent
 * starts; the result handler shrinks that image and rewrites it at the same path.
 */
package com.lannovik.school.activity.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.school.R;
import com.lannovik.school.activity.quan.PhotoSelectActivity;
import com.lannovik.school.util.BitmapUtils;
import com.lannovik.school.util.StringUtils;
import com.lannovik.school.util.SystemSettings;

import java.io.File;
import java.util.ArrayList;

public class PhotoUploadActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private TextView commitTv;
	private ImageView back;
	private EditText contentEdit;
	/**
	 * Absolute file paths in the order they were added; the path at index n-1 is shown in slot n.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private ImageView iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7, iv_8, iv_9, iv_10;
	/**
	 * Being static, the value outlives this instance, so a recreated activity can still find the
	 * path when the camera result arrives.
	 */
	private static File mCurrentPhotoFile;
	private String classid;
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a picker result.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_q_add);
		init();
	}
	
	private void showPicSelectedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择图片");
		String[] item = { "拍照", "从相册选择" };
		// A checked index of -1 preselects nothing; which is 0 for the camera and 1 for the album
		// picker.
		builder.setSingleChoiceItems(item, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent;
				switch (which) {
				case 0:
					// The camera writes into a directory from SystemSettings, so the camera option
					// only runs when external storage is mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						Toast.makeText(PhotoUploadActivity.this, "没有SD卡！", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					intent = new Intent(PhotoUploadActivity.this, PhotoSelectActivity.class);
					intent.putExtra("photoNum", photos.size());
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					break;
				}
			}
		});
		builder.create().show();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored; after a cancelled capture the target file may not exist.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
					if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
						// The image is decoded and resized in memory before the file is deleted,
						// because the file's contents are gone after deleteFile.
						Bitmap bitmap = BitmapUtils.getLocBitmapAndResize(mCurrentPhotoFile.getAbsolutePath(), 480);
						photos.add(mCurrentPhotoFile.getAbsolutePath());
						// attachBitmap reads the image from disk, so it must run before the file
						// is deleted and rewritten.
						attachBitmap(mCurrentPhotoFile.getAbsolutePath());
						BitmapUtils.deleteFile(mCurrentPhotoFile);
						// The resized copy replaces the original at the same path, so the path
						// already in photos now points to the smaller image.
						BitmapUtils.savaBitmap(bitmap, mCurrentPhotoFile.getAbsolutePath());
					}
				
				break;
			case PHOTO_PICKED_WITH_DATA:
				// Each path is added before attachBitmap runs, so each call sees a size that
				// includes its own photo and fills the next slot.
				ArrayList<String> uri = data.getStringArrayListExtra("path");
				for (int i = 0; i < uri.size(); i++) {
					photos.add(uri.get(i));
					attachBitmap(uri.get(i));
				}
				break;
			}

		}
	}

	// Shows the thumbnail in the slot of the latest photo and reveals the next empty slot
	public void attachBitmap(String path) {
		Bitmap pic = BitmapFactory.decodeFile(path);
		pic = ThumbnailUtils.extractThumbnail(pic, 200, 200);
		// After the first photo is added the size is 1, so iv_1 gets the thumbnail and iv_2 is
		// shown as the next empty slot; a size of 0 still maps to slot 1.
		ImageView iv = getImageViewByPosition(photos.size() == 0 ? 1 : photos.size());
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageBitmap(pic);
			// Removing the listener means a filled slot no longer opens the chooser; only the
			// newly shown empty slot keeps it.
			iv.setOnClickListener(null);
			getImageViewByPosition(photos.size() + 1).setVisibility(View.VISIBLE);
		}
	}
	protected void doTakePhoto() {

		try {
			String photodir = SystemSettings.getPhotoPath();
			mCurrentPhotoFile = new File(photodir, StringUtils.getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to this file, which is why the
			// camera branch reads the file and not the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
		}
	}
	
	private String albumid;
	public void init() {
		
		// Both ids come from the launching intent and are only forwarded in the upload broadcast.
		this.albumid = getIntent().getStringExtra("albumid");
		this.classid = getIntent().getStringExtra("classid");
		
		contentEdit = (EditText) findViewById(R.id.q_edit_content);
		commitTv = (TextView) findViewById(R.id.q_tv_add);
		commitTv.setText("上传");
		title = (TextView) findViewById(R.id.q_add_title_tv);
		title.setText("上传照片");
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
			public void onClick(View v) {
				finish();
			}
		});

		commitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photos.size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("photos", photos);
					intent.putExtra("content", contentEdit.getText().toString());
					intent.putExtra("fileId", albumid);
					intent.putExtra("classid", classid);
					intent.setAction("com.lannovik.notify.uploadphoto");
					// Setting the package limits delivery to receivers in this app.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
					
					Intent resultIntent = new Intent();
					// The result carries no data; the caller only learns that the upload broadcast
					// went out.
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				} else
					Toast.makeText(PhotoUploadActivity.this, "请选择需要上传的照片！", Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Returns null for any position outside 1 to 10.
	 */
	public ImageView getImageViewByPosition(int position) {
		ImageView iv = null;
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
		default:
			break;
		}

		return iv;

	}

	@Override
	public void onClick(View v) {
		// The check counts the photos held, not which slot was tapped, so once there are nine
		// photos every tap shows the toast.
		if (photos.size() >= 9) {
			Toast.makeText(this, "最多只能选择9张照片!", Toast.LENGTH_LONG).show();
		} else
			showPicSelectedDialog();
	}

}
