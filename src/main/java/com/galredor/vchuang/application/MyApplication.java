/*
 * Android Application subclass that holds the process-wide state the app's screens share. onCreate
 * publishes the instance through static fields and then starts, in order, the Baidu map manager,
 * Universal Image Loader, the Easemob helper, the preferences wrapper and the crash handler. The
 * nested location listener turns each Baidu fix or POI result into display text, caches the
 * coordinates and raw POI data in preferences, and pushes the text to optional TextViews. Login
 * data, contact lists and a lazily built Volley queue are kept here, and the Easemob account calls
 * go to the static helper. The preferences wrapper exists only after onCreate, so getPhoneImei and
 * the listener callbacks rely on onCreate having run first.
 */
package com.galredor.vchuang.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galredor.vchuang.bean.Contact;
import com.galredor.vchuang.bean.LoginStep1Code0;
import com.galredor.vchuang.bean.POIEntity;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.CrashHandler;
import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.POIJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Both statics stay null until onCreate runs, so getInstance returns null before that.
	 */
	public static Context applicationContext;
	public static MyApplication instance = null;
	/**
	 * Preference key that getPhoneImei reads the stored username from.
	 */
	public final String PREF_USERNAME = "username";
	private List<Contact> contactInfo = new ArrayList<Contact>();
	//百度地图SDK
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Created once by initBMapManager and reused on later calls.
	 */
	BMapManager manager;
	public LocationClient mLocaClient = null;
	/**
	 * Its callbacks write pointStr and poiStr and, when set, addressText and poiText.
	 */
	public MyLocationListener mLocaListener = new MyLocationListener();
	/**
	 * Last text produced by showMsg or showPOI, kept so a screen that attaches its TextView later
	 * can show it straight away.
	 */
	public String pointStr = "";
	public String poiStr = "";
	/**
	 * Optional views; while null, new text is only stored in pointStr or poiStr.
	 */
	public TextView addressText;
	public TextView poiText;
	/**
	 * Last successful fix in microdegrees, set by getCoord; null until the first fix.
	 */
	public static GeoPoint point;
	/**
	 * One LayoutParams object, which getMywmParams hands to every caller, so changes made by one
	 * caller are seen by all.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	/**
	 * Assigned in onCreate; null before that.
	 */
	private SharePreferce shareTool;
	private List<String> matchPhoneList;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	public List<String> getMatchPhoneList() {
		return matchPhoneList;
	}

	public void setMatchPhoneList(List<String> matchPhoneList) {
		this.matchPhoneList = matchPhoneList;
	}
	public LoginStep1Code0 getLoginStep1Code0() {
		return loginStep1Code0;
	}

	public void setLoginStep1Code0(LoginStep1Code0 loginStep1Code0) {
		this.loginStep1Code0 = loginStep1Code0;
	}

	private LoginStep1Code0 loginStep1Code0;
	private RequestQueue requestQueue;
	List<String> list;
	
	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	
	public static MyApplication getInstance() {
		return instance;
	}

	/** The app's one Volley queue: its dispatcher threads start once and serve every request. */
	public RequestQueue getRequestQueue() {
		// Built on the first call and then reused for the life of the process.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The context and instance are published before any SDK setup below.
		applicationContext = this;
		instance=this;
		//初始化百度地图SDK
		 initBMapManager(applicationContext);
		
        // Runs loader threads below normal priority, keeps one decoded size per image in memory,
        // names disc files by MD5 and serves the newest requests first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
		//初始化环信SDK
        hxSDKHelper.onInit(applicationContext);

		// Must be set before getPhoneImei or a location callback uses shareTool.
		shareTool = SharePreferce.getInstance(getApplicationContext());
		
		//捕获非正常退出
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	private void initBMapManager(Context context){
		//百度地图配置相关
		if(manager==null){
			manager = new BMapManager(context);
			
		}
		// Runs on every call, even when the manager already exists, and passes no general
		// listener.
		manager.init(strKey, null);
	}
	public WindowManager.LayoutParams getMywmParams(){
        return wmParams;
    }
	
	/**
	 * ImageLoader  初始化
	 * @param context
	 */
	public void initImageLoader(Context context) {  
        // This configuration tuning is custom. You can tune every option, you may tune some of them,  
        // or you can create default configuration by  
        //  ImageLoaderConfiguration.createDefault(this);  
        // method.  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
            .threadPriority(Thread.NORM_PRIORITY - 2)  
            .denyCacheImageMultipleSizesInMemory()  
            .discCacheFileNameGenerator(new Md5FileNameGenerator())  
            .tasksProcessingOrder(QueueProcessingType.LIFO)  
            .writeDebugLogs()  
            .build();  
        // Initialize ImageLoader with configuration.  
        ImageLoader.getInstance().init(config);   
    }  
	
	/**
	 * 获取当前程序版本号
	 * @throws Exception
	 */
	public int getVersionCode() throws Exception{
		//获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		//getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionCode;
	}

	public List<Contact> getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(List<Contact> contactInfo) {
		this.contactInfo = contactInfo;
	}
	
	/**
	 * Prefers the telephony device id; if that is null or empty, it returns an MD5 of the stored
	 * username plus a fixed suffix, or of a fixed prefix plus that suffix when no username is
	 * stored, so the fallback stays the same for a given username.
	 */
	public String getPhoneImei(){
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if(imei == null || "".equals(imei)){
			if("".equals(shareTool.getString(PREF_USERNAME)))
				imei = MD5Util.MD5("NTS"+"YOUR_IMEI_SALT");
			else{
				imei = MD5Util.MD5(shareTool.getString(PREF_USERNAME)+"YOUR_IMEI_SALT");
			}
		}
		return imei;
	}

	/**
	 * Walks the running processes looking for pID and returns that process's name, or null when
	 * none matches.
	 */
	private String getAppName(int pID){
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		
		while(i.hasNext()){
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
			try{
				if(info.pid == pID){
					// The label is not kept; if the process name is not an installed package the
					// lookup throws, the exception is caught and that process is passed over.
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return processName;
	}
	
	
	private static final int MICRODEGREES_PER_DEGREE =1000000;
	public void getCoord(LocationData locData){
    		// Degrees are scaled to integer microdegrees, and the cast truncates toward zero:
    		// latitude 39.915123 gives 39915123, and -0.0000009 gives 0.
    		point = new GeoPoint((int)(locData.latitude*MICRODEGREES_PER_DEGREE), (int)(locData.longitude*MICRODEGREES_PER_DEGREE));
    }
	
	/**
	 * Receives Baidu location and POI callbacks and reports the results through showMsg and
	 * showPOI.
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("定位时间：").append(location.getTime());
				
				// Location types not listed here add no result line. The failure codes (62, 63, 67,
				// 162~167) show their line but leave the cached and applied coordinates as they were.
				if (location.getLocType() == 61) {
					sb.append("\n定位结果：").append("GPS定位结果(61)");
				} else if (location.getLocType() == 62) {
					sb.append("\n定位结果：").append("扫描整合定位依据失败(62)");
				} else if (location.getLocType() == 63) {
					sb.append("\n定位结果：").append(
							"网络异常，没有成功向服务器发起请求63)");
				} else if (location.getLocType() == 65) {
					sb.append("\n定位结果：").append("定位缓存的结果(65)");
				} else if (location.getLocType() == 66) {
					sb.append("\n定位结果：").append("离线定位结果(66)");
				} else if (location.getLocType() == 67) {
					sb.append("\n定位结果：").append("离线定位失败(67)");
				} else if (location.getLocType() == 68) {
					sb.append("\n定位结果：")
							.append("网络连接失败时，查找本地离线定位时对应(68)");
				} else if (location.getLocType() == 161) {
					sb.append("\n定位结果：").append("网络定位结果(161)");
				}else if (location.getLocType() >= 162 && location.getLocType() <= 167) {
					sb.append("\n定位结果：").append("服务端定位失败(162~167)");
				} 
				if (location.getLocType() == 62 || location.getLocType() == 63 || location.getLocType() == 67
						|| (location.getLocType() >= 162 && location.getLocType() <= 167)) {
					showMsg(sb.toString());
					return;
				}
				// Any type not in the failure set, such as 61 or 161 or one not listed above,
				// reaches this point and is cached and applied.
				LocationData locationData = new LocationData();  
                locationData.latitude = location.getLatitude();  
                locationData.longitude = location.getLongitude(); 
				sb.append("\n纬度：").append(location.getLatitude());
				// Latitude and longitude are stored as decimal strings, for example "39.915123",
				// under fixed cache keys.
				shareTool.setCache("causerie_latitude", location.getLatitude()+"");
				sb.append("\n经度：").append(location.getLongitude());
				shareTool.setCache("causerie_longitude", location.getLongitude()+"");
				sb.append("\n定位精度半径：").append(location.getRadius());
				sb.append("\n省份：").append(location.getProvince());
				sb.append("\n城市：").append(location.getCity());
				sb.append("\n区/县：").append(location.getDistrict());
				sb.append("\n详细地址：").append(location.getAddrStr());
				// Updates the static point only after the coordinates have been cached.
				getCoord(locationData);
				showMsg(sb.toString());
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			if(location!=null){
				StringBuffer sb = new StringBuffer();
				if(location.hasPoi()){
					L.e(location.getPoi());
					sb.append("周边信息：");
					POIJson poiJson = new POIJson();
					poiJson.getData(location.getPoi());
					for(POIEntity entity : poiJson.list){
						sb.append("\n   ").append("距离：").append(new StringBuilder(String.valueOf(Math.floor(entity.getDistance()))).append("米").toString())
							.append("   ").append("地址：").append(entity.getName());
					}
					// The raw POI string is cached, not the formatted text.
					shareTool.setCache("poi_str", location.getPoi());
				}else{
					sb.append("没有周边信息");
				}
				// Called in both branches, so a fix without POIs replaces the earlier list with
				// the no-nearby-info text.
				showPOI(sb.toString());
			}
		}
	}
	
	/**
	 * Stores the message before touching the view, and any exception from setText is printed and
	 * swallowed, so pointStr holds the new text even when the view was not updated.
	 */
	public void showMsg(String msg) {
		
		try {
		pointStr = msg;
		if(addressText!=null)
		addressText.setText(pointStr);
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	/**
	 * Works the same way as showMsg, but for the POI text and poiText.
	 */
	public void showPOI(String msg) {
		
		try {
		poiStr = msg;
		if(poiText!=null){
			poiText.setText(poiStr);
			
		}
		
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	/**
	 * Code 2 shows a network-error toast and code 3 asks for valid search criteria; other network
	 * codes and all permission states are ignored.
	 */
	private class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
                if (iError == 2) {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
                                        Toast.LENGTH_LONG).show();
                } else if (iError == 3) {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
                                        Toast.LENGTH_LONG).show();
                }
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
	}
//  	环信
    /**
     * 当前用户nickname
     */
	public static String currentUserNick = "";
	/**
	 * Created when the class loads but only initialized in onCreate; the contact, account and
	 * logout methods below all go to this one instance.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    
    /**
     * The contact map lives in the helper, not in this class, so every caller gets the helper's
     * current map.
     */
    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }
    
    /**
     * 退出登录
     */
    public void logout(final EMCallBack emCallBack) {
    	// Signs out through the helper, which reports the result to emCallBack.
    	hxSDKHelper.logout(emCallBack);
    }
	
}
