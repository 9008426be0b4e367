package com.tellenia.eln.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnTimestampUtil;

/**
 * A reminder list cell that inflates its layout into itself and shows a course title and its
 * reminder time. setData writes only the title and the formatted reminder time, and a null course
 * leaves every view with its previous text.
 */
public class ElnLRRemineCell extends LinearLayout {
	private ElnCourseBean course;
	private TextView remint_text;
	private TextView remind_data;
	private TextView title_item;
	private TextView remint_time;

	public ElnLRRemineCell(Context context) {
		super(context);
		initView();
	}

	public ElnLRRemineCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this root makes the returned view the cell itself, so findView searches the
		// inflated children.
		View view = inflater.inflate(R.layout.eln_learn_remind_item, this);
		findView(view);
		registerListener();
	}

	private void findView(View view) {
		title_item = (TextView) view.findViewById(R.id.title_item);
		remint_text = (TextView) view.findViewById(R.id.remint_text);
		remind_data = (TextView) view.findViewById(R.id.remind_data);
		remint_time = (TextView) view.findViewById(R.id.remind_time);
	}

	private void registerListener() {

	}

	public void setData(ElnCourseBean course) {
		this.course = course;
		if (this.course != null) {
			title_item.setText(course.getTitle());

			// The course's reminder time is turned into display text by
			// ElnTimestampUtil.GetStringFromLong before it is shown.
			remind_data.setText(ElnTimestampUtil.GetStringFromLong(course.getRemindTime()));
		}
	}
}
