/*
 * Fragment base that keeps its root view across view recreation. A subclass inflates and stores
 * rootView on the first call, and later calls hand the same view back.
 */
package com.galredor.vchuang.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：缓存 rootView，重建视图时直接复用
 */
public class BaseFragment extends Fragment {
	protected View rootView;
	protected Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * 首次返回 null（子类自行 inflate），之后返回已脱离旧父布局的 rootView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to getActivity when onAttach has not set the field yet.
		if (activity == null) {
			activity = getActivity();
		}
		if (rootView != null) {
			// A view can have only one parent. Detaching it from the old container lets the
			// framework add it again without an IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
}
