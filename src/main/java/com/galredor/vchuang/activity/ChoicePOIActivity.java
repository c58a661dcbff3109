/*
 * Lists nearby points of interest from the Baidu location client and returns the one the user
 * picks to the calling screen. onCreate sets up and starts the client, and shows a progress
 * dialog. It registers a listener whose POI callback saves the raw POI JSON string in
 * SharePreferce under "poi_str", then posts message 219 so the handler runs init. init reads that
 * cached string, parses its "p" array into POIBean.POI items and binds them to the list. A row tap
 * sets result code 2000 with the name and x/y strings and finishes. The title-bar right button
 * runs init again.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.POIBean;
import com.galredor.vchuang.bean.POIEntity;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.POIJson;
import com.galredor.vchuang.view.CustomProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择附近位置
 */
public class ChoicePOIActivity extends BaseActivity implements
		View.OnClickListener{
	//LocationClient为定位服务的客户端,宿主必须初始化该实例
	private LocationClient locationClient = null;
	private TextView tvGetPoi;
	private ListView poiList;
	//PoiAdapter为自定义的Adapter
	private PoiAdapter pAdapter;
	private SharePreferce shareTool;
	/**
	 * Static, so the count is shared by every instance in the process and keeps growing across
	 * openings; it only feeds the log line below.
	 */
	private static int LOCATION_COUNTS = 0;
	//自定义的dialog
	private CustomProgress poiProgressDialog;
	private ArrayList<POIBean.POI> listData;
	
	/**
	 * Bound to the thread that creates the activity, so init always runs on the UI thread; 219 is
	 * the only message code it reacts to, and init itself re-posts it.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 219){
				init();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_poi_layout);
		shareTool = SharePreferce.getInstance(getApplicationContext());
		SetTitleText(getResources().getString(R.string.poi_name));
		// 声明LocationClient类
		locationClient = new LocationClient(this);
		// Cancelable so the user can close it with back; it is dismissed only in init, and only
		// once at least one POI has been parsed.
		poiProgressDialog = new CustomProgress(this, "正在获取...");
		poiProgressDialog.setCancelable(true);
		poiProgressDialog.show();
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setAddrType("all"); //返回的定位结果包含地址信息 
		// While the client is started it reports a new location every 5000 ms, so
		// onReceiveLocation keeps firing until onDestroy stops it.
		option.setScanSpan(5000);	// 设置定时定位的时间间隔。单位毫秒
		option.setPoiNumber(20); //最多返回POI个数     
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息    
		option.setPriority(1); //设置定位优先级
		option.disableCache(true); //取消缓存   
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null result restarts the client and skips logging, so LOCATION_COUNTS counts
				// only non-null locations.
				if(location == null){
					locationClient.start();
					return;
				}
				StringBuffer sb = new StringBuffer(256);
				sb.append("Time : ");
				sb.append(location.getTime());
				sb.append("\nError code : ");
				sb.append(location.getLocType());
				sb.append("\nLatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nLontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nRadius : ");
				sb.append(location.getRadius());
				if(location.getLocType() == BDLocation.TypeGpsLocation){
					sb.append("\nSpeed : ");
	                sb.append(location.getSpeed());    
	                sb.append("\nSatellite : ");    
	                sb.append(location.getSatelliteNumber());
				}else if(location.getLocType() == BDLocation.TypeNetWorkLocation){
					sb.append("\nAddress : ");    
					sb.append(location.getAddrStr());
					}
				LOCATION_COUNTS ++;
				sb.append("\n检查位置更新次数：");
				sb.append(String.valueOf(LOCATION_COUNTS));
				L.e(sb.toString());
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
				if (poiLocation != null) {
					StringBuffer sb = new StringBuffer();
					if (poiLocation.hasPoi()) {
						L.e(poiLocation.getPoi());
						sb.append("周边信息：");
						POIJson json = new POIJson();
						json.getData(poiLocation.getPoi());
						for(POIEntity entity : json.list){
							sb.append("\n   距离：")
							  .append(String.valueOf(Math.floor(entity.getDistance())) + "米")
							  .append("   地址：")
							  .append(entity.getName());
						}
						L.e("周边信息" + poiLocation.getPoi());
						// This cached string is the only link between the callback and the list:
						// init reads the same key and expects a JSON object holding an array "p".
						shareTool.setCache("poi_str", poiLocation.getPoi());
					} else {
						sb.append("没有周边信息");
					}
					L.e("poi" + sb.toString());
				}
			}
		});
		BackFinish();
		tvGetPoi = (TextView) findViewById(R.id.base_right);	
		// The client is started only if not already running; the two requests then ask for a
		// location and a POI result right away instead of waiting for the scan interval.
		if(!locationClient.isStarted()){
			locationClient.start();
		}
		locationClient.requestLocation();
		locationClient.requestPoi();
		// init may run before any POI has been cached, which is why init keeps re-posting 219
		// while the cache is empty.
		Message msg = new Message();
		msg.what = 219;
		mHandler.sendMessage(msg);
		tvGetPoi.setOnClickListener(this);
	}
	
	private void init(){
		try {
			locationClient.requestPoi();
			listData = new ArrayList<POIBean.POI>();
			// 尚无缓存的周边信息时再次排队重试
			if(shareTool.getString("poi_str").equals("")){
				Message msg = new Message();
				msg.what = 219;
				mHandler.sendMessage(msg);
			}
			JSONObject poiJson = new JSONObject(shareTool.getString("poi_str"));
			JSONArray arrayData = poiJson.getJSONArray("p");
			for (int i = 0; i < arrayData.length(); i++) {
				POIBean.POI poi = new POIBean.POI();
				JSONObject json = arrayData.getJSONObject(i);
				// getString throws if any of these keys is missing, ending the loop; entries
				// parsed before that stay in listData.
				poi.name = json.getString("name");
				poi.addr = json.getString("addr");
				poi.dis = json.getString("dis");
				poi.x = json.getString("x");
				poi.y = json.getString("y");
				listData.add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		poiList = (ListView) findViewById(R.id.list_poi);
		pAdapter = new PoiAdapter(listData);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.poi_header_layout, null);
				// The list is bound only when items exist; the header check keeps repeated init
				// calls from stacking headers, and the header is added before setAdapter, which
				// older Android versions require.
				if(listData.size()>0){
					if (poiList.getHeaderViewsCount() == 0) poiList.addHeaderView(headView);
					poiList.setAdapter(pAdapter);
					poiProgressDialog.dismiss();
					}
		poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data = new Intent();
				// The header occupies position 0, so it returns empty strings and row n maps to
				// listData index n-1; tapping position 3 returns listData.get(2).
				if(position == 0){
					data.putExtra("poi_name", "");
					data.putExtra("poi_x", "");
					data.putExtra("poi_y", "");
				}else{
					data.putExtra("poi_name", listData.get(position-1).name);
					data.putExtra("poi_x", listData.get(position-1).x);
					data.putExtra("poi_y", listData.get(position-1).y);
				}
				// The caller receives the choice through result code 2000 and the extras poi_name,
				// poi_x and poi_y.
				setResult(2000, data);
				finish();
			}

			
		});
	}

	/**
	 * 当Activity销毁的时候,如果LocationClient实例在运行,则需要停止,否则Service将不会停止,而是在后台一直执行
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending 219 so the retry loop in init stops once the activity is gone.
		mHandler.removeMessages(219);
		if (locationClient != null && locationClient.isStarted()) {
			// Stopping the client ends its background location service; the field is cleared only
			// in this branch.
			locationClient.stop();
			locationClient = null;
		}
	}
	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		locationClient.requestPoi();
	}
	

	@Override
	protected void onResume() {
		
		super.onResume();
		locationClient.requestPoi();
	}

	/**
	 * PoiAdapter为自定义的Adapter,重写了getView()方法
	 */
	class PoiAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<POIBean.POI> listPoi;

		/**
		 * The adapter keeps the same list reference that init filled, and each init call creates a
		 * new adapter.
		 */
		public PoiAdapter(ArrayList<POIBean.POI> listPoi) {
			this.listPoi = listPoi;
			inflater = LayoutInflater
					.from(ChoicePOIActivity.this.getApplicationContext());
		}

		@Override
		public int getCount() {
			return listPoi.size();
		}

		@Override
		public Object getItem(int position) {
			return listPoi.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.poi_item_layout,
						parent, false);
			}
			// The ViewHolder is kept in the row's tag, so recycled rows skip the findViewById
			// lookups.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (null == holder) {
				holder = new ViewHolder();
				holder.poiName = (TextView) convertView
						.findViewById(R.id.tv_poi_name);
				holder.poiAddr = (TextView) convertView
						.findViewById(R.id.tv_poi_addr);
				convertView.setTag(holder);
			}
			holder.poiName.setText(listPoi.get(position).name);
			holder.poiAddr.setText(listPoi.get(position).addr);
			return convertView;
		}

		class ViewHolder {
			TextView poiName;
			TextView poiAddr;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_right:
			// Asks for a fresh POI result, then rebuilds the list from whatever string is cached
			// at that moment.
			locationClient.requestPoi();
			init();
			break;
		}
	}

	
	
}
