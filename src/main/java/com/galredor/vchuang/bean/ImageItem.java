/*
 * Serializable picture record with an ID, thumbnail and full paths, and a selection flag that
 * starts false.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;

/**
 * 一个图片实体
 * 
 */
public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
