package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 课件列表搜索
 */
@Table(name = "CourseBeanSearch")
public class CourseBeanSearch extends CourseBean {
}
