/*
 * Lets the user pick up to nine local photos from either the latest JPEGs or a chosen album and
 * returns their paths to the caller. onCreate reads the starting mode from the intent. The album
 * picker, reached through backAlbum, can switch the mode later through onActivityResult. The
 * latest-photo list is queried on an ImagesLoadThread. The thread posts the result to handler,
 * which refills photos and rebuilds the adapter on the thread that created the handler. Grid taps
 * change the PhotoItem select flags, chooseNum and selectedPath together.
 */
package com.lannovik.school.activity.quan;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.domain.PhotoAibum;
import com.lannovik.school.domain.PhotoItem;
import com.lannovik.school.view.photoview.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册,图片读取
 */
public class PhotoSelectActivity extends LannovikHttpActivity{

	private GridView gv;

	/**
	 * Count of chosen photos, checked against the limit of nine; it starts from the caller's
	 * "photoNum" extra.
	 */
	private int chooseNum = 0;

	private TextView chooseNumText;

	private List<PhotoItem> photos;

	private PhotoAdappter adapter;
	
	private PhotoAibum aibum;
	
	private TextView title;
	
	/**
	 * Either TYPE_LOC_LATEST or TYPE_LOC_ALBUM; it picks whether the grid shows an album's items
	 * or the MediaStore query result.
	 */
	private int type=0;
	
	public  static final int TYPE_LOC_LATEST = 0;
	
	public  static final int  TYPE_LOC_ALBUM = 1;
	
	private Button mCommitBtn, mPreviewBtn;
	
	/**
	 * Paths in the order they were tapped; this list is what the commit button returns and the
	 * preview button shows.
	 */
	private ArrayList<String> selectedPath;
	
	private TextView mLoadingText;
	
	private View backAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		init();
		
