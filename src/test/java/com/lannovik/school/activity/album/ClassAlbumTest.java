/*
 * Drives the class-album screens through Robolectric as a parent or teacher would: list a class's
 * albums, create one, open its photo grid, page through photos, delete them by long press, and
 * upload camera and gallery pictures through the service. Before each test a MediaStore provider
 * is registered whose gallery rows and scanned capture files live in two static lists; the tests
 * fill these with JPEGs that jpeg writes. The helpers build on each other: albumList builds the
 * list screen, createAlbum returns to it after saving, openAlbum taps a row and builds
 * PhotoListActivity from the started intent, and albumWithPhotos adds an upload broadcast.
 */
package com.lannovik.school.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.activity.quan.PhotoAlbumActivity;
import com.lannovik.school.activity.quan.PhotoSelectActivity;
import com.lannovik.school.service.LannovikService;
import com.lannovik.school.view.photoview.ImagePagerActivity;

/** Class albums against the server stand-in: list, create, view, delete, upload. */
public class ClassAlbumTest extends ServerTestCase {

	/** The device's gallery: MediaStore image rows over files the test writes. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Each entry is {file path, bucket name}, and a row's index plus one is the _ID that query
		 * reports. The list is static so the test methods and the provider instance Robolectric
		 * creates see the same data; device() clears it before each test.
		 */
		static final List<String[]> rows = new ArrayList<String[]>(); // _data, bucket

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The uri, selection, arguments and sort order are ignored, so every row comes back in
		 * insertion order, with only the requested columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					String col = projection[j];
					// Column mapping: _ID is index+1, DATA is the path, BUCKET_DISPLAY_NAME is the
					// bucket, SIZE is the file's current length on disk, and any other column gets
					// the file's base name. For example, row 0 at DCIM/Camera/c0.jpg gives _ID 1
					// and "c0.jpg" for an unknown column.
					row[j] = col.equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
							: col.equals(MediaStore.Images.Media.DATA) ? rows.get(i)[0]
							: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? rows.get(i)[1]
							: col.equals(MediaStore.Images.Media.SIZE) ? (Object) new File(rows.get(i)[0]).length()
							: new File(rows.get(i)[0]).getName();
				}
				c.addRow(row);
			}
			return c;
		}

		/**
		 * Files passed to call("scan_file"). A file's index in this list is the id appended to the
		 * uri that call returns, so the camera step can map a capture uri back to its file.
		 */
		static final List<File> scanned = new ArrayList<File>();

		/** The platform has a capture intent's output file indexed ("scan_file") and passes on its content uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Any other method gets an empty bundle.
			if ("scan_file".equals(method)) {
				scanned.add(new File(arg));
				// The id is taken after the add, so the first scanned file gets id 0 and the
				// second gets id 1. These ids are separate from the _ID numbering in query.
				out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size() - 1));
			}
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * The provider takes no writes: insert yields null, and delete and update report zero
		 * rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs before each test. It reports external storage as mounted, empties both static lists so
	 * no rows carry over from an earlier test, and registers the provider under the MediaStore
	 * authority so the app's gallery queries and scan calls reach it.
	 */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaProvider.rows.clear();
		MediaProvider.scanned.clear();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Writes a solid 64x48 JPEG with AWT, creating parent folders first; the pager test checks
	 * that 64-pixel width. Callers pass different colours so each file has different content.
	 */
	private static void jpeg(File file, int rgb) throws Exception {
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, rgb);
		ImageIO.write(img, "jpg", file);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * getChildAt takes an index relative to the first visible row, hence the subtraction. The list
	 * must be laid out first, or the child does not exist.
	 */
	private static void clickItem(AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/**
	 * Calls the long-click listener directly. The child index used is the position itself, which
	 * matches only while the list is scrolled to its top.
	 */
	private static void longClickItem(AbsListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	/**
	 * Clicks item which of the most recently shown AlertDialog, so that dialog must be an item
	 * list.
	 */
	private static void chooseInDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Measures and lays out the whole window at exactly 480x1600 so lists and grids create the
	 * child rows that getChildAt and the clicks need.
	 */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/**
	 * A parent passes null and gets no schoolClass extra; setup() runs the screen through create,
	 * start and resume.
	 */
	private ActivityController<ClassAlbumListActivity> albumList(String schoolClass) {
		Intent intent = new Intent();
		if (schoolClass != null)
			intent.putExtra("schoolClass", schoolClass); // as ClassSelectActivity passes it for a teacher
		return Robolectric.buildActivity(ClassAlbumListActivity.class, intent).setup();
	}

	/** Creates an album through NewClassAlbumActivity, as a teacher does; returns the list screen on return. */
	private ClassAlbumListActivity createAlbum(ActivityController<ClassAlbumListActivity> list, String name) {
		final ClassAlbumListActivity a = list.get();
		click(a, R.id.new_album);
		// The new-album button must have started NewClassAlbumActivity, and that intent is then
		// used to build the screen by hand.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewClassAlbumActivity.class.getName(), next.getComponent().getClassName());
		final NewClassAlbumActivity create = Robolectric.buildActivity(NewClassAlbumActivity.class, next).setup().get();
		((EditText) create.findViewById(R.id.new_album_name)).setText(name);
		((EditText) create.findViewById(R.id.new_album_detail)).setText("描述");
		click(create, R.id.commit_new_album);
		// The create screen finishes only once the album is saved; the toast is checked after
		// that.
		waitFor(() -> create.isFinishing());
		assertEquals("相册创建成功!", toast());
		// Cycling the list screen through pause, stop, restart and resume is what it sees when
		// coming back from the create screen, and it lets the list reload; the wait then confirms
		// that the new name appears.
		list.pause().stop().restart().start().resume();
		final AlbumRows albums = new AlbumRows(a, R.id.album_listview);
		waitFor(() -> albums.titles().contains(name));
		return a;
	}

	/** Opens an album's photo screen as the album list does (a tap on its row). */
	private PhotoListActivity openAlbum(ClassAlbumListActivity a, String name) {
		AlbumRows albums = new AlbumRows(a, R.id.album_listview);
		// Lays out the screen before the tap so the row at that index exists; indexOf gives -1 if
		// the name is missing, and the click then fails.
		layout(a);
		clickItem(albums.list, albums.titles().indexOf(name));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(name, next.getStringExtra("albumname"));
		return Robolectric.buildActivity(PhotoListActivity.class, next).setup().get();
	}

	/** The album rows as shown. */
	private static class AlbumRows {
		final AbsListView list;

		AlbumRows(Activity a, int id) {
			list = (AbsListView) a.findViewById(id);
		}

		/**
		 * Reads titles from the adapter rather than from views, so this works before layout; each
		 * item's getFileName carries the album title.
		 */
		List<String> titles() {
			List<String> t = new ArrayList<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				t.add(((NetAlbum) list.getAdapter().getItem(i)).getFileName());
			return t;
		}
	}

	@Test
	public void listsTheClassAlbumsWithEmptyState() {
		// A parent sees the class album with neither the new-album button nor the empty-state
		// view.
		signIn("parent1", "123456");
		ClassAlbumListActivity parent = albumList(null).get();
		final AlbumRows rows = new AlbumRows(parent, R.id.album_listview);
		waitFor(() -> rows.titles().contains("春游"));
		assertEquals(View.GONE, parent.findViewById(R.id.new_album).getVisibility());
		assertEquals(View.GONE, parent.findViewById(R.id.nodata).getVisibility());
		layout(parent);
		int spring = rows.titles().indexOf("春游");
		assertEquals("春游", ((TextView) rows.list.getChildAt(spring).findViewById(R.id.title)).getText().toString());
		clickItem(rows.list, spring);
		Intent photos = shadowOf(parent).getNextStartedActivity();
		assertEquals(PhotoListActivity.class.getName(), photos.getComponent().getClassName());
		// Tapping the row passes the album's id to the photo screen as a string extra.
		assertEquals("31", photos.getStringExtra("albumid"));

		signIn("teacher2", "123456");
		// Class 2 has no albums, so the teacher sees the empty state, an empty adapter and the
		// new-album button.
		final ClassAlbumListActivity teacher = albumList("2").get();
		waitFor(() -> teacher.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(0, ((AbsListView) teacher.findViewById(R.id.album_listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.new_album).getVisibility());
	}

	@Test
	public void teacherCreatesAnAlbumThatShowsInTheList() {
		signIn("teacher1", "123456");
		ActivityController<ClassAlbumListActivity> list = albumList("1");
		createAlbum(list, "运动会");

		click(list.get(), R.id.new_album);
		final NewClassAlbumActivity create = Robolectric.buildActivity(NewClassAlbumActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		// Committing with both fields empty must give a toast starting with the missing-parameter
		// text and leave the screen open; the not-null check comes first because toast() is null
		// until a toast is shown.
		click(create, R.id.commit_new_album);
		waitFor(() -> toast() != null && toast().startsWith("缺少参数"));
		assertFalse(create.isFinishing());
	}

	/** A new album of class 1 holding n photos, uploaded the way PhotoUploadActivity hands them to the service. */
	private PhotoListActivity albumWithPhotos(String name, int n) throws Exception {
		signIn("teacher1", "123456");
		// Creates the service before the broadcast so it exists to take the photos.
		Robolectric.setupService(LannovikService.class);
		final PhotoListActivity photos = openAlbum(createAlbum(albumList("1"), name), name);
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// The files go in the photo screen's cache folder. Colours are 0x102030 times i+1:
			// 0x102030, 0x204060, 0x306090 for three photos.
			File f = new File(photos.getCacheDir(), "photo" + i + ".jpg");
			jpeg(f, 0x102030 * (i + 1));
			paths.add(f.getPath());
		}
		// setPackage keeps the broadcast inside the app. fileId is the album id from the photo
		// screen's intent, and classid 1 is the class the album was created in.
		Intent upload = new Intent("com.lannovik.notify.uploadphoto").setPackage(photos.getPackageName());
		upload.putStringArrayListExtra("photos", paths);
		upload.putExtra("content", "");
		upload.putExtra("fileId", photos.getIntent().getStringExtra("albumid"));
		upload.putExtra("classid", "1");
		photos.sendBroadcast(upload);
		final AbsListView grid = (AbsListView) photos.findViewById(R.id.net_photo_gridview);
		// Waits until the grid holds all n photos, then lays out the screen so its cells exist for
		// clicks.
		waitFor(() -> grid.getAdapter().getCount() == n);
		layout(photos);
		return photos;
	}

	@Test
	public void tapOpensThePagerAtThatPhotoAndSwipes() throws Exception {
		PhotoListActivity photos = albumWithPhotos("毕业照", 3);
		AbsListView grid = (AbsListView) photos.findViewById(R.id.net_photo_gridview);
		// Tapping the second photo must send all three URLs; URL 1 is the base address plus that
		// item's avatar key.
		clickItem(grid, 1);
		Intent next = shadowOf(photos).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		String[] urls = next.getStringArrayExtra("image_urls");
		assertEquals(3, urls.length);
		assertEquals("http://photos.school-app.example/" + ((NetPhotoItem) grid.getAdapter().getItem(1)).getAvatarKey(), urls[1]);

		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
		final ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
		TextView indicator = (TextView) pager.findViewById(R.id.indicator);
		// The pager opens at the tapped index, and its indicator is one-based: index 1 shows 2/3.
		assertEquals(1, view.getCurrentItem());
		// the photos come from the server: 64 px wide as uploaded (the placeholder is not)
		waitFor(() -> {
			for (int i = 0; i < view.getChildCount(); i++) {
				android.graphics.drawable.Drawable d = ((ImageView) view.getChildAt(i).findViewById(R.id.image)).getDrawable();
				if (d == null || d.getIntrinsicWidth() != 64)
					return false;
			}
			return view.getChildCount() == 3;
		});
		assertEquals("2/3", indicator.getText().toString());
		// The indicator is asserted right after setCurrentItem, so it must update at once on a
		// page change.
		view.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());
		view.setCurrentItem(0);
		assertEquals("1/3", indicator.getText().toString());
	}

	@Test
	public void longPressDeletesAPhotoAndTheLastLeavesAnEmptyGrid() throws Exception {
		PhotoListActivity photos = albumWithPhotos("午睡", 2);
		final AbsListView grid = (AbsListView) photos.findViewById(R.id.net_photo_gridview);
		// Keeps the second photo's id so the test can check that deleting the first leaves exactly
		// that photo.
		Integer kept = ((NetPhotoItem) grid.getAdapter().getItem(1)).getId();
		longClickItem(grid, 0);
		// The first dialog item is delete.
		chooseInDialog(0);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("删除成功！", toast());
		assertEquals(kept, ((NetPhotoItem) grid.getAdapter().getItem(0)).getId());

		// The grid rebuilds after the delete, so it is laid out again before the next long press
		// on the last photo; an emptied album then shows the no-photos toast.
		layout(photos);
		longClickItem(grid, 0);
		chooseInDialog(0);
		waitFor(() -> grid.getAdapter().getCount() == 0);
		waitFor(() -> "该相册还未上传照片！".equals(toast()));
	}

	/** Opens PhotoSelectActivity from an empty slot of the upload screen, as "从相册选择" does. */
	private PhotoSelectActivity openPicker(PhotoUploadActivity upload, int slot, int chosen) {
		click(upload, slot);
		// The second dialog item opens the gallery picker, and photoNum and the count label both
		// carry the number already chosen.
		chooseInDialog(1);
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(chosen, pick.getIntExtra("photoNum", -1));
		PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
		assertEquals(String.valueOf(chosen), text(select, R.id.photo_album_chooseNum));
		final AbsListView grid = (AbsListView) select.findViewById(R.id.photo_gridview);
		// The grid must first show every provider row, from all buckets.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == MediaProvider.rows.size());
		layout(select);
		return select;
	}

	private static void returnPicked(PhotoUploadActivity upload, PhotoSelectActivity select) {
		click(select, R.id.photo_select_commit);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Passing the picker's own starting intent lets Robolectric match the result to the
		// request the upload screen made.
		shadowOf(upload).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	@Test
	public void uploadsCameraAndGalleryPhotosThroughTheServiceIntoTheAlbum() throws Exception {
		signIn("teacher1", "123456");
		Robolectric.setupService(LannovikService.class);
		PhotoListActivity photos = openAlbum(createAlbum(albumList("1"), "六一"), "六一");
		click(photos, R.id.commit_upload_img);
		Intent next = shadowOf(photos).getNextStartedActivity();
		assertEquals(photos.getIntent().getStringExtra("albumid"), next.getStringExtra("albumid"));
		PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, next).setup().get();

		// the camera writes its shot where the capture intent says
		click(upload, R.id.q_img_1);
		// The first dialog item starts the camera capture intent.
		chooseInDialog(0);
		Intent capture = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri's id indexes MediaProvider.scanned, so the app must have scanned the file
		// before starting the capture; the first scan gives id 0, which is scanned.get(0). The
		// test then writes the shot there.
		jpeg(MediaProvider.scanned.get((int) ContentUris.parseId(output)), 0xcc3333);
		// The result carries no data intent, so the photo is known only by the output file.
		shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, upload.findViewById(R.id.q_img_2).getVisibility());

		// the gallery: eight shots in Camera, two in Download
		File root = Environment.getExternalStorageDirectory();
		// i from 0 to 7 gives Camera/c0..c7, and 8 and 9 give Download/d8 and d9, so there are two
		// buckets.
		for (int i = 0; i < 10; i++) {
			File f = new File(root, (i < 8 ? "DCIM/Camera/c" : "Download/d") + i + ".jpg");
			jpeg(f, 0x2050a0 + i);
			MediaProvider.rows.add(new String[] { f.getPath(), i < 8 ? "Camera" : "Download" });
		}
		PhotoSelectActivity select = openPicker(upload, R.id.q_img_2, 1);
		click(select, R.id.back_album);
		Intent folders = shadowOf(select).getNextStartedActivity();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, folders).setup().get();
		AbsListView folderList = (AbsListView) album.findViewById(R.id.album_listview);
		// One folder row per bucket, so there are two rows.
		assertEquals(2, folderList.getAdapter().getCount());
		layout(album);
		// The second folder holds two images; its result carries type 1 and is fed back to the
		// picker, whose grid then shows only those two.
		clickItem(folderList, 1);
		Intent chosen = shadowOf(album).getResultIntent();
		assertEquals(1, chosen.getIntExtra("type", 0));
		shadowOf(select).receiveResult(folders, Activity.RESULT_OK, chosen);
		AbsListView grid = (AbsListView) select.findViewById(R.id.photo_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		layout(select);
		clickItem(grid, 0);
		clickItem(grid, 1);
		// One camera photo plus two picks gives 3.
		assertEquals("3", ((TextView) select.findViewById(R.id.photo_album_chooseNum)).getText().toString());
		returnPicked(upload, select);
		// With three photos, the fourth slot is the next empty one.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.q_img_4).getVisibility());

		// latest photos up to nine in all: the seventh pick is refused; preview shows the picked files
		select = openPicker(upload, R.id.q_img_4, 3);
		grid = (AbsListView) select.findViewById(R.id.photo_gridview);
		// Three are already chosen, so six more reach the cap of nine; the seventh tap is refused
		// with a toast and the count stays at 9.
		for (int i = 0; i < 7; i++)
			clickItem(grid, i);
		assertEquals("最多只能选择9张图片！", toast());
		assertEquals("9", ((TextView) select.findViewById(R.id.photo_album_chooseNum)).getText().toString());
		click(select, R.id.photo_select_preview);
		Intent preview = shadowOf(select).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("image_type", 0));
		// The preview's sixth URL is the path of provider row 5.
		assertEquals(MediaProvider.rows.get(5)[0], preview.getStringArrayExtra("image_urls")[5]);
		returnPicked(upload, select);
		// All nine slots are full, so the tenth slot refuses with its own toast.
		click(upload, R.id.q_img_10);
		assertEquals("最多只能选择9张照片!", toast());

		// Submitting finishes the upload screen, and the album screen's grid fills to 9 through
		// the service.
		click(upload, R.id.q_tv_add);
		assertTrue(upload.isFinishing());
		final AbsListView photoGrid = (AbsListView) photos.findViewById(R.id.net_photo_gridview);
		waitFor(() -> photoGrid.getAdapter().getCount() == 9);
	}
}
