package com.galredor.vchuang.view;

/**
 * The content of a {@link PullToRefreshLayout}: tells whether it can be pulled down (it is at its
 * top) or up (it is at its bottom).
 */
public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();
}
