package com.galredor.vchuang.bean;

import java.util.List;

/**
 * 一个相册实体
 * 
 */
public class ImageBucket {
	/**
	 * Set by hand; nothing ties it to imageList.size().
	 */
	public int count = 0;//图片数
	public String bucketName;//相册名
	public List<ImageItem> imageList;//所有的图片
}
