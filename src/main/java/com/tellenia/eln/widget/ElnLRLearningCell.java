package com.tellenia.eln.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.bean.ElnCourseBean;

/**
 * A list cell showing a course title with a radio icon that is checked only when the course id
 * equals the selected course's id. setSelectCourse must be called before setData, because setData
 * is the only place the icon is chosen.
 */
public class ElnLRLearningCell extends LinearLayout {
	private ElnCourseBean course;
	private ElnCourseBean selectCourse;
	private TextView tvTitle;
	private ImageView ivIcon;

	public ElnLRLearningCell(Context context) {
		super(context);
		initView();
	}

	public ElnLRLearningCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to the cell and returns the cell, so
		// findView searches its children.
		View view = inflater.inflate(R.layout.eln_item_learning_cell, this);
		findView(view);
		registerListener();
	}

	private void findView(View view) {
		ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);

	}

	private void registerListener() {

	}

	public void setSelectCourse(ElnCourseBean selectCourse) {
		this.selectCourse = selectCourse;
	}

	public void setData(ElnCourseBean course) {
		this.course = course;
		// Resetting to unchecked first keeps a reused cell from showing the previous row's checked
		// state. A null course keeps the old title.
		ivIcon.setImageResource(R.drawable.radio_no_checked_bg);
		if (this.course != null) {
			tvTitle.setText(course.getTitle());
			if (selectCourse != null) {
				// Calls equals on the selected course's id, so that id must be non-null when a
				// selection is set.
				if (selectCourse.getCourseId().equals(course.getCourseId())) {
					ivIcon.setImageResource(R.drawable.radio_checked_bg);
				}
			}
		}
	}

}
