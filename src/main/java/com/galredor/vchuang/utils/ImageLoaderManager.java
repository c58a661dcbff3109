/*
 * Displays network images through Universal Image Loader with shared display options: a loading
 * image while fetching or for an empty URL, an error image on failure, and memory and disk
 * caching.
 */
package com.galredor.vchuang.utils;

import android.content.Context;
import android.widget.ImageView;

import com.galredor.vchuang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片显示 (Universal Image Loader), 带占位图和内存/磁盘缓存
 */
public class ImageLoaderManager {
	private DisplayImageOptions options;

	public ImageLoaderManager(Context context) {
		// 通常已由 MyApplication 初始化
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading1)
				.showImageForEmptyUri(R.drawable.loading1)
				.showImageOnFail(R.drawable.error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** 显示 url 的图片; url 为空时显示占位图 */
	public void setViewImage(ImageView view, String url) {
		// Loading runs asynchronously. The options' images cover the loading state, an empty URL
		// and a failed load.
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
