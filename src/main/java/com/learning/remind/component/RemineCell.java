/*
 * A reminder row that inflates its layout into itself and, when given a course, shows the course's
 * title and its remind time converted to text by TimestampUtil.
 */
package com.learning.remind.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.utils.TimestampUtil;

public class RemineCell extends LinearLayout {

	private TextView title_item;
	private TextView remint_text;
	private TextView remind_data;
	private TextView remint_time;
	private CourseBean course;

	public RemineCell(Context context) {
		super(context);
		initView();
	}

	public RemineCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the parent attaches the layout's views under this LinearLayout,
		// so findView can look them up from the returned view.
		View view = inflater.inflate(R.layout.learn_remind_item, this);
		findView(view);
		registerListener();
	}

	private void findView(View view) {
		title_item = (TextView) view.findViewById(R.id.title_item);
		remint_text = (TextView) view.findViewById(R.id.remint_text);
		remind_data = (TextView) view.findViewById(R.id.remind_data);
		// The field remint_time is bound to the view id remind_time.
		remint_time = (TextView) view.findViewById(R.id.remind_time);
	}

	private void registerListener() {

	}

	public void setData(CourseBean course) {
		this.course = course;
		// A null course leaves whatever text the views already hold.
		if (course != null) {
			title_item.setText(course.getTitle());
			remind_data.setText(TimestampUtil.GetStringFromLong(course.getRemindTime()));
		}
	}
}
