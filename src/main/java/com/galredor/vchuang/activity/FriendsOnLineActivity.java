/*
 * Shows a paged, filterable list of chat users fetched from a search API, and lets the user open a
 * known contact's card or send a contact request to anyone else. onCreate sets up the views
 * through init, loads page 1 and prepares a location client. The filter bar writes location, sex
 * and age labels into TextViews, and getFriendsMapList turns those labels plus the search text
 * into signed POST parameters for getFriends. Each response replaces or extends friendsList, which
 * the adapter shares, and a handler message ends the pull-to-refresh animation. Choosing the
 * nearby-location option starts the location client, whose listener fills address and location for
 * the next request.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.EMContactManager;
import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.ChoiceValueAdapter;
import com.galredor.vchuang.adapter.FriendsOnLineAdapter;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.FriendsOnLineBean;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsOnLineActivity extends BaseActivity implements
        View.OnClickListener {
    // 给listview赋值的信息
    private List<FriendsOnLineBean.FriendsInfo> friendsList;
    // 从网络
    private FriendsOnLineBean friendsInfo;
    /**
     * lvChoiceValue shows the options for whichever filter row was tapped last.
     */
    private ListView lvFriends, lvChoiceValue;
    private FriendsOnLineAdapter friendsAdapter;
    private ChoiceValueAdapter choiceAdapter;
    private PullToRefreshLayout ptlListView;
    private EditText etSearch;
    private TextView tvFinish, tvChoiceLocation, tvChoiceAge, tvChoiceSex,tvDetailsFinish;
    /**
     * lin_top is the filter bar toggled by the title button; lin_botoom is the panel holding the
     * option list.
     */
    private RelativeLayout lin_top, lin_botoom, rlChoiceLocation, rlChoiceAge, rlChoiceSex;
    /**
     * True while the filter bar is hidden. The right title button flips it, and the flip from
     * false back to true starts a fresh search.
     */
    private boolean isFinish = true;
    private SharePreferce shareTool;
    private BDialog myDialog;
    /**
     * choiceValues points at area, sex or age, depending on the last filter row tapped, and feeds
     * the next ChoiceValueAdapter.
     */
    private String[] area, age, sex, choiceValues;
    /**
     * Tells the option list's click handler which filter the options belong to: 1 location, 2 sex,
     * 3 age. While it is still 0, a click only moves the highlight.
     */
    private int whichAdapter = 0;
    /**
     * Last page requested; reset to 1 on refresh or a new search, and incremented before each
     * load-more request.
     */
    private int page = 1;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * Both are filled by the location listener; location holds "longitude,latitude" and is cleared
     * whenever the location filter is set to unlimited.
     */
    private String address = "", location = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_online_layout);
        SetTitleText(getResources().getString(R.string.friends_online));
        shareTool = SharePreferce.getInstance(FriendsOnLineActivity.this);

        lin_botoom = (RelativeLayout) findViewById(R.id.lin_botoom);
        lin_top = (RelativeLayout) findViewById(R.id.lin_top);
        // Neither overlay id has a case in onClick, so taps on them fall through the switch with
        // no action.
        lin_botoom.setOnClickListener(this);
        lin_top.setOnClickListener(this); // 防止 背景set 点击

        init();
        BackFinish();

        // run() is called directly, so the request is built and queued on the main thread right
        // here, and Volley delivers the response later. It must come after init because building
        // the request reads the filter TextViews.
        new FriendsThread().run();
        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);

        // The options are set before any start(); the client is only started once the nearby
        // option is picked.
        setLocationOption();
    }

    // 初始化数据
    private void init() {
        friendsList = new ArrayList<FriendsOnLineBean.FriendsInfo>();
        // Order matters in these arrays: the option click handler indexes them by list position,
        // and getFriendsMapList maps the chosen labels back to codes by their text.
        age = new String[]{"不限", "18岁以下", "18-22岁",
                "23-26岁", "27-35岁","35岁以上"};
        sex = new String[]{"不限", "男", "女"};
        area = new String[]{"不限", "附近好友"};

        lvFriends = (ListView) findViewById(R.id.pl_friends_online);
        lvChoiceValue = (ListView) findViewById(R.id.lv_choice_values);
        tvFinish = (TextView) findViewById(R.id.base_right);
        tvFinish.setVisibility(View.VISIBLE);
        tvFinish.setText(getResources().getString(R.string.friends_choice));

        tvDetailsFinish = (TextView) findViewById(R.id.tv_choice_values_finish);

        rlChoiceLocation = (RelativeLayout) findViewById(R.id.rl_friends_online_location);
        rlChoiceSex = (RelativeLayout) findViewById(R.id.rl_friends_online_sex);
        rlChoiceAge = (RelativeLayout) findViewById(R.id.rl_friends_online_age);

        tvChoiceAge = (TextView) findViewById(R.id.tv_friends_online_age);
        tvChoiceLocation = (TextView) findViewById(R.id.tv_friends_online_location);
        tvChoiceSex = (TextView) findViewById(R.id.tv_friends_online_sex);

        ptlListView = (PullToRefreshLayout) findViewById(R.id.prl_refresh_view);
        etSearch = (EditText) findViewById(R.id.et_friends_online_search);

        tvFinish.setOnClickListener(this);
        rlChoiceLocation.setOnClickListener(this);
        rlChoiceAge.setOnClickListener(this);
        rlChoiceSex.setOnClickListener(this);
        tvDetailsFinish.setOnClickListener(this);

        ptlListView.setOnRefreshListener(new MyListener());
        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the adapter, so it is the FriendsInfo at that row of
                // friendsList.
                FriendsOnLineBean.FriendsInfo friend = (FriendsOnLineBean.FriendsInfo) adapterView.getItemAtPosition(position);
                // Both branches need the chat login flag stored in preferences; without it, only a
                // toast is shown.
                if (shareTool.getBoolean("hx_login_state")) {
                    if (MyApplication.getInstance().getContactList().containsKey(friend.hx_id)) { // 是好友直接显示名片
                        Bundle bundle = new Bundle();
                        // acctname and name are passed to the card screen as its phone_number and
                        // phone_name extras.
                        bundle.putString("phone_number", friend.acctname);
                        bundle.putString("phone_name", friend.name);
                        openActivity(CardDetailsActivity.class, bundle);
                    } else { // 不是好友先加好友
                        SureAddFriend(friend.hx_id);
                    }
                } else
                    T.showShort(FriendsOnLineActivity.this, "环信未登陆成功,请重新登陆!");
            }
        });

        lvChoiceValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                lvChoiceValue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Stores the tapped row in the adapter so it can mark it, then redraws the list.
                choiceAdapter.setSeclection(position);
                choiceAdapter.notifyDataSetChanged();
                if (whichAdapter == 1) { // 选择位置

                    tvChoiceLocation.setText(area[position]);
                    // Index 1 of area is the nearby option. It starts location updates, and the
                    // listener then sets address and location asynchronously, possibly after the
                    // next search has already been sent. Any other choice clears location, while
                    // address keeps its last value.
                    if (position == 1) {
                        mLocationClient.start();
                        if (mLocationClient != null && mLocationClient.isStarted())
                            mLocationClient.requestLocation();
                    } else
                        location = "";
                } else if (whichAdapter == 2) { // 选择性别
                    tvChoiceSex.setText(sex[position]);
                } else if (whichAdapter == 3) {
                    tvChoiceAge.setText(age[position]);
                }
            }

        });

        // 添加一个暂无数据的view
        TextView emptyView = new TextView(this);
        // The empty view is added to the list's parent and registered with the list, so it shows
        // whenever the adapter is empty, and also before any adapter is set.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("没有搜索到好友信息!");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lvFriends.getParent()).addView(emptyView);
        lvFriends.setEmptyView(emptyView);
    }

    // 确认是否添加好友
    protected void SureAddFriend(final String hx_id) {
        // Builds a dialog around a text box. The confirm button sends the contact request with the
        // typed text as its message, and any button closes the dialog.
        View v = LayoutInflater.from(this).inflate(R.layout.edittext, null);
        final EditText etContent = (EditText) v.findViewById(R.id.edit_content);
        etContent.setHint("说点什么吧");
        myDialog = new BDialog(this, "确认是否添加好友", v, 2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.authMobile_confir:
                                // The contact request runs off the main thread, and each outcome
                                // posts its toast back through runOnUiThread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            // etContent is read when the thread runs, after the
                                            // click, so it holds whatever the user typed.
                                            EMContactManager.getInstance().addContact(hx_id, etContent.getText().toString());
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(FriendsOnLineActivity.this, "请求添加好友发送成功", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Toast 只能在主线程显示
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(FriendsOnLineActivity.this, "请求添加好友失败:", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                                break;
                            default:
                                break;
                        }
                        // Runs for every button, right after the worker thread starts, without
                        // waiting for the request to finish.
                        myDialog.dismiss();
                    }
                });
        myDialog.show();
    }


    // 访问网络数据
    public void getFriends(final String page) {
        // The parameters come from getFriendsMapList when the request is built, so the filters and
        // search text are captured at call time.
        com.android.volley.RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest searchRequest = new JsonObjectPostRequest(
                "http://203.0.113.10:1015/api/searchImUsers", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("success", response.toString());
                try {

                    // errcode 0 means success. Any other value ends the refresh with state 1 and
                    // shows errmsg. A missing field throws JSONException, which is only printed.
                    int errcode = new JSONObject(response.toString())
                            .getInt("errcode");
                    String errmsg = new JSONObject(response.toString())
                            .getString("errmsg");
                    if (errcode != 0) {
                        ptlListView.refreshFinish(1);
                        T.showShort(FriendsOnLineActivity.this, errmsg);
                    } else {
                        // Gson maps the whole response, and data holds this page's users.
                        friendsInfo = GsonTools.fromJson(response.toString(), FriendsOnLineBean.class);
                        // Page "1" replaces the list while other pages append to it, so a
                        // pull-down or a new search restarts the list and load-more extends it.
                        if ("1".equals(page)) {
                            friendsList.clear();
                        }
                        for (int i = 0; i < friendsInfo.data.size(); i++) {
                            friendsList.add(friendsInfo.data.get(i));
                        }

                        // The adapter is created once, on the first success, and keeps friendsList
                        // as its data, so later pages only need a notify.
                        if (friendsAdapter == null) {
                            friendsAdapter = new FriendsOnLineAdapter(FriendsOnLineActivity.this, friendsList);
                            lvFriends.setAdapter(friendsAdapter);
                        } else
                            friendsAdapter.notifyDataSetChanged();

                        // Message 603 makes the handler notify the adapter again and finish the
                        // refresh with state 0.
                        Message msg = new Message();
                        msg.what = 603;
                        mhandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "请求失败");
                // A network failure ends the refresh with state 1, the same as a server error.
                ptlListView.refreshFinish(1);
                T.showShort(FriendsOnLineActivity.this, "请先检测网络在重试");
            }
        }, getFriendsMapList(page));

        requestQueue.add(searchRequest);
    }

    // 找朋友参数
    public Map getFriendsMapList(String page) {
        // Unlimited location clears location so that an earlier fix is not sent; address is still
        // sent as last set.
        if ("不限".equals(tvChoiceLocation.getText().toString())) {
            location = "";
        }
        String sign;
        // Maps the age label to a code, e.g. the 23-26 label becomes "3". Any text that matches no
        // label, including the unlimited one, becomes "0".
        String choiceAge = tvChoiceAge.getText().toString();
        if (choiceAge.equals("35岁以上")) {

            choiceAge = "5";
        } else if (choiceAge.equals("18岁以下")) {
            choiceAge = "1";
        } else if (choiceAge.equals("18-22岁")) {
            choiceAge = "2";
        } else if (choiceAge.equals("23-26岁")) {
            choiceAge = "3";
        } else if (choiceAge.equals("27-35岁")) {
            choiceAge = "4";
        } else {

            choiceAge = "0";
        }
        // Female maps to "1" and male to "0"; any other text sends an empty sex filter.
        String choiceSex = tvChoiceSex.getText().toString();
        if (choiceSex.equals("女")) {

            choiceSex = "1";
        } else if (choiceSex.equals("男")) {

            choiceSex = "0";
        } else {

            choiceSex = "";
        }
        // Milliseconds are divided by 1000 with integer division, giving whole seconds with the
        // fraction dropped.
        String timeline = (new Date().getTime() / 1000) + "";
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("appid", "31");
        ps.put("username", shareTool.getString("username"));
        ps.put("password", "1");
        ps.put("name", etSearch.getText().toString());
        ps.put("sex", choiceSex);
        ps.put("birthday", "");
        ps.put("age", choiceAge);
        ps.put("constellation", "");
        ps.put("address", address);
        ps.put("location", location);
        ps.put("pagesize", "20");
        ps.put("page", page);
        ps.put("timeline", timeline);
        // The sign is computed by HttpTool.caculateSign over every parameter put above, then
        // MD5-hashed and lowercased. It is added last, so it is not part of its own input, and a
        // parameter added after this point would not be covered by it.
        sign = HttpTool.caculateSign(ps);
        sign = MD5Util.MD5(sign);
        sign = sign.toLowerCase();
        ps.put("sign", sign);

        return ps;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_right:
                // The first tap shows the filter bar and relabels the button. The second tap
                // restores the label, runs a page-1 search with the current filters, and hides
                // both the bar and the option panel.
                if (isFinish) {
                    lin_top.setVisibility(View.VISIBLE);
                    tvFinish.setText(getResources().getString(R.string.friends_finish));
                    // The conditional expression simply flips isFinish.
                    isFinish = !isFinish ? true : false;
                } else {
                    tvFinish.setText(getResources().getString(R.string.friends_choice));
                    isFinish = !isFinish ? true : false;
                    new FriendsThread().run();
                    lin_top.setVisibility(View.GONE);
                    lin_botoom.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_choice_values_finish:
                lin_botoom.setVisibility(View.GONE);
                break;
            case R.id.rl_friends_online_location:
                // Each filter row sets the option array and whichAdapter, builds a fresh adapter
                // through sendMsg, shows the option panel and attaches the new adapter.
                choiceValues = area;
                whichAdapter = 1;
                sendMsg();
                if (lin_botoom.getVisibility() == View.GONE)
                    lin_botoom.setVisibility(View.VISIBLE);
                // sendMsg has to run first because it replaces choiceAdapter.
                lvChoiceValue.setAdapter(choiceAdapter);
                break;
            case R.id.rl_friends_online_sex:
                choiceValues = sex;
                whichAdapter = 2;
                sendMsg();
                if (lin_botoom.getVisibility() == View.GONE)
                    lin_botoom.setVisibility(View.VISIBLE);
                lvChoiceValue.setAdapter(choiceAdapter);
                break;
            case R.id.rl_friends_online_age:
                choiceValues = age;
                whichAdapter = 3;
                sendMsg();
                if (lin_botoom.getVisibility() == View.GONE)
                    lin_botoom.setVisibility(View.VISIBLE);
                lvChoiceValue.setAdapter(choiceAdapter);
                break;
        }
    }

    /**
     * Creates the adapter for choiceValues right away and posts 604. The handler runs it later on
     * the main looper, after the caller has attached the adapter.
     */
    private void sendMsg() {
        Message adapterMsg = new Message();
        adapterMsg.what = 604;
        choiceAdapter = new ChoiceValueAdapter(this, choiceValues);
        mhandler.sendMessage(adapterMsg);
    }

    /**
     * Created on the main thread, so messages are handled on the main looper. 603 follows a
     * successful page; 604 follows a filter row tap and also finishes the pull-to-refresh with
     * state 0.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 603:
                    // friendsAdapter is set before 603 is sent, so it is non-null here.
                    friendsAdapter.notifyDataSetChanged();
                    ptlListView.refreshFinish(0);
                    break;
                case 604:
                    choiceAdapter.notifyDataSetChanged();
                    ptlListView.refreshFinish(0);
                    break;
                default:
                    break;
            }
        };
    };


    /**
     * Though it is a Runnable, it is only invoked through run(), so it executes on the caller's
     * thread; it resets paging and requests page 1.
     */
    class FriendsThread implements Runnable {
        @Override
        public void run() {
            page = 1;
            getFriends("1");
        }
    }


    /**
     * Only onReceiveLocation changes state, overwriting address and location on each fix;
     * onReceivePoi only logs.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation myLocation) {
            //Receive Location
            if (myLocation != null) {
                // The text built here goes only to the log.
                StringBuffer sb = new StringBuffer(256);
                sb.append("当前时间 : ");
                sb.append(myLocation.getTime());
                sb.append("\n错误码 : ");
                sb.append(myLocation.getLocType());
                sb.append("\n纬度 : ");
                sb.append(myLocation.getLatitude());
                sb.append("\n经度 : ");
                sb.append(myLocation.getLongitude());
                sb.append("\n半径 : ");
                sb.append(myLocation.getRadius());
                if (myLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\n速度 : ");
                    sb.append(myLocation.getSpeed());
                    sb.append("\n卫星数 : ");
                    sb.append(myLocation.getSatelliteNumber());
                } else if (myLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\n地址 : ");
                    sb.append(myLocation.getAddrStr());
                }
                // String concatenation turns a null address into the text "null".
                address = myLocation.getAddrStr() + "";
                // Longitude comes first, e.g. 116.4 and 39.9 give "116.4,39.9", in the bd09ll
                // coordinates set in setLocationOption.
                location = myLocation.getLongitude() + "," + myLocation.getLatitude();
                Log.i("MyLocationListener.onReceiveLocation>>>>>>>>>>>>>>", "onReceiveLocation " + sb.toString());
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation != null) {
                // Builds a log line from the POI result; no field of the activity is changed.
                StringBuffer sb = new StringBuffer(256);
                sb.append("Poi time : ");
                sb.append(poiLocation.getTime());
                sb.append("\nerror code : ");
                sb.append(poiLocation.getLocType());
                sb.append("\nlatitude : ");
                sb.append(poiLocation.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(poiLocation.getLongitude());
                sb.append("\nradius : ");
                sb.append(poiLocation.getRadius());
                if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\naddr : ");
                    sb.append(poiLocation.getAddrStr());
                }
                if (poiLocation.hasPoi()) {
                    sb.append("\nPoi:");
                    sb.append(poiLocation.getPoi());
                } else {
                    sb.append("noPoi information");
                }
                Log.i("MyLocationListener.onReceivePoi>>>>>>>>>>>>>>", "onReceivePoi " + sb.toString());
            }
        }
    }

    /**
     * A pull-down restarts from page 1, and a pull-up asks for the next page, which is appended.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            page = 1;
            getFriends("1");

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // page is raised before the request, e.g. from 1 to 2, so "2" is sent.
            page++;
            getFriends(page + "");
        }

    }

    /**
     * With a 5000 ms scan span, a started client keeps reporting about every five seconds, each
     * report overwriting address and location, until onDestroy stops it.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps

        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(5000);
        // 可选，不设置scanSpan，默认为0，即仅定位一次
        option.disableCache(true);//禁止启用缓存定位
        option.setPoiNumber(5);    //最多返回POI个数
        option.setPoiDistance(1000); //poi查询距离
        option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息

        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic location updates that the nearby option may have started.
        mLocationClient.stop();
    }
}
