/*
 * One album grouping: name, image count, latest add time and images.
 */
package com.tellenia.eln.selectmorepicture;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	// 最近添加时间
	public String date_added;
	public List<ImageItem> imageList;
}
