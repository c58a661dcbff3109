/*
 * Binds a list of file thumbnails into grid cells sized from a screen width stored under
 * "phone_width" in SharePreferce. When the list holds exactly one file, the image is fetched with
 * Universal Image Loader's loadImage. It is then rotated by the angle ImageUtil reads from the
 * same path, sized by its orientation, passed through getimage and set on the view. The fade-in
 * runs only the first time its URI is shown. With any other count, each cell is a square one third
 * of that width and loading goes to ImageLoaderManager, while cell views are reused through the
 * ViewHolder kept in each view's tag.
 */
package com.galredor.vchuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galredor.vchuang.R;
import com.galredor.vchuang.bean.LoadQzoneListBean;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.ImageUtil;
import com.galredor.vchuang.utils.MyGridView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class MyGridAdapter extends BaseAdapter {

	public MyGridView gridView;
	private Context context;
	private List<LoadQzoneListBean.files> list;
	/**
	 * Static, so every adapter instance shares it for the life of the process, and synchronized
	 * because loader callbacks add to it; a URI added here never fades in again.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public MyGridAdapter(Context context, List<LoadQzoneListBean.files> list, MyGridView gridview) {
		this.context = context;
		this.list = list;
		this.gridView = gridview;
	}

	public int getCount() {
		return list.size() > 0 ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the file bean.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public class ViewHolder {

		public ImageView find_grid_im;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
			holder = new ViewHolder();
			holder.find_grid_im = (ImageView) convertView.findViewById(R.id.find_grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int phone_width = SharePreferce.getInstance(context).getInt("phone_width");

		holder.find_grid_im.setTag(list.get(position).thumbnails_phone);
		// The cast requires the image view's parent in grid_item to be a RelativeLayout; the same
		// params object is changed and reapplied in both branches below.
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.find_grid_im
				.getLayoutParams();

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading1).showImageForEmptyUri(R.drawable.error)
				.showImageOnFail(R.drawable.loading1)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		
		final ImageUtil imageUtil = new ImageUtil();
		// Read here on the calling thread and captured by the callback, which applies it once the
		// bitmap arrives.
		final int degree = imageUtil.readPictureDegree(list.get(position).thumbnails_phone);
		
		// A single file gets a larger, orientation-dependent cell; any other count uses the fixed
		// three-across square.
		if(list.size() == 1){
		
		imageLoader.loadImage(list.get(position).thumbnails_phone, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				Log.e("图片的宽高",position+" "+loadedImage.getWidth()+"----"+loadedImage.getHeight());

				if (loadedImage != null) {
					ImageView imageView = holder.find_grid_im;
					// 是否第一次显示
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500); // 图片淡入效果
						displayedImages.add(imageUri); // 将图片uri添加到集合中
					}
				}
				// 把图片旋转为正的方向
				loadedImage = imageUtil.rotateBitmap(degree, loadedImage);
				// With phone_width 1080, a landscape bitmap gets 1080x540, a portrait one 540x720
				// (1080 / 1.5), and a square one 540x540.
				if (loadedImage.getWidth() > loadedImage.getHeight()) {
					layoutParams.width = phone_width;
					layoutParams.height = phone_width /2;	
				} else if (loadedImage.getWidth() < loadedImage.getHeight()) {
					layoutParams.width = phone_width /2;
					layoutParams.height = (int) (phone_width / 1.5);
					
				} else {
					layoutParams.width = phone_width /2;
					layoutParams.height = phone_width /2;
				}

				// The size choice above uses the bitmap as rotated by degree.
				holder.find_grid_im.setLayoutParams(layoutParams);
				loadedImage = imageUtil.getimage(loadedImage);
				holder.find_grid_im.setImageBitmap(loadedImage);

			}
		});
		
		}else{
			// With phone_width 1080 each cell is 360x360; integer division drops any remainder.
			layoutParams.width = phone_width /3;
			layoutParams.height = phone_width /3;	
			holder.find_grid_im.setLayoutParams(layoutParams);
			new ImageLoaderManager(context).setViewImage(holder.find_grid_im, list.get(position).thumbnails_phone);
		}

		return convertView;
	}

	/** 设置图片 **/
	private void setBestBitmap(Bitmap loadedImage, ImageView imageView, int largwidth,
				int largeheight) {
			// Scales by the larger of the two ratios so the bitmap covers the whole box, then
			// shifts it so the overflow is cut evenly from both sides: a 200x100 bitmap in a
			// 100x100 box gets scale 1, dx = (100 - 200) / 2 = -50 and dy = 0.
			float xScale = (float) largwidth / loadedImage.getWidth();
			float yScale = (float) largeheight / loadedImage.getHeight();
			float scale = xScale > yScale ? xScale : yScale;
			
			// 缩放图片所需要移动的距离
			float dx = (largwidth - loadedImage.getWidth() * scale) / 2;
			float dy = (largeheight - loadedImage.getHeight() * scale) / 2;
			// 缩放图片的矩阵乘法
			Matrix matrix = new Matrix();
			// ImageView only applies the image matrix when the scale type is MATRIX.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			matrix.postScale(scale, scale);
			// Applied after the scale, so dx and dy are in already-scaled pixels.
			matrix.postTranslate(dx, dy);
			imageView.setImageMatrix(matrix);

			imageView.setImageBitmap(loadedImage);
		}
}
