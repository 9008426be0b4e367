package com.tellenia.eln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.event.ElnSendDownLoadHtmlEvent;
import com.tellenia.eln.utils.ElnUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/** Gaps the build can't show, found in the audit of the built code. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailPageTest {

	/** A course detail page, opened under the URL the app builds for it, shows the download's progress. */
	@Test
	public void courseDetailPageShowsTheDownloadProgress() {
		AppTestSupport.server();
		assertNotNull(AppTestSupport.login(AppTestSupport.jumpActivity(), "10001", "123456"));
		// Opened as a learn detail page, under the local index.html URL the app builds for course
		// 2003.
		ElnWebViewActivity detail = Robolectric.buildActivity(ElnWebViewActivity.class, new Intent()
				.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH + "index.html#/course/details?courseId=2003")
				.putExtra("isLearnDetail", true)).setup().get();
		// What the download manager posts while course 2003 loads.
		EventBus.getDefault().post(new ElnSendDownLoadHtmlEvent("2003", "download", 2048, 512, 3));
		// The event is delivered on the main looper, so the looper runs before the page URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Size 2048 and progress 512 stay numbers, while status 3 is passed to the page as the
		// string '3'.
		assertEquals("javascript:updatePage('course_details','updateDownload',{'courseId':'2003','fileSize':2048,'process':512,'status':'3'})",
				shadowOf(detail.appView).getLastLoadedUrl());
	}
}
