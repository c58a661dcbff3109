/*
 * Shows gift entries in a grid, each cell with a picture, a name and a price, and highlights one
 * chosen cell. setSeclection only stores the chosen position, and getView compares each position
 * against it while binding. The highlight therefore moves only when the grid rebinds its cells,
 * for example after notifyDataSetChanged.
 */
package com.galredor.vchuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.bean.LoadGiftsBean;
import com.galredor.vchuang.utils.ImageLoaderManager;

import java.util.List;

@SuppressLint("InflateParams")
public class GiftAdapter extends BaseAdapter {
    private Context context;
    private List<LoadGiftsBean.data> list;
    /**
     * -1 means nothing is selected, because grid positions start at 0 and never equal it.
     */
    private int selectid=-1;
    private GridView gridView;
    public GiftAdapter(Context context, GridView gridView, List<LoadGiftsBean.data> gifts)
    {
        this.context=context;
        this.gridView=gridView;
        this.list=gifts;
    }
    /**
     * Only records the position; nothing is redrawn until the grid calls getView again.
     */
    public void setSeclection(int position)
    {
        this.selectid=position;
    }
    @Override
    public int getCount() {
        return list.size()>0?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the gift record, so a caller that needs the gift
        // must index the list it passed in.
        return i;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder=null;
        if (convertView==null)
        {
            convertView=LayoutInflater.from(context).inflate(R.layout.gift_gridview_item,null);
            holder=new ViewHolder();
            holder.image_gift_item=((ImageView)convertView.findViewById(R.id.image_gift_item));
            holder.rel=(RelativeLayout)convertView.findViewById(R.id.rel);
            holder.text_gift=(TextView)convertView.findViewById(R.id.text_gift);
            holder.text_gold=(TextView)convertView.findViewById(R.id.text_gold);
            convertView.setTag(holder);
        }else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        // Both branches set the background so a recycled cell drops an old highlight: the selected
        // cell turns light grey (0xfff2f2f2) and every other cell turns white.
        if (selectid==i)
        {
            holder.rel.setBackgroundColor(0xfff2f2f2);
        }else
        {
            holder.rel.setBackgroundColor(Color.WHITE);
        }
        new ImageLoaderManager(context).setViewImage(holder.image_gift_item, list.get(i).imgurl);
        holder.text_gift.setText(list.get(i).name);
        holder.text_gold.setText(list.get(i).price);
        return convertView;
    }


    /**
     * Cached child views of one grid cell, created when the cell is inflated and kept in its tag.
     */
    public class ViewHolder {
        public ImageView image_gift_item;
        private TextView text_gift,text_gold;
        private RelativeLayout rel;
    }
}
