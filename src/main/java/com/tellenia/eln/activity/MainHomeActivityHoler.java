/*
 * Groups fields for the home screen in one object with no behaviour of its own: four tab radio
 * buttons and their fragments, tab index constants, network state objects, a handler, a receiver
 * of ElnMainHomeActivity's MyBroadCast type, header views and flags.
 */
package com.tellenia.eln.activity;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellenia.eln.fragment.ElnAskFragment;
import com.tellenia.eln.fragment.ElnDownloadFragment;
import com.tellenia.eln.fragment.ElnInformationFragment;
import com.tellenia.eln.fragment.ElnLearnFragment;
import com.tellenia.eln.fragment.ElnLeftFragment;
import com.tellenia.eln.popupwindow.ElnNetWorkPopupWindow;
import com.tellenia.eln.widget.ElnCircleImageView;

class MainHomeActivityHoler {

 RadioButton radioButton_Infromation, radioButton_Learn, radioButton_Ask, radioButton_Download;
 ElnInformationFragment m_infoFragment;
 ElnLearnFragment m_learnFragment;
 ElnAskFragment m_askFragment;
 ElnDownloadFragment m_downloadFragment;
 long mExitTime;
 ElnLeftFragment leftFragment;
 FragmentManager fragmentManager;
 int selectFragment;
 public Activity mContext;
 RadioGroup mRadioGroup;
 /**
  * Tab indices 0 to 3 are declared next to the four radio buttons and four fragment fields, but
  * nothing in this class links them to selectFragment.
  */
 static final int SL_INFOR = 0;
 static final int SL_LEARN = 1;
 static final int SL_ASK = 2;
 static final int SL_DOWNLOAD = 3;
 TextView top_right_tv;
 TextView topbar_search_textview;
 ConnectivityManager mConnectivityManager;
 NetworkInfo netInfo;
 public boolean isNoLean = false;
 Handler mHandler = null;
 ElnMainHomeActivity.MyBroadCast receiver;
 boolean isFinish = false;
 ElnCircleImageView top_head_icon;
 boolean isOpenStudyClassify = false;
 ElnNetWorkPopupWindow netWorkPopupWindow;

 String shareContent;
}
