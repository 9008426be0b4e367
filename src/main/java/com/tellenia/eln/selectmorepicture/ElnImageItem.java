/*
 * One picture's id, thumbnail and full paths, and its picked flag.
 */
package com.tellenia.eln.selectmorepicture;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class ElnImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
