/*
 * Shows the photo thumbnails of one personal-space entry in a grid, sizing cells from the screen
 * width stored under phone_width in shared preferences. A single photo is fetched first and its
 * cell is shaped by the bitmap's orientation once it arrives. With two or more photos, each cell
 * is a square one third of that width. The static displayedImages list is shared by every instance
 * and records which URIs have already faded in on the single-photo path.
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
import com.galredor.vchuang.bean.LoadQzoneDataBean;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class MyDetailsAdapter extends BaseAdapter {

    private Context context;
    private List<LoadQzoneDataBean.data.files> list;

    public MyDetailsAdapter(Context context, List<LoadQzoneDataBean.data.files> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the file record.
        return i;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast to round to the nearest
     * pixel; for example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
     */
    public int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.find_grid_im = ((ImageView) convertView.findViewById(R.id.find_grid_image));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.find_grid_im.setTag(list.get(position).thumbnails_phone);
        // This is the params object the view already holds, so the assignments below change it in
        // place. The cast needs the image to sit in a RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.find_grid_im.getLayoutParams();
        // The stored screen width; every cell size below is a fraction of it.
        final int phone_width = SharePreferce.getInstance(context).getInt("phone_width");

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading1)                //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.error)                //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.loading1)                //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                                                        //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                                                                //设置下载的图片是否缓存在SD卡中
                .build();
        // With exactly one photo the bitmap is loaded without a target view and applied in the
        // callback, because the cell size depends on its width and height.
        if (list.size()==1)
        {
            // A final copy so the listener can reach the holder of the row being bound now.
            final ViewHolder finalHolder = holder;
            imageLoader.loadImage(list.get(position).thumbnails_phone, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Log.e("图片的宽高", position + " " + loadedImage.getWidth() + "----" + loadedImage.getHeight());
                            if (loadedImage != null) {
                                ImageView imageView = finalHolder.find_grid_im;
                                // The list is static and synchronized, so each URI fades in once
                                // across all adapters, and later loads of it show without the
                                // animation.
                                boolean firstDisplay = !displayedImages.contains(imageUri);
                                if (firstDisplay) {
                                    FadeInBitmapDisplayer.animate(imageView, 500);
                                    displayedImages.add(imageUri);
                                }
                            }
                            // size a single image by its orientation
                            if (loadedImage.getWidth() > loadedImage.getHeight()) {
                                layoutParams.width = phone_width;
                                layoutParams.height = phone_width / 2;
                            } else if (loadedImage.getWidth() < loadedImage.getHeight()) {
                                layoutParams.width = phone_width / 2;
                                layoutParams.height = (int) (phone_width / 1.5);
                            } else {
                                layoutParams.width = phone_width / 2;
                                layoutParams.height = phone_width / 2;
                            }

                            // The params are set back before the bitmap so the view is laid out at
                            // its new size.
                            finalHolder.find_grid_im.setLayoutParams(layoutParams);
                            finalHolder.find_grid_im.setImageBitmap(loadedImage);
                        }
                    });
        }else
        {
            // Each cell is a square third of the width; for example, 1080 gives 360×360, and
            // integer division drops any remainder.
            layoutParams.width = phone_width / 3;
            layoutParams.height = phone_width / 3;

            holder.find_grid_im.setLayoutParams(layoutParams);

            // These thumbnails load straight into the view, with no size-dependent callback.
            new ImageLoaderManager(context).setViewImage(holder.find_grid_im, list.get(position).thumbnails_phone);
        }
        return convertView;
    }

    /**
     * Centre-crops the bitmap into the target box: the larger scale ratio makes the image cover
     * the box, and the translation centres the overflow. For example, 200×100 into 100×100 gives
     * ratios 0.5 and 1.0, so the scale is 1.0 and the offset is (-50, 0), cutting 50 px from each
     * side.
     */
    private void setBestBitmap(Bitmap bm, ImageView image, int targetWidth, int targetHeight) {
        float scaledWidth;
        float scaledHeight;

        float proportion_width = (float) targetWidth / bm.getWidth();       //计算比例
        float proportion_height = (float) targetHeight / bm.getHeight();

        float scale = proportion_width > proportion_height ? proportion_width : proportion_height;

        scaledWidth = ((float) bm.getWidth()) * scale;
        scaledHeight = ((float) bm.getHeight()) * scale;

        float deltaX = (targetWidth - scaledWidth) / 2.0f;
        float deltaY = (targetHeight - scaledHeight) / 2.0f;

        Matrix imageMatrix = new Matrix();

        // Without the MATRIX scale type the view ignores the image matrix.
        image.setScaleType(ImageView.ScaleType.MATRIX);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(deltaX, deltaY);
        image.setImageMatrix(imageMatrix);
        image.setImageBitmap(bm);

    }
    /**
     * Holds the one image view of a grid cell, kept in the cell's tag.
     */
    public class ViewHolder {
        public ImageView find_grid_im;
    }

    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
}
