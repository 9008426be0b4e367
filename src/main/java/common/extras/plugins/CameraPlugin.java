/*
 * Cordova plugin that supplies pictures to the page from the camera or from a multi-picture
 * picker, compresses each one and returns the saved paths. openCamera reserves a MediaStore row
 * for the camera to write into and reads the file path back in onActivityResult. openAlbum sets
 * Bimp.max from the first argument and opens TestPicActivity, and the chosen paths arrive through
 * an EventBus PathEvent at sendPath. Both routes reply through the callback context stored by the
 * most recent execute call.
 */
package common.extras.plugins;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.event.PathEvent;
import com.tellenia.eln.selectmorepicture.Bimp;
import com.tellenia.eln.selectmorepicture.ImageFile;
import com.tellenia.eln.selectmorepicture.TestPicActivity;
import com.tellenia.eln.utils.Otherutil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CameraPlugin extends CordovaPlugin {
	private static final String TAG = CameraPlugin.class.getSimpleName();
	private static final int TAKE_PICTURE = 291;
	private CallbackContext callbackContext;
	private Uri photoUri;

	/**
	 * Registering here binds sendPath to PathEvent for this instance until onDestroy unregisters
	 * it.
	 */
	public CameraPlugin() {
//		注册
		EventBus.getDefault().register(this, "sendPath", PathEvent.class);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		LogUtil.v(TAG, "start:execute：-->action:==>" + action + "   args:==>" + args);
		if (action.equals("openCamera")) {// 打开相机
			LogUtil.i(TAG, "start:photo");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting an empty row into external images yields a content Uri that the camera
			// writes the full picture into; it is kept in photoUri for the result handler.
			Uri uri = cordova.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			photoUri = uri;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			((WebViewActivity) cordova.getActivity()).startActivityForResult(this, intent, TAKE_PICTURE);
			LogUtil.i(TAG, "end:photo");
		} else if (action.equals("openAlbum")) {// 打开相册
			Bimp.max = args.getInt(0);
			Intent intent = new Intent(cordova.getActivity(), TestPicActivity.class);
			cordova.getActivity().startActivity(intent);
		}
		LogUtil.v(TAG, "start:execute：-->action:==>" + action + "   args:==>" + args);
		return true;
	}

	/*
	 * 拍照返回
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String picturePath = null;
			switch (requestCode) {
			case TAKE_PICTURE:
				LogUtil.i(TAG, "start:onActivityResult-->TAKE_PICTURE");
				Uri selectedImage = photoUri;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = cordova.getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				this.callbackContext.success(setPath(picturePath));
				LogUtil.i(TAG, "end:onActivityResult-->TAKE_PICTURE");
				break;
			default:
				break;
			}
		} else {
			// A cancelled or failed activity result, whatever its request code, still answers
			// success with an empty string.
			this.callbackContext.success("");
		}

	}

	/**
	 * 界面销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		ImageFile.clearActivity();
		ImageFile.clearList();
		Bimp.clearBmpList();
		// Clears the picker's static lists and limit so the next album session starts empty.
		Bimp.max = 0;
	}

	/*
	 * EventBus回调：压缩选中的图片并返回路径，多个路径以"&&"分隔
	 */
	public void sendPath(PathEvent event) {
		if (event == null || event.getPathList() == null || event.getPathList().size() <= 0) {
			callbackContext.success();
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < event.getPathList().size(); i++) {
			// Paths are joined with && only between entries, e.g. inputs .../a.jpg and .../b.png
			// give SDPATH+a.JPEG, then &&, then SDPATH+b.JPEG.
			if (i > 0) {
				sb.append("&&");
			}
			sb.append(setPath((String) event.getPathList().get(i)));
		}
		callbackContext.success(sb.toString());
	}

	/**
	 * 按照原始路经 得到filename 压缩并保存图片 得到路径
	 * 
	 * @param picturePath
	 *            原始图片地址
	 * @return 压缩好的图片地址
	 */
	public String setPath(final String picturePath) {
		Bitmap bm;
		String str = "";
		try {
			bm = Bimp.revitionImageSize(picturePath);
			// The name is the text between the last slash and the last dot, e.g. /dcim/IMG_1.jpg
			// gives IMG_1, and the compressed copy is saved under it.
			str = picturePath.substring(picturePath.lastIndexOf("/") + 1, picturePath.lastIndexOf("."));
			if (bm != null) {
				Otherutil.saveBitmap(bm, "" + str);
			}
			// This path is returned whether or not a bitmap was saved; only an IOException yields
			// an empty string.
			return Otherutil.SDPATH + str + ".JPEG";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
