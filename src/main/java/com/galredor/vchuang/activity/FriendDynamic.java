/*
 * Shows a pull-to-refresh feed of friends' posts and lets the user publish a new post with images.
 * Each load goes through RequestLoadQzoneList, whose response the handler parses. The handler then
 * merges the items into the adapter and moves the maxid and minid cursors that later requests send
 * back. Publishing starts in WriteCauserie and shows a local placeholder row first. The text post
 * is uploaded next, then its images, keyed by the tag the server returns, and each success reloads
 * the top of the feed. Every request body is signed by hashing its other parameters.
 */
package com.galredor.vchuang.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.FriendDynamicAdapter;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.IsSuccessBean;
import com.galredor.vchuang.bean.LoadQzoneListBean;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.Base64Coder;
import com.galredor.vchuang.utils.Des3;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.ImageUtil;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.PullToRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友动态
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FriendDynamic extends BaseActivity {

    /**
     * Title-bar button set up in JumpToWrite; it opens the post editor under request code 300.
     */
    private TextView base_right;              //发布话题

    /**
     * These post fields are filled from the editor's result in onActivityResult and read later by
     * UploadCauserieParams, so they hold the values of the latest post.
     */
    String lgt = "";// 经度 lgt
    String lat = ""; // 纬度 lat
    String location = "";
    String authSee = "0";// 权限
    String testmsg = ""; // 说说内容
    String tag_shuoshuo = ""; // 说说tag号
    String isimage = ""; // 是否有图片

    /**
     * Cursors into the feed: maxid is the newest id shown and minid the oldest. Both start at "0",
     * so the first request sends 0 for each.
     */
    private String maxid = "0";                //最大id
    private String minid = "0";                //最小id
    /**
     * Set by MyListener before each request; the handler reads it to decide which cursor to move
     * and whether to prepend or replace.
     */
    private String direction = "0";            //0 向下 1向上

    List<String> items = new ArrayList<String>();
    private PullToRefreshLayout layout;
    public ListView listView;
    private BaseAdapter<LoadQzoneListBean.data> adapter;
    private IsSuccessBean isSuccessBean;
    private LoadQzoneListBean loadQzoneListBean = null;

    private int RESULT_CODE = -1;
    /**
     * Stays false until a response carries at least one item; until then every response replaces
     * the whole list.
     */
    boolean isfirst;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch the adapter and layout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the raw JSON text posted by the success callback of RequestLoadQzoneList.
            loadQzoneListBean = GsonTools.fromJson(msg.obj.toString(), LoadQzoneListBean.class);
            if (loadQzoneListBean == null || loadQzoneListBean.data == null) loadQzoneListBean = new LoadQzoneListBean();
            // The server's first item gives the new top cursor and its last item the new bottom
            // cursor. For ids [50, 49, 48], a down refresh sets maxid to 50 and an up load sets
            // minid to 48.
            if (loadQzoneListBean.data.size() > 0) {
                if (direction.equals("0")) {
                    maxid = loadQzoneListBean.data.get(0).id;
                } else {
                    minid = loadQzoneListBean.data.get(loadQzoneListBean.data.size() - 1).id;
                }
            }
            if (isfirst) {
                if (direction.equals("0")) {
                    List<LoadQzoneListBean.data> list = new ArrayList<LoadQzoneListBean.data>();
                    for (int i = 0; i < loadQzoneListBean.data.size(); i++) {
                        // An item is kept only if no row already in the adapter has the same id.
                        // If the adapter holds ids 50 and 49 and the response is [51, 50], only 51
                        // goes on.
                        boolean listed = false; // 两次刷新重叠时同一条说说只列一次
                        for (LoadQzoneListBean.data d : adapter.getList()) listed |= d.id.equals(loadQzoneListBean.data.get(i).id);
                        if (!listed) list.add(loadQzoneListBean.data.get(i));
                    }
                    // The kept items are reversed before setListTop, so the order handed over is
                    // the opposite of the server's.
                    Collections.reverse(list);
                    adapter.setListTop(list);//listView 的顶部添加
                    // Argument 0 ends the pull animation in its success state; the error callback
                    // passes 1.
                    layout.refreshFinish(0);
                } else {
                    List<LoadQzoneListBean.data> list = new ArrayList<LoadQzoneListBean.data>();
                    for (int i = 0; i < loadQzoneListBean.data.size(); i++) {
                        list.add(loadQzoneListBean.data.get(i));
                    }
                    Collections.reverse(list);
                    adapter.setList(loadQzoneListBean.data);
                    layout.loadmoreFinish(0);
                }
            } else {
                // First non-empty load: it sets both cursors from the ends of the page, e.g.
                // [50..41] gives maxid 50 and minid 41, and turns on incremental merging.
                adapter.setList(loadQzoneListBean.data);
                if (loadQzoneListBean.data == null || loadQzoneListBean.data.size() <= 0) {
                    layout.refreshFinish(0);
                } else {
                    minid = loadQzoneListBean.data.get(loadQzoneListBean.data.size() - 1).id;
                    maxid = loadQzoneListBean.data.get(0).id;
                    isfirst = true;
                    layout.refreshFinish(0);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frienddynamic_layout);
        SetTitleText("好友动态");
        BackFinish();
        // The request can go out before initview assigns layout and adapter, because its callbacks
        // run later on the main thread, after onCreate returns.
        RequestLoadQzoneList(minid, maxid, direction);
        JumpToWrite();
        initview();
    }

    private void JumpToWrite() {
        base_right = (TextView) findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        base_right.setText("写说说");
        base_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendDynamic.this, WriteCauserie.class);
                // Request code 300 routes the editor's result to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 300);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (RESULT_CODE) {
            default:
                break;
        }
    }

    /**
     * 请求说说列表
     */
    private void RequestLoadQzoneList(final String minids,
                                      final String maxids, final String direction) {
        // The shared Volley queue of the application object runs the request off the main thread
        // and delivers the listeners back on it.
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest loadListRequest = new JsonObjectPostRequest(
                "http://203.0.113.10:1015/api/LoadQzoneList",
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(
                            org.json.JSONObject response) {
                        Log.e("success", response.toString());
                        // Caches the maxid that was sent with this request, not the one the
                        // handler is about to compute from the response.
                        SharePreferce.getInstance(FriendDynamic.this).setCache("MaxId", maxids);
                        Message message = new Message();
                        message.obj = response.toString();
                        handler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(
                    VolleyError error) {

                Log.e("error", "请求失败");
                // On failure the animation ends in state 1 and the cursors and list stay as they
                // were.
                layout.refreshFinish(1);
                T.showShort(FriendDynamic.this, "请先检测网络在重试");
            }
        }, LoadQzoneListParams(minids, maxids, direction));
        requestQueue.add(loadListRequest);
    }

    /**
     * Builds the signed form for the feed request; pagesize 10 caps each page.
     */
    private Map LoadQzoneListParams(String minid, String maxid, String direction) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("appid", "31");
        ps.put("username", SharePreferce.getInstance(getApplicationContext()).getString("username"));
        ps.put("password", "1");
        ps.put("pagesize", "10"); //每页记录条数
        ps.put("minid", minid); //数据库中最小话题 Id
        ps.put("maxid", maxid); //数据库中最大话题 Id
        ps.put("direction", direction); //0 向下   1向上
        ps.put("location", "");
        // hxid is sent only when the launching intent carries a non-empty onperson_hx_id, and it
        // is added before signing so it is covered by the sign.
        if (getIntent().getStringExtra("onperson_hx_id") != null && !getIntent().getStringExtra("onperson_hx_id").equals("")) {
            ps.put("hxid", getIntent().getStringExtra("onperson_hx_id"));
        }
        // Unix time in seconds, e.g. 1700000000123 ms gives 1700000000.
        ps.put("timeline", new Date().getTime() / 1000 + "");
        // The sign hashes every parameter put so far and is added last, so it never hashes itself;
        // any parameter added after this line would go unsigned.
        String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase(); //注意传参的大小写
        ps.put("sign", md5);
        return ps;
    }

    private void initview() {
        layout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        layout.setOnRefreshListener(new MyListener());
        listView = (ListView) findViewById(R.id.content_view);

        adapter = new FriendDynamicAdapter<LoadQzoneListBean.data>(this);
        listView.setAdapter(adapter);
        //listView 点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    LoadQzoneListBean.data item = (LoadQzoneListBean.data) adapter.getItem(position);
                    // "00001" is the id given to the local placeholder row for a post still
                    // uploading, so it has no detail page yet.
                    if (item.id.equals("00001")) {
                        Toast.makeText(FriendDynamic.this, "上传中，暂时不可点击", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(FriendDynamic.this, FriendDetails.class);//前往说说详情
                        Bundle b = new Bundle();
                        b.putString("zone_id", item.id);
                        // The row position is passed to the detail screen so the result under code
                        // 302 can update that same adapter row.
                        b.putInt("position", position);
                        b.putString("zone_user_id", item.user_id);
                        intent.putExtras(b);
                        startActivityForResult(intent, 302);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回调函数
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 300:// 写帖子时回调数据

                // Only result code 1005 from the editor is acted on; any other result leaves the
                // list untouched and sends nothing.
                if (resultCode == 1005) {
                    List<String> list_string = data.getStringArrayListExtra("listlist");
                    List<LoadQzoneListBean.data> list = new ArrayList<LoadQzoneListBean.data>();
                    LoadQzoneListBean.data post = new LoadQzoneListBean().new data();
                    lgt = data.getStringExtra("lgt");
                    lat = data.getStringExtra("lat");
                    location = data.getStringExtra("location");
                    authSee = data.getStringExtra("authSee");
                    testmsg = data.getStringExtra("testmsg");
                    isimage = data.getStringExtra("isimage");
                    if (isimage.equals("1") || isimage.equals("2")) {
                        if (isimage.equals("1")) {
                            post.msg = testmsg;
                        } else {
                            post.msg = " ";
                        }
                        post.nickname = MyApplication.getInstance().getLoginStep1Code0().data.iminfo.name;
                        post.avatar = MyApplication.getInstance().getLoginStep1Code0().data.iminfo.head_ico;
                        post.created = new Date().getTime() / 1000 + "";
                        post.praise_status = "0";
                        post.read_num = "0";
                        post.share_num = "0";
                        // The fixed placeholder id is what the click handler blocks and what the
                        // image-upload success removes.
                        post.id = "00001";
                        for (int i = 0; i < list_string.size(); i++) {
                            Log.e("返回值", data.getStringArrayListExtra("listlist").get(i));
                            LoadQzoneListBean.files files = new LoadQzoneListBean().new files();
                            files.thumbnails_phone = "file://" + data.getStringArrayListExtra("listlist").get(i);
                            post.files.add(files);
                        }
                        list.add(post);
                        adapter.setListTop(list);//listView 的顶部添加
                    }
                    // The text post is sent for every isimage value, whether or not a placeholder
                    // row was added.
                    UploadCauserie(list_string, isimage);
                }
                break;

            case 302:// 列表返回时刷新数据
                if (resultCode == 1010) {
                    try {
                        Log.e("RESULTCODE", String.valueOf(resultCode));
                        // The detail screen's result gives the row index under the extra
                        // "mpostion". An index outside the list throws on the first get and is
                        // caught before any row changes.
                        int position = data.getExtras().getInt("mpostion");
                        String praise_num = data.getStringExtra("praise_num");
                        String read_num = data.getStringExtra("read_num");
                        String praise_status = data.getStringExtra("praise_status");
                        adapter.getList().get(position).praise_num = praise_num;
                        // The read_num extra is stored into comment_num.
                        adapter.getList().get(position).comment_num = read_num;
                        adapter.getList().get(position).praise_status = praise_status;
                        Log.e("评论++点赞", read_num + praise_num + "位置：" + position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发布说说
     */
    private void UploadCauserie(final List<String> list_string, final String imageFlag) {
        // Sends the text post; on success it reloads the newest items and, when images were
        // picked, uploads them under the returned tag.
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest publishRequest = new JsonObjectPostRequest(
                "http://203.0.113.10:1015/api/qzoneissued",
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        Log.e("success", response.toString());
                        int errcode = -1;
                        String errmsg = "";
                        try {
                            // The fields are parsed one at a time and errors are swallowed. If
                            // parsing fails before errcode, errcode stays -1 and the errmsg toast
                            // shows. If it fails at the tag, errcode stays as parsed and
                            // tag_shuoshuo keeps its earlier value.
                            errcode = new JSONObject(response.toString()).getInt("errcode");
                            errmsg = new JSONObject(response.toString()).getString("errmsg");
                            JSONObject data = new JSONObject(response.toString()).getJSONObject("data");
                            tag_shuoshuo = data.getString("tag");
                        } catch (Exception e) {

                        }
                        // direction must be set to "0" before the call, because the handler reads
                        // the field, not the argument, to decide how to merge.
                        if (errcode == 0) {
                            direction = "0";
                            RequestLoadQzoneList(minid, maxid, direction);
                            // The image upload needs the tag taken from this response, so it can
                            // only start after the text post succeeds.
                            if (imageFlag.equals("1") || imageFlag.equals("2")) {
                                /**
                                 * 上传图片
                                 */
                                submitPicture(tag_shuoshuo, list_string);
                            }
                            Log.e("isimage2", imageFlag);
                        } else {
                            T.showShort(FriendDynamic.this, errmsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "请求失败");
            }
        }, UploadCauserieParams(list_string));
        requestQueue.add(publishRequest);
    }

    /**
     * imgnum is the count of picked files, e.g. 3 paths give "3".
     */
    private Map UploadCauserieParams(List<String> list_string) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("appid", "31");
        ps.put("username", SharePreferce.getInstance(getApplicationContext()).getString("username"));
        ps.put("password", "1");
        ps.put("content", testmsg);
        try {
            // If Des3.encode throws, any of the three keys not yet added are left out, and the
            // request still goes out, signed over what remains.
            ps.put("location", Des3.encode(location));
            ps.put("lag", Des3.encode(lat));
            ps.put("lng", Des3.encode(lgt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ps.put("powercode", authSee);
        ps.put("imgnum", list_string.size() + "");
        ps.put("timeline", new Date().getTime() / 1000 + "");
        String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase(); //注意传参的大小写
        ps.put("sign", md5);
        return ps;
    }

    /**
     * 上传图片
     */
    protected void submitPicture(String tag, final List<String> list_string) {
        RequestQueue requestQueueImg = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest imageRequest = new JsonObjectPostRequest(
                "http://203.0.113.10:1015/api/qzoneimgsave",
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        Log.e("success", response.toString());
                        try {
                            int errcode = new JSONObject(response.toString()).getInt("errcode");
                            String errmsg = new JSONObject(response.toString()).getString("errmsg");
                            // On success the placeholder row is removed, at most one since the
                            // loop breaks on the first match, and the top of the feed is reloaded
                            // to bring in the server's copy.
                            if (errcode == 0) {
                                if (adapter != null) {
                                    for (int i = 0; i < adapter.getList().size(); i++) {
                                        if ("00001".equals(adapter.getList().get(i).id)) {
                                            adapter.getList().remove(i);
                                            adapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    direction = "0";
                                    RequestLoadQzoneList(minid, maxid, direction);
                                }
                                T.showShort(FriendDynamic.this, errmsg);
                            } else {
                                T.showShort(FriendDynamic.this, errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "请求失败");
            }
        }, submitPictureParams(tag, list_string));
        requestQueueImg.add(imageRequest);
    }

    /**
     * Builds the signed image form: each picked file becomes a JPEG and then Base64 text, and all
     * of them are joined by commas.
     */
    private Map submitPictureParams(String tag, final List<String> list_string) {
        String ImageStr = "";
        List<Bitmap> listDir = new ArrayList<Bitmap>();
        for (int i = 0; i < list_string.size(); i++) {
            ImageUtil imageUtil = new ImageUtil();
            // The degree read from the file is handed to rotateBitmap so the uploaded bitmap is
            // turned by that amount.
            int degree = imageUtil.readPictureDegree(list_string.get(i));
            Bitmap bitmap = imageUtil.getimage(list_string.get(i));
            Bitmap bitmap_upload = imageUtil.rotateBitmap(degree, bitmap);
            listDir.add(bitmap_upload);
        }
        //字符串拼接
        for (Bitmap s : listDir) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (s != null) {
                // Quality 50 trades detail for a smaller body. A null bitmap leaves the stream
                // empty, yet it still adds an empty entry and a comma.
                s.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            }
            // Repeated string concatenation copies the growing text once per image.
            ImageStr = ImageStr + Base64Coder.encodeLines(stream.toByteArray()) + ",";
        }
        Map<String, String> imgps = new HashMap<String, String>();
        imgps.put("appid", "31");
        imgps.put("username", SharePreferce.getInstance(this).getString("username"));
        imgps.put("password", "1");
        imgps.put("tag", tag);
        // Cuts off the final comma: "A,B," becomes "A,B".
        imgps.put("uploadimg", ImageStr.substring(0, ImageStr.lastIndexOf(",")));
        imgps.put("timeline", new Date().getTime() / 1000 + "");

        String md5 = MD5Util.MD5(HttpTool.caculateSign(imgps)).toLowerCase(); //注意传参的大小写
        imgps.put("sign", md5);
        return imgps;
    }


    /**
     * 刷新数据
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        /**
         * Pull-down asks for items above maxid; the handler prepends them after dropping ids
         * already listed.
         */
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            direction = "0";
            RequestLoadQzoneList(minid, maxid, direction);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-up sends direction "1" with the current cursors; the handler moves minid to the
            // last returned id.
            direction = "1";
            RequestLoadQzoneList(minid, maxid, direction);
        }
    }

}