		chooseNum = this.getIntent().getIntExtra("photoNum", 0);
		type = this.getIntent().getExtras().getInt("type");
		// In album mode, items already marked select in the passed album are added to the count.
		// For example, "photoNum" 2 and 3 marked items give 5.
		if(type == TYPE_LOC_ALBUM){
			title.setText("相册");
			aibum = (PhotoAibum)this.getIntent().getExtras().get("aibum");
			for( int i = 0; i < aibum.getBitList().size(); i++){
				if(aibum.getBitList().get(i).isSelect()){
					chooseNum ++;
				}
			}
			photos.clear();
			photos.addAll(aibum.getBitList());
			adapter = new PhotoAdappter(this, photos);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(gvItemClickListener);
		}else{
			title.setText("最近照片");
			getLatestImages();
		}
		chooseNumText.setText(chooseNum+"");

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the backAlbum click uses; other results are ignored.
		if(resultCode == RESULT_OK &&requestCode==1){
			type = data.getExtras().getInt("type");
			if(type == TYPE_LOC_ALBUM){
				title.setText("相册");
				aibum = (PhotoAibum)data.getExtras().get("aibum");
				for( int i = 0; i < aibum.getBitList().size(); i++){
					if(aibum.getBitList().get(i).isSelect()){
						chooseNum ++;
					}
				}
				photos.clear();
				photos.addAll(aibum.getBitList());
				adapter = new PhotoAdappter(this, photos);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(gvItemClickListener);
			}else{
				title.setText("最近照片");
				getLatestImages();
			}
		}
	}

	private void init(){
		chooseNumText = (TextView)findViewById(R.id.photo_album_chooseNum);
		gv = (GridView)findViewById(R.id.photo_gridview);
		title = (TextView)findViewById(R.id.q_add_title_tv);
		photos = new ArrayList<PhotoItem>();
		mCommitBtn = (Button) findViewById(R.id.photo_select_commit);
		mPreviewBtn = (Button) findViewById(R.id.photo_select_preview);
		mPreviewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list is copied into an array because the viewer takes a String array;
				// preview always opens on the first path.
				String[] paths = new String[selectedPath.size()];
				paths = selectedPath.toArray(paths);
				imageBrower(0, paths);
			}
		});
		mLoadingText = (TextView)findViewById(R.id.photo_select_loading);
		backAlbum = findViewById(R.id.back_album);
		backAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PhotoSelectActivity.this.startActivityForResult(new Intent(PhotoSelectActivity.this, PhotoAlbumActivity.class), 1);
			}
		});
		selectedPath = new ArrayList<String>();
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Returns the paths under "path" with RESULT_OK, then closes.
				intent.putStringArrayListExtra("path", selectedPath);
				PhotoSelectActivity.this.setResult(RESULT_OK, intent);
				PhotoSelectActivity.this.finish();
				
			}
		});
	}

	private AdapterView.OnItemClickListener gvItemClickListener =  new AdapterView.OnItemClickListener(){


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PhotoGridItem photoItem = (PhotoGridItem)view;
			// The view is cast to PhotoGridItem because PhotoAdappter builds every cell as one.
			// Its checked state decides between deselecting and selecting.
			if(photoItem.isChecked()){
				photoItem.setChecked(false);
				photos.get(position).setSelect(false);
				chooseNum--;
				// Removes the first equal path, which keeps selectedPath in step with the
				// unchecked item.
				selectedPath.remove(photos.get(position).getPhotoPath());
			}else{
				// At nine chosen, a tap on an unchecked cell only shows a toast, while a tap on a
				// checked cell still deselects it.
				if(chooseNum>=9){
					Toast.makeText(PhotoSelectActivity.this, "最多只能选择9张图片！", Toast.LENGTH_LONG).show();
				}else{
					photoItem.setChecked(true);
					photos.get(position).setSelect(true);
					chooseNum++;
					selectedPath.add(photos.get(position).getPhotoPath());
				}
				
			}
			chooseNumText.setText(""+chooseNum);
		}

	};
	/**
	 * Opens the image pager on local paths, starting at the given index.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(PhotoSelectActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", ImagePagerActivity.TYPE_LOCAL);
		startActivity(intent);
	}
	
	/**
	 * Asks the media store for JPEG images only, newest modification first, and shows the loading
	 * text until handler hides it.
	 */
	public void getLatestImages() {
		mLoadingText.setVisibility(View.VISIBLE);
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.SIZE};
		String selection = MediaStore.Images.Media.MIME_TYPE + "=?";
		String[] selectionArgs = new String[] { "image/jpeg" };
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		new ImagesLoadThread(contentResolver, uri, projection, selection,
				selectionArgs, sortOrder).start();
	}



	/**
	 * Created as a field on the activity's thread, so its messages are handled there and may touch
	 * the views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg)
		{ 
			if(msg.what == 0){
				
				// Message 0 always carries a List of PhotoItem, which may be empty; it replaces
				// the grid contents.
				List<PhotoItem> data = (List<PhotoItem>) msg.obj;//retrieve the Object from message
				mLoadingText.setVisibility(View.GONE);
				photos.clear();
				photos.addAll(data);
				adapter = new PhotoAdappter(PhotoSelectActivity.this, photos);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(gvItemClickListener);
			}
		}

	};
	/**
	 * Runs the image query off the UI thread using the arguments stored at construction.
	 */
	class ImagesLoadThread extends Thread{

		private ContentResolver contentResolver;
		private Uri uri;
		private String[] projection;
		private String selection;
		private String[] selectionArgs;
		private String sortOrder;

		public ImagesLoadThread(ContentResolver contentResolver, Uri uri,
				String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			super();
			this.contentResolver = contentResolver;
			this.uri = uri;
			this.projection = projection;
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			this.sortOrder = sortOrder;
		}

		@Override
		public void run() {
			Cursor cursor = contentResolver.query(uri, projection, selection,
					selectionArgs, sortOrder);
			List<PhotoItem> bitList = new ArrayList<PhotoItem>();

			if (cursor != null) {
				// Caps the rows read. For example, 250 rows gives 30 reads, while 80 rows gives 80
				// and exactly 100 gives 100.
				int loadNum = cursor.getCount()>100?30:cursor.getCount();
				
				while (loadNum!=0) {
					cursor.moveToNext();
					PhotoItem image = new PhotoItem(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
					String filestr = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); 
					File file = new File(filestr);
					// Rows whose file is missing are skipped but still counted, so fewer than
					// loadNum items can result.
					if(file.exists()){
						image.setPhotoPath(filestr);
						bitList.add(image);
					}
					loadNum--;
				}
				cursor.close();
			}
			// Sent even when the cursor is null, so the loading text is always cleared.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = bitList;//putting the Object into Message
			handler.sendMessage(msg);
		}

	}



}
