package com.galredor.vchuang.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galredor.vchuang.R;
import com.galredor.vchuang.utils.ImageLoaderManager;

/**
 * One page of the image browser: the image of the given URL full screen, with a spinner until the
 * image has arrived.
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	private ProgressBar progressBar;
	/** Set once the load has been handed to the image loader. */
	private boolean requested;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.image_detail_loading);
		ImageView imageView = new DetailImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		((FrameLayout) v.findViewById(R.id.image_detail_frame)).addView(imageView, 0,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
		requested = false;
		if (url == null || url.length() == 0) {
			progressBar.setVisibility(View.GONE);
		}
		new ImageLoaderManager(getActivity()).setViewImage(imageView, url);
		requested = true;
		return v;
	}

	/**
	 * Hides the spinner when the loaded image (or, later, the failure image) is set; an image set
	 * while the load is being started is the loading placeholder.
	 */
	private class DetailImageView extends ImageView {

		DetailImageView(Context context) {
			super(context);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			loaded();
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			if (requested)
				loaded();
		}

		private void loaded() {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}
}
