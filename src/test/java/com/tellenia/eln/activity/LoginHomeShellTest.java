/*
 * Robolectric tests of login through the jump activity's LoginPlugin bridge, automatic login on a
 * later start, logout and session expiry, and the home activity with its left and right menus,
 * four tabs, first-run Wi-Fi dialog, share, Back, avatar upload and result routing. setUp resets
 * the static user state in ElnApplication so each test starts logged out. Most tests go through
 * home(), which logs in as 10001 and builds the home activity from the intent the login returned.
 * The home screen acts through delayed posts, which after() reaches by running the main looper's
 * fake clock forward before waiting.
 */
package com.tellenia.eln.activity;

import static com.tellenia.eln.AppTestSupport.answered;
import static com.tellenia.eln.AppTestSupport.jumpActivity;
import static com.tellenia.eln.AppTestSupport.lastAnswer;
import static com.tellenia.eln.AppTestSupport.latestPopup;
import static com.tellenia.eln.AppTestSupport.login;
import static com.tellenia.eln.AppTestSupport.network;
import static com.tellenia.eln.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnUserBean;
import com.tellenia.eln.fragment.ElnAskFragment;
import com.tellenia.eln.fragment.ElnDownloadFragment;
import com.tellenia.eln.fragment.ElnInformationFragment;
import com.tellenia.eln.fragment.ElnLearnFragment;
import com.tellenia.eln.fragment.ElnLeftFragment;
import com.tellenia.eln.fragment.ElnRightFragment;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUrl;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import server.ElnServerStub;

