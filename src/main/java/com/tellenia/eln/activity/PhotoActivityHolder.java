/*
 * Holds the views and paging state of a photo viewer with no logic: back controls, a
 * HackyViewPager, page index and save labels, page views, file paths and counts.
 */
package com.tellenia.eln.activity;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.senab.photoview.sample.HackyViewPager;

class PhotoActivityHolder {

 public LinearLayout backBtn;
 public RelativeLayout backContainer;
 public HackyViewPager pager;
 public TextView pageIndex;
 public TextView save_img;
 public int max;
 public ArrayList<View> listViews = null;
 public String[] filePath = null;
 public int pageSize = 0;
 public Activity mContext;
}
