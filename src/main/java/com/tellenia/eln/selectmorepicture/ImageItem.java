/*
 * One selectable image; Serializable so lists of it fit Intent extras.
 */
package com.tellenia.eln.selectmorepicture;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
