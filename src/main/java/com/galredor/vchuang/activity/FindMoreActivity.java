/*
 * Shows a swipeable banner carousel with a row of dot indicators. The title and the banner list
 * both come from the login data held by MyApplication (data.app.client_find_tip and data.mainpic).
 * onCreate runs init to find the two containers, then initViewPager builds a ViewPager in code and
 * fills it. initPageAdapter must run before initCirclePoint, because the number of dots is taken
 * from imgViews. Swiping updates which dot is highlighted. Tapping a banner opens Brand with that
 * banner's url and closes this screen.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.LoginStep1Code0;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FindMoreActivity extends BaseActivity {
	//viewPager 相关控件
	private LinearLayout llViewGroup;
	private ViewPager findViewPager;
	private LinearLayout llCircleView; //圆点显示实体
	private List<View> imgViews;//图片控件集合
	private FindPagerAdapter findAdapter;//适配器
	private SharePreferce shareTool;
	private List<LoginStep1Code0.dialBanner> listDialBan;//轮播图片集合
	private LoginStep1Code0 findJson;
	/**
	 * Records the index of the last selected page, updated on every page change.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private ImageView[] circleViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_more_layout);
		shareTool = SharePreferce.getInstance(this);
		SetTitleText(MyApplication.getInstance().getLoginStep1Code0().data.app.client_find_tip);
		BackFinish();
		listDialBan = MyApplication.getInstance().getLoginStep1Code0().data.mainpic;
		init();
		initViewPager();
	}
	private void init(){
		llViewGroup = (LinearLayout)findViewById(R.id.find_more_view_group);
		llCircleView = (LinearLayout)findViewById(R.id.cicrle_viewGroup);
	}

	private void initViewPager(){
		//实例化ViewPager 对象
		findViewPager = new ViewPager(this);
		// The pager is created in code and sized to fill llViewGroup before it is added to it.
		findViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		llViewGroup.addView(findViewPager);

		//实例化图片控件
		initPageAdapter();
		//初始化圆点实体
		initCirclePoint();
		//绑定适配器
		findViewPager.setAdapter(findAdapter);

		//绑定监听事件
		findViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				atomicInteger.getAndSet(position);
				// Every dot is first set to point_foucus, then all but the selected one are reset
				// to point; with four dots and position 2, dots 0, 1 and 3 end as point and dot 2
				// keeps point_foucus.
				for (int i = 0; i < circleViews.length; i++)
				{
					circleViews[i]
							.setBackgroundResource(R.drawable.point_foucus);
					if (position == i)
						continue;
					circleViews[i].setBackgroundResource(R.drawable.point);
					
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
  /**
   * 初始化圆点实体
   */
   private void initCirclePoint()
  {
    // One dot per image view; an empty banner list gives no dots and a pager with no pages.
    circleViews = new ImageView[imgViews.size()];
    for (int i = 0; i < imgViews.size(); i++)
    {
      ImageView circleimg = new ImageView(this);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    		  LinearLayout.LayoutParams.WRAP_CONTENT,
			  LinearLayout.LayoutParams.WRAP_CONTENT);
      // Layout margins are in pixels, so the dot spacing does not scale with screen density.
      layoutParams.leftMargin = 10;
      layoutParams.rightMargin = 10;
      circleimg.setLayoutParams(layoutParams);
      circleViews[i] = circleimg;
      if (i == 0)
      {
    	  //默认选中第一张图片
        circleViews[i].setBackgroundResource(R.drawable.point_focused);
      }
      else
      {
        circleViews[i].setBackgroundResource(R.drawable.point);
      }
      llCircleView.addView(circleViews[i]);
    }
  }
  
  /**
   * 实例化轮播图片
   */
   private void initPageAdapter()
  {
    imgViews = new ArrayList<View>();
    for (int current=0;current<listDialBan.size();current++)
    {
      // 初始化图片资源
      ImageView imgView = new ImageView(this);
      // A new ImageLoaderManager is created for each banner to load its ico into the view.
      new ImageLoaderManager(this).setViewImage(imgView, listDialBan.get(current).ico);
      // 设置显示图片的模式
      imgView.setScaleType(ImageView.ScaleType.FIT_XY);
      imgViews.add(imgView);
    }
    findAdapter = new FindPagerAdapter(imgViews);
  }


  public class FindPagerAdapter extends PagerAdapter
  {
    private List<View> views;

    public FindPagerAdapter(List<View> views)
    {
      this.views = views;
    }

    @Override
    public int getCount()
    {
      return views.size();
    }
    
    /**
     * 销毁 位置
     */
    @Override 
     public void destroyItem(View container, int position, Object object)
     {
         ((ViewPager) container).removeView((View) object);
     }
    
    /**
     * 实例化位置
     */
    @Override
     public Object instantiateItem(ViewGroup container, final int position)
     {
          // The prebuilt view for this position is added back each time the pager needs it;
          // destroyItem removes it first, so it never has two parents.
          View view = views.get(position);
          container.addView(view);

          //轮播图点击事件
          view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent brandIntent = new Intent();
          brandIntent.setClass(FindMoreActivity.this, Brand.class);
          // position is final and captured, so each banner's listener sends that banner's own url;
          // the listener is set again on every instantiate.
          brandIntent.putExtra("url_key", listDialBan.get(position).url);//key 通过intent.putExtra 进去activity类接收
          brandIntent.putExtra("url_title", "更多应用");
          //打开链接页面
          startActivity(brandIntent);
          finish();//关闭当前的activity
        }
      });
          return views.get(position);
     }

     @Override
     public boolean isViewFromObject(View view, Object object)
     {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;    
     }


  }
}
