/*
 * Backs a list of courses to pick from. setData swaps the list and setSelectCourse marks the
 * chosen course, and each triggers a redraw. getView gives every row cell both the current
 * selection and its own course.
 */
package com.tellenia.eln.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.widget.ElnLRLearningCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the course picker: one ElnLRLearningCell per course, checked when it is the course
 * already chosen.
 */
public class ElnLRCourseSelectAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null: it starts empty and setData maps null to an empty list, so getCount returns 0
	 * instead of throwing.
	 */
	private List<ElnCourseBean> mList = new ArrayList<ElnCourseBean>();
	private ElnCourseBean mSelectCourse;

	public ElnLRCourseSelectAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<ElnCourseBean> list) {
		// The given list is kept, not copied, so later changes to it appear after the next notify.
		mList = list == null ? new ArrayList<ElnCourseBean>() : list;
		notifyDataSetChanged();
	}

	public void setSelectCourse(ElnCourseBean selectCourse) {
		mSelectCourse = selectCourse;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view only when it is already a cell, otherwise builds a new one.
		ElnLRLearningCell cell = convertView instanceof ElnLRLearningCell ? (ElnLRLearningCell) convertView
				: new ElnLRLearningCell(mContext);
		// Passed on every call, so recycled cells also get the current selection.
		cell.setSelectCourse(mSelectCourse);
		cell.setData(mList.get(position));
		return cell;
	}
}
