/*
 * Shows the signed-in member's orders as a paged pull-to-refresh list, filtered by a row of status
 * tabs. It lets the user cancel, delete, pay for, confirm receipt of or track an order, and open
 * after-sales screens for single goods. Tab taps, pull-down, pull-up, onRestart and successful
 * order operations set `pages` and call getLoadDate, whose Handler merges the JSON reply into the
 * shared `pagedata`. MyAdapter draws the tabs from `datalis` and `selectindex`; MyBaseAdapter
 * draws each order from `pagedata` and hands its goods rows to setListBady. Confirming receipt
 * runs in order: confirm dialog, pay-password popup, getZhiPwd password check, then getOrderClose
 * with operation 1. MyLoadDialog is one field reused by every progress and confirm dialog, so each
 * new dialog replaces the previous reference.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.entity.ListOrder;
import com.entity.ShoppingBag;
import com.dralabex.homefragme.OrderSearchActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.braberia.WpPayPassword;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.MD5;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单主界面
 */
public class MyOrderFormActivity extends Activity {
    /**
     * Tab captions. Their order defines the index values that selectindex and getLoadDate's switch
     * rely on, and the array length also sets the grid's column count and total width.
     */
    private String[] datalis = {
            "全部", "待付款", "待发货", "待收货", "退款/售后"};
    /**
     * Changed only by the launching intent and by tapping a different tab.
     */
    private int selectindex = 0;// 选中的数组位置  0全部信息 1待付款 2待发货 3待收货  4退货款
    private MyAdapter myadapter;
    private PullableListView lisview; // 订单列表
    private GridView grid_view;
    private Dialog MyLoadDialog; // 数据加载进度条
    /**
     * 1-based page number. getLoadDate turns it into an offset of (pages - 1) * 20, so page 3
     * requests from=40. It is reset to 1 on refresh, tab change, restart and after each successful
     * order operation.
     */
    private int pages = 1;
    private PullToRefreshLayout mPullListView;
    /**
     * Orders shown by MyBaseAdapter and looked up by position in the list click handler.
     * getLoadDate's handler clears, appends to or replaces it.
     */
    private ListCommodity<ListOrder> pagedata = new ListCommodity<ListOrder>();
    public MyViewPager mPager;
    private MyBaseAdapter mba;
    /**
     * Pay-password popup used when confirming receipt. getZhiPwd closes it as soon as the password
     * check replies.
     */
    private WpPayPassword wpp;
    /**
     * Configured with a default loading image and handed to PauseOnScrollListener. The goods
     * images themselves are loaded through Picasso in setListBady.
     */
    private BitmapUtils bitmapUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderform);
        MainGuideActivity.mga.lisactivity.add(this);
        // Callers must put an Integer from 0 to 4 under this key. It decides which tab starts
        // highlighted and which filter the first request uses.
        selectindex = (Integer) getIntent().getSerializableExtra("selectindex");
        ((TextView) findViewById(R.id.txt_titiles)).setText("我的订单");
        wpp = new WpPayPassword(this);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
        // 返回
        ((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish(); // 销毁此Activity
                // Applies the slide animation to the finish just requested.
                overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
            }
        });

        // 搜索按钮
        ImageView i_seah = (ImageView) findViewById(R.id.i_seah);
        i_seah.setVisibility(View.VISIBLE);
        i_seah.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyOrderFormActivity.this, OrderSearchActivity.class);
                startActivity(intent);
            }
        });

        grid_view = (GridView) findViewById(R.id.grid_view);
        myadapter = new MyAdapter();
        grid_view.setAdapter(myadapter);
        // A transparent selector means the only highlight a tab shows is the color MyAdapter sets
        // for selectindex.
        grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid_view.setNumColumns(datalis.length);// 设置每行列数
        // Each tab gets a fixed 90dp, so the five captions give a 450dp grid, converted to pixels
        // before being set as the width.
        int totalwidth = FactoryTools.dip2px(this, 90) * datalis.length;// 每个的宽度乘以总长度等于总宽度
        grid_view.setLayoutParams(new LayoutParams(totalwidth, LayoutParams.MATCH_PARENT));
        grid_view.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Tapping the tab that is already selected does nothing. Otherwise the highlight
                // is redrawn and page 1 of the new filter is loaded under a fresh progress dialog.
                if (selectindex != position) {
                    selectindex = position;
                    myadapter.notifyDataSetChanged();
                    pages = 1;
                    // The dialog must exist before getLoadDate runs, because both its handler and
                    // its not-logged-in branch call MyLoadDialog.dismiss().
                    MyLoadDialog = MyProgressDialog.MyLoadShowDialog(MyOrderFormActivity.this, null);
                    getLoadDate();
                }
            }
        });
        // ---------------------------------------------------------
        // 分页设置
        mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
        lisview = (PullableListView) findViewById(R.id.pullablelistview);
        // A color drawable 30 pixels high acts as the gray gap between order cards.
        lisview.setDivider(getResources().getDrawable(R.color.grayness)); // 设置分割线
        lisview.setDividerHeight(30);
        // 详细列表设置
        lisview.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        mba = new MyBaseAdapter();
        lisview.setAdapter(mba);
        lisview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(MyOrderFormActivity.this, OrderDetailsActivity.class);
                // The position indexes pagedata.data directly, the same list MyBaseAdapter
                // renders. The order id is passed on as a string.
                intent.putExtra("orderid", pagedata.data.get(position).orderid + "");
                startActivity(intent);
                overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
            }
        });
        // 拖动加载图片优化
        lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
        // 刷新事件
        mPullListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts from page 1, and the handler clears the list before adding
                // the reply.
                pages = 1;
                getLoadDate();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-up advances the page. If that request fails, the handler steps pages back
                // by one, so the next pull-up asks for the same page again.
                pages += 1;
                getLoadDate();
            }
        });
        // -----------------------------------------------------------
        MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
        getLoadDate(); // 请求数据
    }
    
    /**设置订单list子项的布局
     * @param lin_order_lis  订单子项加上去的控件对象
     * @param lo  子项的商品数据
     * @param mb
     */
    private void setListBady(LinearLayout lin_order_lis,final ListOrder lo,MyBaseAdapter mb){
        // The container belongs to a recycled order view, so old goods rows are removed before one
        // row is inflated for each ShoppingBag in lo.goods.
        lin_order_lis.removeAllViews();
        for (final ShoppingBag sb : lo.goods) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_myorderform_list, null);
            ImageView img_badys = (ImageView) convertView.findViewById(R.id.img_badys);
            // default_1 is shown while the image loads and when it fails.
            Picasso.with(this).load(sb.simg).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(img_badys);
            TextView txt_badytitle = (TextView) convertView.findViewById(R.id.txt_badytitle);
            txt_badytitle.setText(sb.title);
            TextView txt_badycolorsize = (TextView) convertView.findViewById(R.id.txt_badycolorsize);
            String colorsize = "";
            // Pairs prop.get(i) with the i-th "_"-separated part of portattr and joins the pairs
            // with a full-width semicolon. For example, prop [Color, Size] and portattr "Red_XL"
            // give "Color:Red；Size:XL" once substring(1) drops the leading separator. portattr
            // must have at least as many parts as prop has entries.
            if(sb.prop!=null&&sb.prop.size()!=0){
                String[] strsp = sb.portattr.split("\\_");
                for (int i=0;i<sb.prop.size();i++) {
                    colorsize+="；"+sb.prop.get(i)+":"+strsp[i];
                }
                colorsize = colorsize.substring(1);
            }
            txt_badycolorsize.setText(colorsize);
            TextView txt_badyprice = (TextView) convertView.findViewById(R.id.txt_badyprice);
            txt_badyprice.setText("¥" + sb.price);
            TextView txt_badycount = (TextView) convertView.findViewById(R.id.txt_badycount);
            txt_badycount.setText("×" + sb.count);
            TextView txt_cstate = (TextView) convertView.findViewById(R.id.txt_cstate);
            // Underlines the after-sales link text.
            txt_cstate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // After this line cstate is not null, so the equals and length calls below can run on
            // it.
            if (sb.cstate == null) sb.cstate = ""; // 无退款状态即未申请退款
            // The after-sales link is wired when the item has any refund state, or when the order
            // is awaiting shipment (2) or delivery (3). Codes 4, 6 and 7 show closed and 5 shows
            // done; any other non-empty code shows in progress. With an empty cstate on an order
            // in state 2 or 3, the text and visibility stay as the freshly inflated layout has
            // them.
            if ((sb.cstate != null && sb.cstate.length() != 0) || lo.state == 2 || lo.state == 3) {
                if (sb.cstate.equals("4") || sb.cstate.equals("6") || sb.cstate.equals("7")) {
                    txt_cstate.setText("退款关闭");
                    txt_cstate.setVisibility(View.VISIBLE);
                } else if (sb.cstate.equals("5")) {
                    txt_cstate.setText("退款完成");
                    txt_cstate.setVisibility(View.VISIBLE);
                } else {
                    if (sb.cstate.length() != 0) {
                        txt_cstate.setText("退款中");
                        txt_cstate.setVisibility(View.VISIBLE);
                    }
                }
                // The click is routed by refund state. An item with a cstate opens
                // CustomerServiceActivity2 with cstate included; an item without one opens
                // CustomerServiceActivity1. Both receive a serializable HashMap under
                // "maporderbady".
                txt_cstate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sb.cstate.length() != 0) {
                            Intent intent = new Intent(getApplicationContext(), CustomerServiceActivity2.class);
                            Map<String, String> maporderbady = new HashMap<String, String>();
                            maporderbady.put("ordergoodid", sb.ordergoodid);
                            maporderbady.put("state", lo.state + "");
                            maporderbady.put("cstate", sb.cstate);
                            maporderbady.put("ordernumber", lo.ordernumber);
                            DecimalFormat fnum = new DecimalFormat("##0.00");
                            // The line total is the unit price parsed as a float times the count,
                            // formatted to two decimals. For example, price "12.5" and count 3
                            // give "37.50".
                            maporderbady.put("price", fnum.format(Float.parseFloat(sb.price) * sb.count));
                            intent.putExtra("maporderbady", (Serializable) maporderbady);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
                        } else {
                            Intent intent = new Intent(MyOrderFormActivity.this, CustomerServiceActivity1.class);
                            Map<String, String> mapbady = new HashMap<String, String>();
                            mapbady.put("ordergoodid", sb.ordergoodid);
                            mapbady.put("state", lo.state + "");
                            mapbady.put("ordernumber", lo.ordernumber);
                            DecimalFormat fnum = new DecimalFormat("##0.00");
                            mapbady.put("price", fnum.format(Float.parseFloat(sb.price) * sb.count));
                            intent.putExtra("maporderbady", (Serializable) mapbady);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
                        }
                                              
                    }
                });
            } else {
                txt_cstate.setVisibility(View.GONE);
            }
            lin_order_lis.addView(convertView);
        }
    }

    // 请求数据
    private void getLoadDate() {
        // Tries to rebuild the login map once if it is missing. If it is still null below, no
        // request is sent.
        if (MainGuideActivity.mga.maplogin == null)
            MainGuideActivity.mga.getMapObject();
        final Gson gson = new Gson();
        // Created on the calling UI thread, so the reply from HttpUtils is handled there. msg.obj
        // holds the response body, or the marker string "exception" when the request failed.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Dismissed first, so the spinner closes on every outcome, including parse
                    // errors caught below.
                    MyLoadDialog.dismiss(); // 关闭提示框
                    String json = (String) msg.obj; //得到从服务器端传过来的 Json数据
                    Log.e("jsons", json);
                    if (json.equals("exception")) {
                        // Both finish calls are made because the handler does not track whether
                        // this request came from a refresh or a load-more.
                        if (pages > 1) pages--; // 加载失败，下次仍加载这一页
                        mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
                        mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
                        Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ListCommodity<ListOrder> pagedatas = gson.fromJson(json, new TypeToken<ListCommodity<ListOrder>>() {}.getType());
                    // Page 1 replaces the list contents; later pages are appended after what is
                    // already shown.
                    if (pages == 1) {
                        pagedata.data.clear();
                    }
                    pagedata.data.addAll(pagedatas.data);
                    // count is the server total that getPageCount uses to decide whether pull-up
                    // is allowed.
                    pagedata.count = pagedatas.count;
                    // An empty result hides the list and shows the lin_order placeholder view
                    // instead.
                    if (pagedata.data.size() == 0) {
                        mPullListView.setVisibility(View.GONE);
                        findViewById(R.id.lin_order).setVisibility(View.VISIBLE);
                    } else {
                        mPullListView.setVisibility(View.VISIBLE);
                        findViewById(R.id.lin_order).setVisibility(View.GONE);
                    }
                    // Pull-up is enabled only when the server total spans more than one page, as
                    // computed by ListCommodity.getPageCount.
                    if (pagedata.getPageCount() > 1) {
                        mPullListView.setLoadpullUp(true); // 启用上拉事件
                    } else {
                        mPullListView.setLoadpullUp(false); // 禁用上拉事件
                    }
                    if (pages == 1) {
                        // On page 1 the field is then pointed at the freshly parsed object, whose
                        // data matches what was just copied in. Later pages keep appending to that
                        // object.
                        pagedata = pagedatas;
                        mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    mba.notifyDataSetChanged();
                } catch (Exception e) {
                    mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
                    mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
                    Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        // When not logged in, the spinner closes and both refresh states end as SUCCEED so the
        // indicator stops, and a login prompt is shown.
        if (MainGuideActivity.mga.maplogin == null) {
            MyLoadDialog.dismiss();
            mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
            mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            Toast.makeText(getApplicationContext(), "您还没有登录哟！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> parms = new HashMap<String, String>();
            // Asks for a window of 20 orders. "from" is the offset derived from pages, and "to" is
            // the number of orders.
            parms.put("from", (pages - 1) * 20 + "");
            parms.put("to", "20"); // 获取的数量
            parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid")); // 会员id
            // Tab 0 sends no filter. Tabs 1 to 3 send the order state codes the list itself uses,
            // and tab 4 sends iscs=1 instead of a state.
            switch (selectindex) {
                case 0:
                    break;
                case 1:
                    parms.put("state", "1"); // 待付款
                    break;
                case 2:
                    parms.put("state", "2"); // 待发货
                    break;
                case 3:
                    parms.put("state", "3"); // 待收货
                    break;
                case 4:
                    parms.put("iscs", "1"); // 退货款
                    break;
            }
            // 发送请求 获取订单数据
            HttpUtils.sendGetMessage(parms, HttpUtils.path + "order/get", mHandler, this);
        }
    }
    /**订单取消，确认收货请求数据
     * @param orderid   订单ID
     * @param operation  订单操作 0取消 1确认收货  2删除
     */
    private void getOrderClose(final int orderid,final int operation) {
        // Replaces whatever MyLoadDialog referenced. On success this dialog stays open until the
        // reload triggered below is handled by getLoadDate's handler, which dismisses it.
        MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在处理订单，请稍等....");
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    String returnjson = msg.obj.toString();
                    if (returnjson.equals("exception")) {//连接失败 关闭提示框
                        MyLoadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Gson gson = new Gson();
                    ListOrder lo = null;
                    // Close and confirm replies are parsed as a ListOrder; the delete reply is
                    // parsed as a string map. In all three, a non-empty "error" is shown and the
                    // method returns without reloading.
                    switch(operation){ 
                        case 0:
                            lo = gson.fromJson(returnjson, ListOrder.class);
                            if (!lo.error.equals("")) {
                                MyLoadDialog.dismiss();
                                Toast.makeText(getApplicationContext(), lo.error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(getApplicationContext(), "订单已取消", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            lo = gson.fromJson(returnjson, ListOrder.class);
                            if (!lo.error.equals("")) {
                                MyLoadDialog.dismiss();
                                Toast.makeText(getApplicationContext(), lo.error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // After a confirm, opens the order's detail screen, and the list below
                            // still reloads.
                            Intent intent = new Intent(MyOrderFormActivity.this, OrderDetailsActivity.class);
                            intent.putExtra("orderid", orderid + "");
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
                            Toast.makeText(getApplicationContext(), "订单已确定", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Map<String, String> mapjson = gson.fromJson(returnjson, new TypeToken<Map<String, String>>() {}.getType());
                            if (!mapjson.get("error").equals("")) {
                                MyLoadDialog.dismiss();
                                Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(getApplicationContext(), "订单已删除", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Each successful operation reloads page 1 with the current tab, so the
                    // changed order moves or drops out according to the filter.
                    pages = 1;
                    getLoadDate(); // 重新加载订单数据
                } catch (Exception e) {
                    MyLoadDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("orderid", orderid + "");
        // Reads the member id from the login map, so callers run only while
        // MainGuideActivity.mga.maplogin is set.
        parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
        // The operation code picks the endpoint: 0 closes, 1 confirms and 2 deletes the order.
        switch(operation){ 
                case 0:
                    HttpUtils.sendPostMessage(parms, HttpUtils.path + "order/close", handler, this);
                    break;
                case 1:
                    HttpUtils.sendPostMessage(parms, HttpUtils.path + "order/confirm", handler, this);
                    break;
                case 2:
                    HttpUtils.sendPostMessage(parms, HttpUtils.path + "order/delete", handler, this);
                    break;
            }
    }
    
    
    /**发送验证支付密码字符串，验证通过后确认收货
     * @param pwd 支付密码
     * @param lo 要确认收货的订单
     */
    private void getZhiPwd(String pwd, final ListOrder lo) {
        MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在验证密码...");
        final Gson gson = new Gson();
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    // The spinner and the password popup close as soon as any reply arrives,
                    // before it is checked.
                    MyLoadDialog.dismiss();
                    wpp.ClosePayPwd();
                    String returnjson = msg.obj.toString();
                    if (returnjson.equals("exception")) {
                        Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The reply is a string map. A non-empty "error" reports a server error and
                    // "status" equal to "false" means a wrong password; receipt is confirmed only
                    // when neither applies.
                    Map<String, String> mapdata = gson.fromJson(returnjson, new TypeToken<Map<String, String>>() {}.getType());
                    if (mapdata.get("error").length() != 0) {
                        Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mapdata.get("status").equals("false")) {
                        MyLoadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "支付密码错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Hands over to getOrderClose with operation 1, which opens its own progress
                    // dialog and posts order/confirm.
                    getOrderClose(lo.orderid,1);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        Map<String, String> parms = new HashMap<String, String>();
        // The password is hashed with MD5.md5crypt before it is put into the request.
        parms.put("paypassword", MD5.md5crypt(pwd));
        parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
        HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/paypassword/check", handler, this);

    }

    /**
     * Adapter for the tab grid: one cell per caption in datalis, highlighted when its position
     * equals selectindex.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalis.length;
        }

        @Override
        public Object getItem(int position) {
            return datalis[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String txt = datalis[position];
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyOrderFormActivity.this).inflate(R.layout.item_grdorder, null);
                vh = new ViewHolder();
                vh.view_notebook = convertView.findViewById(R.id.view_notebook); // 底部横线
                vh.txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook); // 显示名称
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.txt_notebook.setText(txt);
            // Both branches set both colors because a recycled cell may still carry the colors of
            // a different position.
            if (selectindex == position) {
                vh.txt_notebook.setTextColor(getResources().getColor(R.color.reds));
                vh.view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
            } else {
                vh.txt_notebook.setTextColor(Color.BLACK);
                vh.view_notebook.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        class ViewHolder {
            View view_notebook;
            TextView txt_notebook;
        }

    }

    // adapter
    private class MyBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Sized from the shared order list, so notifyDataSetChanged must follow every change
            // that getLoadDate's handler makes to it.
            return pagedata.data.size();
        }

        @Override
        public Object getItem(int position) {
            return pagedata.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Read straight from the shared list, so a bind reflects whatever the last handled
            // reply left there.
            final ListOrder lo = pagedata.data.get(position);
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(MyOrderFormActivity.this).inflate(R.layout.item_myorderform, null);
                vh.txt_ortime = (TextView) convertView.findViewById(R.id.txt_ortime);
                vh.lin_order_lis= (LinearLayout) convertView.findViewById(R.id.lin_order_lis);
                vh.txt_orstate = (TextView) convertView.findViewById(R.id.txt_orstate);
                vh.txt_orprice = (TextView) convertView.findViewById(R.id.txt_orprice);
                vh.txt_orqu = (TextView) convertView.findViewById(R.id.txt_orqu);
                vh.txt_orcha = (TextView) convertView.findViewById(R.id.txt_orcha);
                vh.txt_orque = (TextView) convertView.findViewById(R.id.txt_orque);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.txt_ortime.setText("订单时间：" + lo.builddt);
            // Goods rows are rebuilt on every bind, with one view inflated per item.
            setListBady(vh.lin_order_lis,lo,this);
            
            // 根据状态显示对应数据
            switch (lo.state) {
                case 0: // 0交易关闭
                    vh.txt_orstate.setText("交易关闭");
                    vh.txt_orqu.setText("删除订单");
                    vh.txt_orqu.setVisibility(View.VISIBLE);
                    vh.txt_orque.setVisibility(View.GONE);
                    vh.txt_orcha.setVisibility(View.GONE);
                    break;
                case 1: // 1待付款
                    vh.txt_orque.setText("去支付");
                    vh.txt_orqu.setText("取消订单");
                    vh.txt_orqu.setVisibility(View.VISIBLE);
                    vh.txt_orque.setVisibility(View.VISIBLE);
                    vh.txt_orcha.setVisibility(View.GONE);
                    vh.txt_orstate.setText("等待付款");
                    break;
                case 2: // 2待发货
                    vh.txt_orqu.setVisibility(View.GONE);
                    vh.txt_orque.setVisibility(View.GONE);
                    vh.txt_orcha.setVisibility(View.GONE);
                    vh.txt_orstate.setText("等待发货");
                    break;
                case 3: // 3待收货
                    vh.txt_orqu.setVisibility(View.GONE);
                    vh.txt_orque.setText("确认收货");
                    vh.txt_orque.setVisibility(View.VISIBLE);
                    vh.txt_orcha.setVisibility(View.VISIBLE);
                    vh.txt_orstate.setText("已发货");
                    break;
                case 4: // 4交易完成
                    vh.txt_orstate.setText("交易完成");
                    vh.txt_orqu.setText("删除订单");
                    vh.txt_orqu.setVisibility(View.VISIBLE);
                    vh.txt_orque.setVisibility(View.GONE);
                    vh.txt_orcha.setVisibility(View.GONE);
                    break;
            }
            // The action is chosen from the button's current text rather than the order state.
            // "取消订单" leads to operation 0 after confirmation, and any other text leads to delete,
            // operation 2.
            vh.txt_orqu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((TextView) v).getText().toString().equals("取消订单")) {
                        // The confirm dialog is stored in MyLoadDialog. Its confirm button cancels
                        // it before getOrderClose replaces the field with a progress dialog.
                        MyLoadDialog = MyProgressDialog.MyUpdateShowDialog(MyOrderFormActivity.this, "您确定要取消该条订单吗？", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyLoadDialog.cancel();
                                getOrderClose(lo.orderid,0);
                            }
                        }, true);
                        MyLoadDialog.show();
                    } else {
                        MyLoadDialog = MyProgressDialog.MyUpdateShowDialog(MyOrderFormActivity.this, "您确定要删除该条订单吗？", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyLoadDialog.cancel();
                                getOrderClose(lo.orderid,2);
                            }
                        }, true);
                        MyLoadDialog.show();
                    }
                }
            });
            vh.txt_orque.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "去支付" opens OrderPayActivity with the id, total, number and state in a
                    // serializable map. Any other text starts the confirm-receipt flow.
                    if (((TextView) v).getText().toString().equals("去支付")) {
                        Intent intent = new Intent(MyOrderFormActivity.this, OrderPayActivity.class);
                        Map<String, String> maporder = new HashMap<String, String>();
                        maporder.put("orderid", lo.orderid + "");
                        maporder.put("strprice", lo.total);
                        maporder.put("ordernumber", lo.ordernumber);
                        maporder.put("state", lo.state + "");
                        intent.putExtra("maporder", (Serializable) maporder);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
                    } else {
                        MyLoadDialog = MyProgressDialog.MyUpdateShowDialog(MyOrderFormActivity.this, "您确定已收到货了吗？", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyLoadDialog.cancel();
                                // If the login map says no pay password is set, the user is sent
                                // to set one. Otherwise the pay-password popup opens and its
                                // button passes the entered password on.
                                if (MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
                                    Intent intent = new Intent(MyOrderFormActivity.this, PayPasswordSetActivity.class);
                                    intent.putExtra("strtype", new String[]{"设置支付密码", "", ""});
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
                                    Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
                                } else {
                                    wpp.ShowPayPwd(getWindow().getDecorView(), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The entered password arrives as the tag of the
                                            // clicked view inside the popup.
                                            String pwd = (String) v.getTag();
                                            getZhiPwd(pwd, lo);
                                        }
                                    }, "输入支付密码");

                                }
                            }
                        }, false);
                        MyLoadDialog.show();
                    }
                }
            });

            vh.txt_orcha.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyOrderFormActivity.this, LogisticsViewActivity.class);
                    intent.putExtra("lpder", lo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
                }
            });
            // Builds "共N件商品 实付：¥total". The prefix is drawn at 13dp and the first 9 characters in
            // gray, while the price keeps the default style. A fixed 9 matches the prefix length
            // when N is a single digit: with N = 2, "共2件商品 实付：" is exactly 9 characters.
            String strcount = "共" + lo.goods.size() + "件商品 实付：";
            SpannableString msp = new SpannableString(strcount + "¥" + lo.total);
            msp.setSpan(new AbsoluteSizeSpan(13, true), 0, strcount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grays)), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.txt_orprice.setText(msp);
            return convertView;
        }

        class ViewHolder {
            TextView txt_ortime;
            LinearLayout lin_order_lis;
            TextView txt_orstate;
            TextView txt_orprice;
            TextView txt_orqu;
            TextView txt_orcha;
            TextView txt_orque;
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen reloads page 1, so changes made in pushed screens such as
        // payment, details or after-sales show up. It then empties the static formActivity list.
        pages = 1;
        getLoadDate();
        formActivity.clear();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing, so it is not left attached to the window of a destroyed
        // activity.
        if (MyLoadDialog != null) {
            if (MyLoadDialog.isShowing())
                MyLoadDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Static list shared by the app and emptied each time this screen restarts.
     */
    public static List<Activity> formActivity = new ArrayList<Activity>();
}
