/*
 * Holds one album group: its name, its images and how many there are.
 */
package com.tellenia.eln.selectmorepicture;

import java.util.List;

/**
 * 数据实体类
 */
public class ElnImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ElnImageItem> imageList;
	public String date_added;
}