/** Login, auto-login, logout, the home shell with its tabs and menus, the Wi-Fi dialog, share, Back. */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeShellTest {

	private Context app;

	@Before
	public void setUp() {
		com.tellenia.eln.AppTestSupport.server();
		ElnServerStub.reset();
		app = RuntimeEnvironment.getApplication();
		// userBean and the logged-in flag are static, so without this reset one test's login would
		// carry over into the next.
		ElnApplication.userBean = new ElnUserBean();
		ElnApplication.setLogined(null);
	}

	/** Logs in as 10001 through the page's bridge and starts the home screen with the intent the login gave. */
	private ElnMainHomeActivity home() {
		Intent started = login(jumpActivity(), "10001", "123456");
		// setup() runs the full create, start and resume sequence, so tabs, menus and the
		// first-run dialog exist on return.
		return Robolectric.buildActivity(ElnMainHomeActivity.class, started).setup().get();
	}

	/** Lets the main looper's clock run on (delayed posts), then waits for the condition. */
	private static boolean after(long ms, java.util.function.BooleanSupplier condition) {
		// idleFor moves the looper's fake clock forward, so postDelayed work due within ms runs
		// before the condition is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return waitFor(condition);
	}

	private static <T extends Fragment> T fragment(ElnMainHomeActivity home, Class<T> type) {
		// Returns the first added fragment of the type, or null if that tab has not been created
		// yet.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	private static String lastUrl(Fragment tab) {
		// The last URL the tab's web view loaded, including javascript: calls made into the page.
		return shadowOf((WebView) tab.getView().findViewById(R.id.cordovaWebView)).getLastLoadedUrl();
	}

	private static void click(Dialog dialog, int buttonId) {
		// Nothing idles the looper here; the callers check state set directly by the click.
		dialog.findViewById(buttonId).performClick();
	}

	@Test
	public void rightPasswordReachesHomeWithProfileInLeftMenu() {
		Intent started = login(jumpActivity(), "10001", "123456");
		assertEquals(ElnMainHomeActivity.class.getName(), started.getComponent().getClassName());
		// The home intent carries IS_CLICK_LOGING as true after this login.
		assertTrue(started.getBooleanExtra(ElnMainHomeActivity.IS_CLICK_LOGING, false));
		ElnMainHomeActivity home = Robolectric.buildActivity(ElnMainHomeActivity.class, started).setup().get();
		assertFalse(home.isFinishing());
		View left = fragment(home, ElnLeftFragment.class).getView();
		// Name, unit and company are the stub server's profile values for 10001.
		assertEquals("张三", ((TextView) left.findViewById(R.id.slidebar_name_textview)).getText().toString());
		assertEquals("3", ((TextView) left.findViewById(R.id.unit_textview)).getText().toString());
		assertEquals("华南分公司", ((TextView) left.findViewById(R.id.company_text_textview)).getText().toString());
	}

	/** With a cached avatar and no photo address, the left menu still shows the profile. */
	@Test
	public void cachedAvatarWithoutPhotoAddressKeepsTheProfileInLeftMenu() throws Exception {
		Intent started = login(jumpActivity(), "10001", "123456");
		// An empty photo address with a cached u1001.png under CACHE_FILE_PATH is the case under
		// test; the PNG is an 8×8 bitmap.
		ElnApplication.userBean.setPhotoUrl("");
		File avatar = new File(ElnUrl.CACHE_FILE_PATH + "u1001.png");
		avatar.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ElnMainHomeActivity home = Robolectric.buildActivity(ElnMainHomeActivity.class, started).setup().get();
		View left = fragment(home, ElnLeftFragment.class).getView();
		assertEquals("张三", ((TextView) left.findViewById(R.id.slidebar_name_textview)).getText().toString());
		assertEquals("3", ((TextView) left.findViewById(R.id.unit_textview)).getText().toString());
	}

	/** The home screen and a web host opened without a user id close at once. */
	@Test
	public void screensWithoutAUserIdClose() {
		// Only create() runs, and neither intent carries a user, so each activity must finish
		// during creation.
		assertTrue(Robolectric.buildActivity(ElnMainHomeActivity.class).create().get().isFinishing());
		Intent details = new Intent().putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=2001");
		assertTrue(Robolectric.buildActivity(ElnWebViewActivity.class, details).create().get().isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		ElnJumpActivity jump = jumpActivity();
		// The bridge arguments are user number and password; "wrong" makes the stub reply with an
		// error message.
		jump.appView.exec("LoginPlugin", "login", "LoginPlugin1", "[\"10001\",\"wrong\"]");
		assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(jump).getNextStartedActivity());
		assertFalse(ElnApplication.getIsLogined());
		assertFalse(jump.isFinishing());
	}

	@Test
	public void loggedInStartLogsInByItselfOnlineAndOfflineFromCache() {
		login(jumpActivity(), "10001", "123456");
		// Empties the in-memory user, so the values checked below must come from the stored login.
		ElnApplication.userBean = new ElnUserBean();
		ElnJumpActivity again = jumpActivity();
		Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(again).getNextStartedActivity()) != null));
		assertEquals(ElnMainHomeActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("华南分公司", ElnApplication.userBean.getOrganizeName());

		ElnApplication.userBean = new ElnUserBean();
		// The second start runs under network(-1); the home intent comes back at once, and the
		// user id and name still come from the first login.
		network(-1);
		ElnJumpActivity offline = jumpActivity();
		Intent home = shadowOf(offline).getNextStartedActivity();
		assertEquals(ElnMainHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("u1001", ElnApplication.userBean.getUserId());
		assertEquals("张三", ElnApplication.userBean.getUserName());
	}

	@Test
	public void fourTabsSwitchAndLoadTheirRoutes() {
		ElnMainHomeActivity home = home();
		// The information tab is clicked by itself after 1 s; the tabs become clickable 1 s later.
		assertTrue(after(2500, () -> fragment(home, ElnInformationFragment.class) != null));
		assertTrue(lastUrl(fragment(home, ElnInformationFragment.class)).endsWith("index.html#/information"));
		int[] buttons = {R.id.radioButton_learn, R.id.radioButton_ask, R.id.radioButton_download};
		Class<?>[] tabs = {ElnLearnFragment.class, ElnAskFragment.class, ElnDownloadFragment.class};
		String[] routes = {"#/course", "#/qa", "#/download"};
		for (int i = 0; i < 3; i++) {
			home.findViewById(buttons[i]).performClick();
			// Called with a condition that is already true, so it returns straight away; it is
			// used only to let queued work run after the click.
			waitFor(() -> true);
			@SuppressWarnings("unchecked")
			Fragment tab = fragment(home, (Class<Fragment>) tabs[i]);
			assertTrue(tab.isVisible());
			assertTrue(lastUrl(tab).endsWith("index.html" + routes[i]));
		}
		assertFalse(fragment(home, ElnInformationFragment.class).isVisible());
		// With the download tab showing, the top bar's right text reads 删除.
		assertEquals("删除", ((TextView) home.findViewById(R.id.topbar_text_right)).getText().toString());
	}

	/** The Information page's links reach the home shell: course_main/# opens the not-learned list, qa/# the Q&A tab. */
	@Test
	public void informationLinksSwitchTheHomeTabs() {
		ElnMainHomeActivity home = home();
		assertTrue(after(2500, () -> fragment(home, ElnInformationFragment.class) != null));
		WebView page = (WebView) fragment(home, ElnInformationFragment.class).getView().findViewById(R.id.cordovaWebView);
		// Calls the client as the web view would when the page follows a link, so the home shell's
		// handling of the route runs.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///index.html#course_main/#");
		assertTrue(waitFor(() -> fragment(home, ElnLearnFragment.class) != null
				&& lastUrl(fragment(home, ElnLearnFragment.class)).endsWith("index.html#/course?tab=1")));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///index.html#qa/#");
		assertTrue(waitFor(() -> fragment(home, ElnAskFragment.class) != null && fragment(home, ElnAskFragment.class).isVisible()));
	}

	@Test
	public void rightMenuListsServerCategoriesAndTapSendsUpdateCategory() {
		ElnMainHomeActivity home = home();
		after(2500, () -> true);
		home.findViewById(R.id.radioButton_learn).performClick();
		ListView list = (ListView) fragment(home, ElnRightFragment.class).getView().findViewById(R.id.listView);
		// The stub serves four categories; position 2 is 销售技巧, whose id c02 is what the click must
		// send.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
		assertEquals("全部", ((com.tellenia.eln.bean.ElnCourseType) list.getAdapter().getItem(0)).getCategoryName());
		assertEquals("销售技巧", ((com.tellenia.eln.bean.ElnCourseType) list.getAdapter().getItem(2)).getCategoryName());
		list.performItemClick(null, 2, 2);
		Fragment learn = fragment(home, ElnLearnFragment.class);
		// The update reaches the learn tab's page after a delay, hence the 1000 ms run of the
		// clock.
		assertTrue(after(1000, () -> lastUrl(learn).equals("javascript:updatePage('course_list','updateCategory',\"c02\")")));
	}

	@Test
	public void firstRunWifiDialogStoresTheSetting() {
		ElnMainHomeActivity home = home();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_generic_btn_button2); // 立即开启
		// Both preferences are keyed by the user id, here u1001.
		assertTrue(ElnSharePreferenceUtils.getPrefBoolean(home, "u1001wifi", false));
		assertTrue(ElnSharePreferenceUtils.getPrefBoolean(home, "u1001first_open_apk", false));
		Dialog shown = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(ElnMainHomeActivity.class).setup();
		// The second home adds no dialog, so the first-run question is not asked again once
		// answered.
		assertTrue(ShadowDialog.getLatestDialog() == shown); // not asked again
	}

	@Test
	public void logoutFromLeftMenuReturnsToLoginPage() {
		ElnMainHomeActivity home = home();
		fragment(home, ElnLeftFragment.class).getView().findViewById(R.id.radioButton_exit).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_generic_btn_button1); // 确定
		Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null));
		assertEquals(ElnJumpActivity.class.getName(), started[0].getComponent().getClassName());
		// The jump intent's url extra ends in index.html, and log_out is stored as true.
		assertTrue(started[0].getStringExtra("url").endsWith("index.html"));
		assertFalse(ElnApplication.getIsLogined());
		assertTrue(ElnSharePreferenceUtils.getPrefBoolean(home, "log_out", false));
	}

	@Test
	public void expiredSessionReplyReturnsToLoginPage() {
		Intent started = login(jumpActivity(), "10001", "123456");
		ElnServerStub.reset(); // the server forgets the session: its next session-checked reply is resultCode -1
		ElnMainHomeActivity home = Robolectric.buildActivity(ElnMainHomeActivity.class, started).setup().get();
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
		assertEquals(ElnJumpActivity.class.getName(), next[0].getComponent().getClassName());
		assertFalse(ElnApplication.getIsLogined());
	}

	@Test
	public void shareFromInformationTabLogsTheShareAndToastsPoints() throws Exception {
		ElnMainHomeActivity home = home();
		after(2500, () -> true);
		// Closes the latest dialog, the first-run Wi-Fi one in this flow, so the share chooser
		// becomes the latest.
		ShadowDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.topbar_text_right).performClick(); // 分享
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0); // 微信好友
		// holder is private, so it is read by reflection; shareContent is set once the chosen
		// share has been built.
		Field holderField = ElnMainHomeActivity.class.getDeclaredField("holder");
		holderField.setAccessible(true);
		MainHomeActivityHoler holder = (MainHomeActivityHoler) holderField.get(home);
		assertTrue(waitFor(() -> holder.shareContent != null));
		// The points toast follows the logged share after a delay, covered by 1200 ms.
		assertTrue(after(1200, () -> "分享成功，奖励3个积分".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void firstBackOnlyWarns() {
		ElnMainHomeActivity home = home();
		home.onBackPressed(); // a second one within 2 s would end the process (System.exit): not run here
		assertTrue(waitFor(() -> "再按一次退出程序".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(home.isFinishing());
	}

	@Test
	public void avatarFromGalleryIsCroppedAndUploadedForPoints() {
		ElnMainHomeActivity home = home();
		fragment(home, ElnLeftFragment.class).getView().findViewById(R.id.icon_head).performClick();
		android.widget.PopupWindow popup = latestPopup();
		// sys_button picks from the gallery, which starts an ACTION_PICK intent.
		popup.getContentView().findViewById(R.id.sys_button).performClick(); // 相册
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image's content URI comes back as the result, and the home activity then
		// starts a crop.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(home).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(150, 150, android.graphics.Bitmap.Config.ARGB_8888);
		// The cropped bitmap comes back in the "data" extra, 150×150 here; it is uploaded, and the
		// reply's points appear in a toast.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		assertTrue(waitFor(() -> "上传头像成功，奖励5个积分".equals(ShadowToast.getTextOfLatestToast())));
		// The uploaded file's name starts with the user id and a dash.
		assertTrue(ElnServerStub.lastUpload("URL_UPLOAD_USER_ICON").getName().startsWith("u1001-"));
		// After the crop the flow starts nothing else.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void activityResultReachesThePluginOfTheTabThatAsked() throws Exception {
		ElnMainHomeActivity home = home();
		after(2500, () -> true);
		CordovaWebView tab = (CordovaWebView) fragment(home, ElnInformationFragment.class).getView().findViewById(R.id.cordovaWebView);
		// The reminder request comes from the information tab's plugin, so its result must return
		// to this tab's web view rather than another tab's.
		tab.exec("NotificationPlugin", "addCourseStudyRemind", "Notify1", "[\"2003\"]");
		Intent request = shadowOf(home).getNextStartedActivity();
		assertEquals(ElnLRAddRemindActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(home).receiveResult(request, 1, new Intent()); // 1: the reminder was saved
		assertTrue(waitFor(() -> answered(tab, "Notify1")));
		// The answer's element at index 3 carries the result code 1 passed above.
		assertEquals(1, lastAnswer(tab).getInt(3));
	}
}
