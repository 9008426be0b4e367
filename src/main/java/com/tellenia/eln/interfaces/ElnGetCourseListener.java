package com.tellenia.eln.interfaces;

import com.tellenia.eln.bean.ElnCourseBean;

/**
 * Receives the course detail fetched by ElnDBCourseUtil.getCourseDetails.
 */
public interface ElnGetCourseListener {
	public void getCourse(ElnCourseBean course);
}
