/*
 * A list row for choosing one course: it inflates its layout into itself, shows a course's title,
 * and marks the radio image checked only when that course's id equals the selected course's id.
 * Call setSelectCourse before setData, because the comparison happens only while binding.
 */
package com.learning.remind.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.bean.CourseBean;

public class LearningCell extends LinearLayout {

	private ImageView ivIcon;
	private TextView tvTitle;
	private CourseBean course;
	private CourseBean selectCourse;

	public LearningCell(Context context) {
		super(context);
		initView();
	}

	public LearningCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_learning_cell, this);
		findView(view);
		registerListener();
	}

	private void findView(View view) {
		ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	}

	private void registerListener() {

	}

	public void setSelectCourse(CourseBean selectCourse) {
		this.selectCourse = selectCourse;
	}

	public void setData(CourseBean course) {
		this.course = course;
		// Unchecked is set first, so a null course or a different id leaves the radio cleared even
		// if an earlier binding had checked it.
		ivIcon.setImageResource(R.drawable.radio_no_checked_bg);
		if (this.course != null) {
			tvTitle.setText(course.getTitle());
			if (selectCourse != null && selectCourse.getCourseId().equals(course.getCourseId())) {
				ivIcon.setImageResource(R.drawable.radio_checked_bg);
			}
		}
	}

}
