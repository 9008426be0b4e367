package com.tellenia.eln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.activity.ElnMainHomeActivity;
import com.tellenia.eln.bean.ElnQiNiuYunBean;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ElnServerStub;

/** Usage logs and the picture upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

	/**
	 * Starts the stub server and resets it, so each test begins with no session on the server and
	 * no recorded upload.
	 */
	@Before
	public void setUp() {
		AppTestSupport.server();
		ElnServerStub.reset();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static ElnMainHomeActivity home(Intent intent) {
		return Robolectric.buildActivity(ElnMainHomeActivity.class, intent).setup().get();
	}

	/** A session and a study segment are logged; the next home start uploads them and empties the file. */
	@Test
	public void sessionAndStudySegmentAreLoggedThenUploadedAtHomeStart() throws Exception {
		// The log lives under the user's folder, u1001 for account 10001 (see the userId check
		// below). Deleting it first means the record counts start from zero.
		File log = new File(ElnUrl.CACHE_FILE_PATH + "u1001/log/tellenia.mln");
		log.delete();
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		ElnUpLoadLogUtil.getInstance().setNull(); // as after a logout: the path follows the next user
		home(AppTestSupport.login(jump, "10001", "123456")); // click-login: session record
		jump.appView.exec("H5CoursePlayPlugin", "h5PlaySInitilize", "H5CoursePlayPlugin1", "[\"2005\",1000,2000]");

		String written = read(log);
		// The file holds JSON objects joined by commas without brackets, so wrapping the text in [
		// ] parses it as one array.
		JSONArray records = new JSONArray("[" + written + "]");
		assertEquals(2, records.length());
		JSONObject session = records.getJSONObject(0);
		assertEquals("1", session.getString("type"));
		assertEquals("u1001", session.getString("userId"));
		assertEquals(ElnApplication.userBean.getSessionId(), session.getString("sessionId"));
		JSONObject segment = records.getJSONObject(1);
		assertEquals("2", segment.getString("type"));
		assertEquals("2005", segment.getString("objId"));
		assertEquals(1000, segment.getLong("startTime"));
		assertEquals(2000, segment.getLong("endTime"));

		home(new Intent(RuntimeEnvironment.getApplication(), ElnMainHomeActivity.class));
		// The upload finishes off the test thread. The wait needs both the server's copy and the
		// emptied file, since either one alone can come first.
		assertTrue(AppTestSupport.waitFor(() -> ElnServerStub.lastUpload("BATCH_UPLOAD_OPER_LOGS") != null && log.length() == 0));
		// The server gets the file's text unchanged, byte for byte.
		assertEquals(written, read(ElnServerStub.lastUpload("BATCH_UPLOAD_OPER_LOGS")));
	}

	/** An upload the server refuses (session gone) keeps the file; the next accepted upload sends it. */
	@Test
	public void refusedUploadKeepsTheLogFile() throws Exception {
		File log = new File(ElnUrl.CACHE_FILE_PATH + "u1001/log/tellenia.mln");
		log.delete();
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		ElnUpLoadLogUtil.getInstance().setNull();
		AppTestSupport.login(jump, "10001", "123456");
		jump.appView.exec("H5CoursePlayPlugin", "h5PlaySInitilize", "H5CoursePlayPlugin2", "[\"2001\",3000,4000]");
		String written = read(log);

		ElnServerStub.reset(); // drops the session: the upload answers success:false
		home(new Intent(RuntimeEnvironment.getApplication(), ElnMainHomeActivity.class));
		AppTestSupport.login(jump, "10001", "123456");
		// The refused upload must leave the file exactly as written.
		assertEquals(written, read(log));
		home(new Intent(RuntimeEnvironment.getApplication(), ElnMainHomeActivity.class));
		assertTrue(AppTestSupport.waitFor(() -> ElnServerStub.lastUpload("BATCH_UPLOAD_OPER_LOGS") != null));
		assertEquals(written, read(ElnServerStub.lastUpload("BATCH_UPLOAD_OPER_LOGS")));
	}

	/** Records still in the file when the app starts again are kept when the next record is logged. */
	@Test
	public void recordsLeftInTheFileAreKeptByTheNextStart() throws Exception {
		File log = new File(ElnUrl.CACHE_FILE_PATH + "u1001/log/tellenia.mln");
		log.delete();
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		ElnUpLoadLogUtil.getInstance().setNull();
		AppTestSupport.login(jump, "10001", "123456");
		jump.appView.exec("H5CoursePlayPlugin", "h5PlaySInitilize", "H5CoursePlayPlugin3", "[\"2001\",1000,2000]");
		// With nothing in memory, two records afterwards prove the second is appended to the file
		// on disk rather than replacing it.
		ElnUpLoadLogUtil.getInstance().setNull(); // a new process: nothing of the log in memory
		jump.appView.exec("H5CoursePlayPlugin", "h5PlaySInitilize", "H5CoursePlayPlugin4", "[\"2002\",3000,4000]");
		JSONArray records = new JSONArray("[" + read(log) + "]");
		assertEquals(2, records.length());
		// The older record stays first.
		assertEquals("2001", records.getJSONObject(0).getString("objId"));
	}

	/**
	 * fileUpload fetches the qiniu config once into the user bean (a second call uses it: same token) and answers
	 * the page with domain + "/" + key, the local path and the size, and the picture's bytes come back from that path; a
	 * missing file, or an upload the cloud refuses, answers the failure message.
	 */
	@Test
	public void fileUploadFetchesConfigOnceAndAnswersThePath() throws Exception {
		ElnJumpActivity jump = AppTestSupport.jumpActivity();
		AppTestSupport.login(jump, "10001", "123456");
		// With no config in the user bean, the first fileUpload has to fetch it.
		ElnApplication.userBean.setQiNiuYunBean(null);
		File picture = new File(ElnUrl.CACHE_FILE_PATH, "upload-test.jpg");
		picture.getParentFile().mkdirs();
		// Seven bytes, so fileTotal below must be 7.
		Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
		String args = new JSONArray().put(picture.getPath()).put("qa/").toString();

		JSONObject answer = new JSONObject((String) AppTestSupport.call(jump.appView, "ApiPlugin", "fileUpload", args));
		ElnQiNiuYunBean config = ElnApplication.userBean.getQiNiuYunBean();
		String token = config.getToken();
		assertTrue(config.getDomain().startsWith(ElnUrl.ELN_URL));
		assertTrue(answer.getBoolean("success"));
		JSONObject result = answer.getJSONObject("returnObject");
		// The second argument, "qa/", goes between the domain and the key. The key is ANDROID_IMIE
		// followed by digits and ".jpg".
		String prefix = config.getDomain() + "/qa/" + ElnApplication.ANDROID_IMIE;
		assertTrue(result.getString("absolutePath"), result.getString("absolutePath").matches(
				java.util.regex.Pattern.quote(prefix) + "\\d+\\.jpg"));
		assertEquals(picture.getPath(), result.getString("imagestureName"));
		assertEquals(7, result.getLong("fileTotal"));
		// Reading the answered URL proves the cloud stored the same bytes.
		try (InputStream in = new URL(result.getString("absolutePath")).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}

		answer = new JSONObject((String) AppTestSupport.call(jump.appView, "ApiPlugin", "fileUpload", args));
		assertTrue(answer.getBoolean("success"));
		// The same object, not a fetched copy, shows the config was not fetched again.
		assertSame(config, ElnApplication.userBean.getQiNiuYunBean());
		assertEquals(token, config.getToken());

		args = new JSONArray().put(picture.getPath() + ".missing").put("qa/").toString();
		answer = new JSONObject((String) AppTestSupport.call(jump.appView, "ApiPlugin", "fileUpload", args));
		assertFalse(answer.getBoolean("success"));
		assertEquals("图片地址不存在", answer.getString("message"));

		// split(":")[1] needs a colon in the token, else it throws. replace swaps every occurrence
		// of that part.
		config.setToken(token.replace(token.split(":")[1], "unsigned")); // a token the cloud did not sign
		args = new JSONArray().put(picture.getPath()).put("qa/").toString();
		answer = new JSONObject((String) AppTestSupport.call(jump.appView, "ApiPlugin", "fileUpload", args));
		assertFalse(answer.getBoolean("success"));
	}
}
