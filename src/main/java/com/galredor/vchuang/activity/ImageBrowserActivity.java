/*
 * Full-screen pager of images whose list arrives in the starting Intent, with a text indicator
 * showing the current page out of the total. The iszoomnum extra chooses which of two bean list
 * types was passed under img_urls: "0" fills list_data and any other value fills list_data2.
 * ImagePagerAdapter reads the same flag, so counts and URLs come from the list that was filled.
 * The current page is saved in onSaveInstanceState and, on recreation, takes precedence over the
 * starting index.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.bean.LoadQzoneDataBean;
import com.galredor.vchuang.bean.LoadQzoneListBean;
import com.galredor.vchuang.view.HackyViewPager;
import com.galredor.vchuang.view.image.ImageDetailFragment;

import java.util.List;

public class ImageBrowserActivity extends FragmentActivity 
{

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
    List<LoadQzoneListBean.files> list_data;
    List<LoadQzoneDataBean.data.files> list_data2;
	private String iszoom="";
	private String imgPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// The adapter accepts only "0" and "1", so any other value fills list_data2 yet makes
		// getCount return 0.
		iszoom=getIntent().getStringExtra("iszoomnum");
		if(iszoom.equals("0")){
		    list_data= (List<LoadQzoneListBean.files>) getIntent().getSerializableExtra("img_urls");
		}else{
			list_data2=(List<LoadQzoneDataBean.data.files>)getIntent().getSerializableExtra("img_urls");
		}
		imgPosition = getIntent().getStringExtra("image_index");
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		// The indicator starts at page 1 of the count, e.g. "1 of 5" for five images.
		// onPageSelected then shows the 0-based position plus 1.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标  
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()  
   
        {  
   
            @Override  
            public void onPageScrollStateChanged(int state) 
            {  
            }  
   
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {  
            }  
   
            @Override  
            public void onPageSelected(int position)  
            {  
                CharSequence text = getString(R.string.viewpager_indicator,  
                        position + 1, mPager.getAdapter().getCount()); 
                indicator.setText(text); 
            }
  
        });  
		// After recreation the saved page is used. Otherwise the start page is parsed from the
		// image_index string extra, e.g. "2" opens the third image.
		if (savedInstanceState != null) {pagerPosition = savedInstanceState.getInt(STATE_POSITION);}
		mPager.setCurrentItem(savedInstanceState != null ? pagerPosition : Integer.parseInt(imgPosition));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	
	/**
	 * Creates one ImageDetailFragment per image, built from the img_phone field of the entry at
	 * that position in the selected list.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter 
	{
		public ImagePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public int getCount() 
		{
			if(iszoom.equals("0")){
				// Returns 0 both for an empty list and for an unrecognised flag.
				if(list_data.size()>0){return list_data.size();}	
			}else 
				 if(iszoom.equals("1"))
			    {
				  if(list_data2.size()>0){return list_data2.size();}
			    }
			return 0;
		}

		@Override
		public Fragment getItem(int position) 
		{
			String url="";
			if(iszoom.equals("0")){
				url=list_data.get(position).img_phone;
			}else if(iszoom.equals("1"))
			{
				url=list_data2.get(position).img_phone;
			}
			return ImageDetailFragment.newInstance(url);
		}
	}
}
