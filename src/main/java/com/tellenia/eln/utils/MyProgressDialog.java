/*
 * Keeps one app-wide ProgressDialog in a static field. The methods that take a context create it
 * on first use, while the other setters and showProgress() act only once it exists.
 * cancelProgress() closes it and clears the field, so the next call builds a fresh dialog.
 */
package com.tellenia.eln.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class MyProgressDialog {
	/**
	 * Null until a method that takes a context creates it, and null again after cancelProgress();
	 * every method reads or writes this one instance.
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * 设置显示类型
	 */
	public static void setProgressStyle(Context context,int type){
		try {
			if (progressDialog==null) {
				progressDialog = new ProgressDialog(context);
			}
			// A type of 0 picks the spinner; every other value picks the horizontal bar.
			if(type==0){
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}else{
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void setCancel(boolean cancel){
		if (progressDialog!=null) {
			progressDialog.setCancelable(cancel);
		} 
	}
	
	/**
	 * 使用自定义for dialog
	 */
	public static void setView(Context context,View v){
		try {
			if (progressDialog==null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setContentView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	
	/**
	 * 使用自定义for dialog
	 */
	public static void setView(Context context,int layoutId){
		try {
			if (progressDialog==null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setContentView(layoutId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showProgress(){
		if (progressDialog!=null) {
			progressDialog.show();
		}
	}
	public static void setProgressInfo(String title,String msg){
		if (progressDialog!=null) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}
	}
	
	
	public static void showProgress(Context context,String title,String msg){
		try {
			// While a dialog is showing, this call cancels it but keeps the reference and shows
			// nothing new. Otherwise ProgressDialog.show builds and shows a new dialog, replacing
			// any one set up earlier. Any exception is swallowed.
			if (progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.cancel();
			} else {
				progressDialog = ProgressDialog.show(context, title, msg);
			}
			progressDialog.setCancelable(false);
		} catch (Exception e) {
		}
	}
	
	
	public static void cancelProgress(){
		if (progressDialog!=null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
