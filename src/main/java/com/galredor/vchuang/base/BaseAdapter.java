/*
 * List adapter base that owns a growable list and notifies the view after each bulk change.
 * Subclasses read context and list in getView.
 */
package com.galredor.vchuang.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getView
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context context;
	protected List<T> list = new ArrayList<T>();

	public BaseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when setListTop inserts items.
		return position;
	}

	/**
	 * 追加到列表末尾
	 */
	public void setList(List<T> data) {
		// Null input is ignored and triggers no refresh.
		if (data == null) {
			return;
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 依次插入到列表顶部
	 */
	public void setListTop(List<T> data) {
		if (data == null) {
			return;
		}
		// Each item is inserted at index 0, so the batch ends up reversed. For example, adding [a,
		// b] to [x] gives [b, a, x].
		for (T item : data) {
			list.add(0, item);
		}
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return list;
	}
}
