/*
 * Has the same columns as ElnCourseBean, stored in a separate CourseBeanSearch table.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CourseBeanSearch")
public class ElnCourseBeanSearch extends ElnCourseBean {

}
