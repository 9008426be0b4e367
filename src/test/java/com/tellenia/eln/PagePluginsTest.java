/*
 * Drives the page plugins the way a web page would, inside a Robolectric-hosted
 * ElnWebViewActivity. Each test opens a page at a hash route and invokes a plugin action, either
 * with appView.exec under a callback id or with call, which returns the plugin's result string. It
 * then checks what happened natively (dialogs, toasts, log lines, views of the home activity,
 * started activities, written files) and what answer the page received. Every test starts from a
 * reset stub server and a logged-in session made in logIn. Activities the plugins start are
 * rebuilt from their recorded intents with start, so the picker flows can be clicked through.
 */
package com.tellenia.eln;

import static com.tellenia.eln.AppTestSupport.answered;
import static com.tellenia.eln.AppTestSupport.call;
import static com.tellenia.eln.AppTestSupport.lastAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.activity.ElnPhotoActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.selectmorepicture.ElnBimp;
import com.tellenia.eln.selectmorepicture.ElnImageGridActivity;
import com.tellenia.eln.selectmorepicture.ElnTestPicActivity;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.ElnServerStub;

/** The page helper plugins: PopupViewPlugin, StatisticsPlugin, ProfilePlugin, CameraPlugin, PhotoBrowserPlugin. */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {
	/**
	 * Intent returned by the login flow; the wifi test launches ElnMainHomeActivity with it to get
	 * the logged-in home screen whose left menu the profile plugin updates.
	 */
	private Intent home;

	@Before
	public void logIn() {
		// The server is started before its state is reset, and both happen before login, so the
		// login request and each test see stub data untouched by earlier tests.
		AppTestSupport.server();
		ElnServerStub.reset();
		home = AppTestSupport.login(AppTestSupport.jumpActivity(), "10001", "123456");
	}

	/**
	 * Builds the web view activity on the app's local index.html plus a hash route, so "/qa" gives
	 * ...index.html#/qa; setup() takes it through create, start and resume so appView is ready for
	 * exec and call.
	 */
	private static ElnWebViewActivity page(String hash) {
		Intent intent = new Intent().putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#" + hash);
		return Robolectric.buildActivity(ElnWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void alertViewAnswersOnOkOnly() {
		ElnWebViewActivity host = page("/qa");
		// Three arguments with an empty title: the dialog falls back to its default title, and the
		// second button is shown.
		host.appView.exec("PopupViewPlugin", "alertView", "A1", "[\"\",\"删除？\",\"2\"]");
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ElnBaseDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		ElnBaseDialog dialog = (ElnBaseDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		// The second button only dismisses; the assertion below shows callback A1 is never
		// answered.
		dialog.findViewById(R.id.dialog_generic_btn_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(answered(host.appView, "A1"));

		// With only two arguments the second button is hidden, leaving the first, which does
		// answer.
		host.appView.exec("PopupViewPlugin", "alertView", "A2", "[\"标题\",\"好\"]");
		// Waits for a different dialog object, since the first one is still the latest until the
		// new alert is shown.
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog));
		View two = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2);
		assertEquals(View.GONE, two.getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(AppTestSupport.waitFor(() -> answered(host.appView, "A2")));
		// The answer reaches the page as a loaded URL that carries the callback id followed by
		// true.
		assertTrue(shadowOf(host.appView).getLastLoadedUrl().contains("\"A2\",true"));
	}

	@Test
	public void hudShowsAndHides() {
		ElnWebViewActivity host = page("/qa");
		call(host.appView, "PopupViewPlugin", "svProgressHUDShow", "[]");
		assertTrue(ElnPromptManagerDialog.progressDialog.isShowing());
		// Kept in a local because dismiss clears the static progressDialog field, as the next
		// assertion checks.
		android.app.Dialog hud = ElnPromptManagerDialog.progressDialog;
		call(host.appView, "PopupViewPlugin", "svProgressHUDDismiss", "[]");
		assertFalse(hud.isShowing());
		assertEquals(null, ElnPromptManagerDialog.progressDialog);

		call(host.appView, "PopupViewPlugin", "svProgressHUDResult", "[\"1\",\"已提交\",\"2\"]");
		// The toast is posted, so the main looper is idled before the latest toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logEventGoesToTheAnalytics() {
		ElnWebViewActivity host = page("/qa");
		// Cleared so that only the log line from this exec can match.
		ShadowLog.clear();
		host.appView.exec("StatisticsPlugin", "logEvent", "S1", "[\"clickShare\",\"分享\"]");
		// The analytics call is observed through its log tag: the message joins the event id and
		// its label with spaces.
		assertTrue(ShadowLog.getLogsForTag("StatService").stream().anyMatch(l -> l.msg.equals("onEvent clickShare 分享")));
	}

	@Test
	public void wifiSettingIsStoredAndScoreUpdatesTheLeftMenu() throws Exception {
		// Built first so the home activity exists when userTotalScore writes into its views.
		ElnMainHomeActivity main = Robolectric.buildActivity(ElnMainHomeActivity.class, home).setup().get();
		ElnWebViewActivity general = page("/user/general");
		// "1" is stored as true and "0" as false; getWifiSetting returns the stored flag as a
		// string.
		assertEquals("true", call(general.appView, "ProfilePlugin", "setWifiSetting", "[\"1\"]"));
		assertEquals("true", call(general.appView, "ProfilePlugin", "getWifiSetting", "[]"));
		call(general.appView, "ProfilePlugin", "setWifiSetting", "[\"0\"]");
		assertEquals("false", call(general.appView, "ProfilePlugin", "getWifiSetting", "[]"));
		assertEquals("1.0", call(general.appView, "ProfilePlugin", "localAppVersion", "[]"));

		ElnWebViewActivity credit = page("/user/credit");
		// The first argument goes to unit_textview and the second to integration_textview; the
		// test waits on the first and then reads the second directly.
		credit.appView.exec("ProfilePlugin", "userTotalScore", "P5", "[\"12.5\",\"340\"]");
		TextView unit = main.findViewById(R.id.unit_textview);
		TextView exp = main.findViewById(R.id.integration_textview);
		assertTrue(AppTestSupport.waitFor(() -> "12.5".equals(unit.getText().toString())));
		assertEquals("340", exp.getText().toString());
	}

	/** MediaStore as the album helper reads it: three pictures in one album. */
	public static class MediaRows extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test must fill paths before
		 * any query reaches it.
		 */
		static String[] paths;
		/**
		 * The row the camera flow writes to: insert always returns it, and a query on it yields
		 * the third picture's path.
		 */
		static final Uri PHOTO = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99");

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Columns follow the caller's projection, and the rows assume its order: id 1..3,
			// path, bucket id b1, bucket name, then a value falling 100, 99, 98 by row. Any other
			// uri gets an empty cursor.
			MatrixCursor rows = new MatrixCursor(columns);
			if (uri.equals(PHOTO)) {
				rows.addRow(new Object[] { paths[2] });
			} else if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (int i = 0; i < paths.length; i++) {
					rows.addRow(new Object[] { String.valueOf(i + 1), paths[i], "b1", "Camera", String.valueOf(100 - i) });
				}
			}
			return rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return PHOTO; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Writes a solid-colour 1200x800 JPEG at quality 90 and returns its path; mkdirs lets the
	 * first call create the folder.
	 */
	private static String picture(File dir, String name, int color) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/**
	 * Takes the next intent the activity started, asserts its target class and builds that
	 * activity from it, so each step of a flow runs from the real intent and its extras.
	 */
	private static Activity start(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void openAlbumWithTwoOfThreePicturesPickedReturnsTwoCompressedPaths() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		MediaRows.paths = new String[] { picture(camera, "p1.jpg", Color.RED), picture(camera, "p2.jpg", Color.GREEN),
				picture(camera, "p3.jpg", Color.BLUE) };
		// Registered under MediaStore.AUTHORITY so the app's MediaStore queries and inserts reach
		// MediaRows.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		ElnWebViewActivity host = page("/qa");
		host.appView.exec("CameraPlugin", "openAlbum", "C1", "[0]");

		Activity albums = start(host, ElnTestPicActivity.class);
		GridView buckets = albums.findViewById(R.id.gridview);
		// Album loading finishes later, so this waits; all three rows share bucket b1, which gives
		// exactly one album.
		assertTrue(AppTestSupport.waitFor(() -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1));
		buckets.performItemClick(buckets.getAdapter().getView(0, null, buckets), 0, 0);
		Activity grid = start(albums, ElnImageGridActivity.class);
		GridView pictures = grid.findViewById(R.id.gridview);
		assertEquals(3, pictures.getAdapter().getCount());
		// Picks the first two of the three pictures, so p3 must not come back.
		for (int i = 0; i < 2; i++) {
			pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.image).performClick();
		}
		// The confirm button counts the picks in its label.
		assertEquals("完成(2)", ((TextView) grid.findViewById(R.id.bt)).getText().toString());
		grid.findViewById(R.id.bt).performClick();

		assertTrue(AppTestSupport.waitFor(() -> answered(host.appView, "C1")));
		// Index 3 of the page's last answer holds the returned paths joined by "&&".
		String[] returned = lastAnswer(host.appView).getString(3).split("&&");
		// Compressed copies are written under SDPATH, named after the source file with a .JPEG
		// suffix, e.g. p1.jpg becomes p1.JPEG.
		Set<String> expected = new HashSet<>(Arrays.asList(ElnOtherutil.SDPATH + "p1.JPEG", ElnOtherutil.SDPATH + "p2.JPEG"));
		assertEquals(expected, new HashSet<>(Arrays.asList(returned)));
		for (String path : returned) {
			File copy = new File(path);
			assertTrue(path, copy.isFile() && copy.length() > 0);
		}
		assertTrue(grid.isFinishing() && albums.isFinishing());

		// openCamera: the camera writes the MediaStore row made for it; its compressed copy is returned.
		host.appView.exec("CameraPlugin", "openCamera", "C2", "[]");
		Intent capture = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaRows.PHOTO, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A null result intent is enough: the picture is found through the PHOTO row, which points
		// at paths[2], so p3's copy is answered.
		shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(ElnOtherutil.SDPATH + "p3.JPEG", lastAnswer(host.appView).getString(3));
		assertTrue(new File(ElnOtherutil.SDPATH + "p3.JPEG").isFile());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureStreamIsDecodedAfterItsBoundsPass() throws Exception {
		Bitmap picture = ElnBimp.revitionImageSize(new FileInputStream("src/main/res/drawable/gender_woman.png"));
		assertEquals(32, picture.getWidth());
	}

	@Test
	public void photoBrowserShowsThePicturesAtTheIndexAndSavesOne() throws Exception {
		String files = "http://127.0.0.1:" + AppTestSupport.server() + "/eln/files/";
		// A 4x4 PNG turned into a data URI, so one of the three entries is inline rather than
		// served.
		Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		dot.compress(Bitmap.CompressFormat.PNG, 100, png);
		String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		String all = files + "ad1.png&&" + files + "course-image.png&&" + data;
		ElnWebViewActivity host = page("/qa");
		// The second argument names the picture to open first; course-image.png is entry 1, hence
		// item 1 and the label "2/3".
		host.appView.exec("PhotoBrowserPlugin", "photoBrowser", "B1", new JSONArray(Arrays.asList(all, files + "course-image.png")).toString());

		ElnPhotoActivity photos = (ElnPhotoActivity) start(host, ElnPhotoActivity.class);
		ViewPager pager = photos.findViewById(R.id.viewpager);
		TextView index = photos.findViewById(R.id.item_pdf_pageidex);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", index.getText().toString());

		File saved = new File(ElnOtherutil.SAVEPATH + "course-image.png");
		// Deleted first, so the file check below can only pass through this save.
		saved.delete();
		// Saving reads the image from the disk cache, so the test waits until the download has
		// landed there.
		assertTrue(AppTestSupport.waitFor(() -> ElnApplication.bitmapUtils.getBitmapFileFromDiskCache(files + "course-image.png") != null));
		photos.findViewById(R.id.save_img).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(saved.isFile() && saved.length() > 0);

		// Item 2 is the data URI; its saved name isn't asserted, so the save is checked by the
		// folder gaining one file.
		pager.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
		ShadowToast.reset();
		File[] before = new File(ElnOtherutil.SAVEPATH).listFiles();
		photos.findViewById(R.id.save_img).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before.length + 1, new File(ElnOtherutil.SAVEPATH).listFiles().length);
	}
}
