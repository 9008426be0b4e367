/*
 * Lets the web page take a photo with the system camera or pick images from an album screen, then
 * answers with the paths of processed copies. execute stores the current callbackContext in a
 * field. Both asynchronous results answer through that field: the camera result in
 * onActivityResult and the album result, which EventBus delivers to sendPath. A newer call
 * therefore replaces the one still waiting. Every returned path comes from setPath, which passes
 * the image to ElnBimp.revitionImageSize, saves the bitmap under its base name and builds a path
 * under ElnOtherutil.SDPATH.
 */
package common.extras.plugins.eln;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.event.ElnPathEvent;
import com.tellenia.eln.selectmorepicture.ElnBimp;
import com.tellenia.eln.selectmorepicture.ElnImageFile;
import com.tellenia.eln.selectmorepicture.ElnTestPicActivity;
import com.tellenia.eln.utils.ElnOtherutil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**	
 * 图片的插件 ，分发它的插件方法，主要类型，拍照和多张照片
 *
 */

public class CameraPlugin extends CordovaPlugin {
	private final static String TAG = CameraPlugin.class.getSimpleName();
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int TAKE_PICTURE = 0x123;// 表明这是一个请求，（单纯定义的常量，可以替换）
	private CallbackContext callbackContext;
	private Uri photoUri;//拍照时候的Uri

	public CameraPlugin() {
		// Subscribes this instance so posted ElnPathEvent objects are delivered to the method
		// named sendPath, matched by that name.
		EventBus.getDefault().register(this, "sendPath", ElnPathEvent.class);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Kept for the asynchronous camera and album results; each new call overwrites it, so an
		// earlier pending request never gets its answer.
		this.callbackContext = callbackContext;

		LogUtil.v(TAG, "start:execute：-->"+"action:==>" + action + "   args:==>" + args);
		// 分别对应插件中的拍照和相册选择
		if (action.equals("openCamera")) {
			LogUtil.i(TAG, "start:photo");
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			
			ContentValues values = new ContentValues();    
		    // Inserting an empty row reserves a MediaStore entry whose URI is passed to the camera
		    // as EXTRA_OUTPUT, so the photo is written there and onActivityResult can find it.
		    this.photoUri = this.cordova.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);  
			// 指定开启系统相机的Action
			((ElnWebViewActivity)(cordova.getActivity())).startActivityForResult(this, intent, TAKE_PICTURE);
			LogUtil.i(TAG, "end:photo");
		} else if (action.equals("openAlbum")) {// 相册选的个数
			// The first argument caps how many pictures the album screen allows; a missing
			// argument makes getInt throw JSONException, and onDestroy resets the cap to 0.
			ElnBimp.max = args.getInt(0);//设置最大值
			Intent intent = new Intent(cordova.getActivity(),ElnTestPicActivity.class);
			// Started without requesting a result; the chosen paths come back instead as an
			// ElnPathEvent handled by sendPath.
			cordova.getActivity().startActivity(intent);
		}
		LogUtil.v(TAG, "start:execute：-->"+"action:==>" + action + "   args:==>" + args);
		return true;
	}
	
	/**
	 * 
	 * 处理拍照返回的结果，把压缩后的图片路径返回给前端
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String filePath = null;
		// A cancelled or failed capture answers success with an empty string rather than an error.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				LogUtil.i(TAG, "start:onActivityResult-->TAKE_PICTURE");
				Uri selectedImage = this.photoUri;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Reads the DATA column, the photo's file path, for the URI reserved in execute.
				Cursor cursor = this.cordova.getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null );
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);

				cursor.close();
				filePath = setPath(picturePath);
				callbackContext.success(filePath);
				LogUtil.i(TAG, "end:onActivityResult-->TAKE_PICTURE");
				break;
			default:
				break;
			}
		} else {
			// 返回null或者错误后的信息以后在处理
			callbackContext.success("");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops events from reaching a destroyed instance; the calls below reset the album
		// selection's static state, which would otherwise carry over to the next use.
		EventBus.getDefault().unregister(this);
		ElnImageFile.clearActivity();//清空暂存的图片文件夹名
		ElnImageFile.clearList();//清空存放文件下图片的文件名称集合
		ElnBimp.clearBmpList();//清空所有压缩好的图片
		ElnBimp.max = 0;//业务里重新设置最大值

	}
	/**
	 * 本地图片的压缩展示
	 *
	 */
	public void sendPath(ElnPathEvent event) {// 方法名不要改！
		// 可以接收到在测试列表页返回的地址，进行处理
		if (event != null && event.getPathList() != null && event.getPathList().size() > 0) {
			// Joins processed paths with "&&" between items and none after the last, e.g. paths a
			// and b give setPath(a)&&setPath(b); a null or empty list answers success with no
			// message.
			StringBuilder sb = new StringBuilder();
			for (int i = 0 ; i < event.getPathList().size() ; i++) {
				if (i > 0) {//为了解决多张图片返回，&&进行分割后，尾部多拼接一个&&
					sb.append("&&");
				}
				sb.append(setPath(event.getPathList().get(i)));
			}
			// 把地址返回出去
			callbackContext.success(sb.toString());
		} else {
			// 返回null或者错误后的信息以后在处理
			callbackContext.success();
		}
	}

	/**
	 * 生成压缩处理后的文件
	 * return :生成后的文件名称
	 *
	 */
	public String setPath(String path) {
		String fileName = "";// 修改后的文件名称，原始名称
		try {
			Bitmap bm = ElnBimp.revitionImageSize(path);
			 // Takes the base name between the last '/' and the last '.', e.g.
			 // /sdcard/DCIM/img_01.jpg gives img_01; with no '.' after the last '/', substring
			 // throws an unchecked exception that leaves this method.
			 fileName = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
			if(bm != null){
				ElnOtherutil.saveBitmap(bm, fileName+"");
			}
			// The path is built whether or not a bitmap was saved; only an IOException yields the
			// empty string.
			fileName = ElnOtherutil.SDPATH+ fileName+".JPEG";//文件的名称更具之前定的名称
		} catch (IOException e) {
			e.printStackTrace();
			fileName = "";//错误返回空值，以便前端路径报错
		}
		return fileName;
	}

}
