/*
 * Caches a row's child views in a SparseArray kept as the row view's tag, so findViewById runs
 * once per id per recycled row.
 */
package com.galredor.vchuang.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行控件缓存（保存在 convertView 的 tag 中）
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <V extends View> V getViewID(View convertView, int id) {
		SparseArray<View> views;
		Object tag = convertView.getTag();
		// Any other kind of tag is replaced, so rows using this helper cannot keep their own tag.
		if (tag instanceof SparseArray) {
			views = (SparseArray<View>) tag;
		} else {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		// A null lookup is not kept as a hit, so a missing id is searched again on the next call.
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (V) child;
	}
}
