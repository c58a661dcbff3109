/*
 * A single-method callback that reports a selected position as an int.
 */
package com.galredor.vchuang.interface1;

public interface OnSelectedListener {
	/**
	 * @param position
	 */
	public void onArticleSelected(int position);
}
