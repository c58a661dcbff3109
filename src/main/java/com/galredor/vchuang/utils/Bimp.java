/*
 * Process-wide static list of image paths, shared by any code that reads or changes it.
 */
package com.galredor.vchuang.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照图片路径
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
}
