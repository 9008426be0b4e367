/*
 * Deletes one or more downloaded courses on request from the web page. exec splits the id argument
 * on "&&" and setRun, on the UI thread, shows a progress dialog and calls
 * CourseService.deleteCourse. When deletion reports back, it posts a DownloadOk event and a
 * refreshPage event, answers success and closes the dialog. The back key can close the dialog
 * early through onKeyListener, which reads the mContext set by exec. asyncDelete is a task variant
 * that shows its own waiting dialog and posts one updateDownload event per id.
 */
package common.extras.plugins.action.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.event.SendDownLoadHtmlEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.widget.IphoneWaitingDialog;

import common.extras.plugins.IPluginAction;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 
 * 文件名:RemoveInstallAction.java<br>
 * 功能描述:清除下载<br>
 */
public class RemoveInstallAction implements IPluginAction {
	/**
	 * Log标签：RemoveInstallAction
	 */
	private static final String TAG = RemoveInstallAction.class.getSimpleName();
	/**
	 * Set by exec; onKeyListener reads it to skip closing the dialog while the activity is
	 * finishing.
	 */
	Activity mContext;
	IphoneWaitingDialog dialog;
	ExecutorService pool = Executors.newCachedThreadPool();
	
	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext, CordovaInterface cordova, CordovaPlugin webView) throws Exception {
		 mContext = cordova.getActivity() ;
		 String ids = args.getString(0) ;
		 // For example "a&&b" gives ["a", "b"]; the unsplit string is kept for the refreshPage
		 // event.
		 String[] idsArray = ids.split("&&") ;
		 setRun(callbackContext,cordova,ids,idsArray);
	}

	private void  setRun(final CallbackContext callbackContext,final CordovaInterface cordova,final String id,final String[] idsArray) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PromptManagerDialog.startProgressDialog(cordova.getActivity(), "正在删除数据，请稍等");
				// Lets the back key close the progress dialog before deletion reports back.
				PromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
				CourseService.get().deleteCourse(idsArray,new CourseService.Callback() {
					@Override
					public void onResult() {
						EventBus.getDefault().post(new SendDownLoadHtmlEvent("DownloadOk"));
						// This event carries the whole joined id string, not the split array.
						EventBus.getDefault().post(new SendResultHtmlEvent(id, "refreshPage"));
						callbackContext.success();
						PromptManagerDialog.stopProgressDialog();
					}
				});
			}
		});

	}
	/**
	 * onPreExecute shows a waiting dialog, doInBackground deletes and posts an updateDownload
	 * event for each id, and onPostExecute answers success and dismisses the dialog.
	 */
	class asyncDelete extends AsyncTask<String, Integer, String> {
		IphoneWaitingDialog dialog ; 
		private CordovaInterface cordova;
		private String[] idsArray;
		private CallbackContext callbackContext;
		
		public asyncDelete(){
			
		}
		public asyncDelete(CordovaInterface cordova,String[] idsArray,CallbackContext callbackContext) {
			this.cordova = cordova;
			this.idsArray = idsArray;
			this.callbackContext = callbackContext;
		}
		@Override
		protected void onPreExecute() {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dismisses any dialog this task already shows before replacing it.
					if(dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					dialog = new IphoneWaitingDialog(asyncDelete.this.cordova.getActivity());
					dialog.show("正在删除课程，请稍候...");
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			CourseService.get().deleteCourse(idsArray,new CourseService.Callback() {
				@Override
				public void onResult() {
					for(String id : idsArray) {
						SendDownLoadHtmlEvent event = new SendDownLoadHtmlEvent(id,"updateDownload");
						EventBus.getDefault().post(event);
					}
				}
			});
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() { 
					callbackContext.success();
					if(dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}


	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// 返回键关闭进度对话框
				if (!mContext.isFinishing()) {
					if(null != PromptManagerDialog.progressDialog && PromptManagerDialog.progressDialog.isShowing()) {
						PromptManagerDialog.stopProgressDialog() ;
					}
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			// Returning false leaves the key unconsumed, so the dialog's default handling still
			// runs.
			return false;
		}
	};
}
