/*
 * Backs the reminder list. setData replaces the course list and refreshes, and getView fills one
 * cell per course, reusing recycled cells.
 */
package com.tellenia.eln.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.widget.ElnLRRemineCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the reminder list: one ElnLRRemineCell (course title and reminder time) per course.
 */
public class ElnLRRemindListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, and setData maps null to an empty list, so getCount never reads a null list.
	 */
	private List<ElnCourseBean> mList = new ArrayList<ElnCourseBean>();

	public ElnLRRemindListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<ElnCourseBean> list) {
		mList = list == null ? new ArrayList<ElnCourseBean>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any convertView that is not a reminder cell is dropped and a new cell is built.
		ElnLRRemineCell cell = convertView instanceof ElnLRRemineCell ? (ElnLRRemineCell) convertView
				: new ElnLRRemineCell(mContext);
		cell.setData(mList.get(position));
		return cell;
	}
}
