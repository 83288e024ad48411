/*
 * Builds a popup for choosing a product's attribute values and quantity before a submit action.
 * InitSquBodyPopup fills the title, image and price from BabyDetails, wires the plus and minus
 * quantity buttons, and calls AddAttribute. AddAttribute rebuilds the attribute buttons from prop
 * and the chosen map after every click. Each rebuild recomputes strsqu and, when it matches a key
 * in portattr, shows that combination's price and stock. The submit button copies the quantity
 * into jcount before calling the caller's listener.
 */
package com.braberia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.entity.BabyDetails;
import com.example.waywardpoint.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class SquBodyPopup {
    /**
     * strsqu: the chosen values joined by "_" in prop order ("-1" without attributes); jcount: the
     * count typed, both set before subclick runs.
     */
    public String strsqu, jcount;
    /**
     * Used by AddAttribute for inflating and by backgroundAlpha, which needs it to be an Activity.
     */
    private Context context = null;
    /**
     * Keyed by attribute name; an absent key means nothing is chosen in that group. It lives on
     * the instance, so selections survive each rebuild.
     */
    private Map<String, String> chosen = new HashMap<String, String>(); // 每个属性已选的值

    public PopupWindow InitSquBodyPopup(Context context, BabyDetails badyds,
                                        String subname, final View.OnClickListener subclick) {
        // Must be set before AddAttribute runs, because AddAttribute inflates with this context.
        this.context = context;
        View myview = LayoutInflater.from(context).inflate(
                R.layout.pop_badycolorsize, null);
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // A background drawable is set so that, with focus and outside touch enabled, tapping
        // outside dismisses the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(myview);
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Puts the host window back to full opacity when the popup closes.
                backgroundAlpha(1);
            }
        });
        TextView txt_jia = (TextView) myview.findViewById(R.id.txt_jia);
        final TextView txt_jian = (TextView) myview.findViewById(R.id.txt_jian);
        TextView txt_poptitle = (TextView) myview
                .findViewById(R.id.txt_poptitle);
        txt_poptitle.setText(badyds.title);
        TextView txt_popprice = (TextView) myview.findViewById(R.id.txt_popprice);
        Picasso.with(context).load(badyds.simg1).placeholder(R.drawable.default_1)
                .error(R.drawable.default_1)
                .into((ImageView) myview.findViewById(R.id.img_titlehead));

        // Shows a single price or a min-max range. AddAttribute runs after this, so a matched
        // combination's price replaces the text.
        if (badyds.minprice.equals(badyds.maxprice)) {
            txt_popprice.setText("￥" + badyds.minprice);// 订单价格合计
        } else {
            txt_popprice.setText("￥" + badyds.minprice + "-" + badyds.maxprice);// 订单价格合计
        }

        final EditText txt_jcount = (EditText) myview.findViewById(R.id.txt_jcount);
        AddAttribute(badyds, myview);
        txt_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text counts as 0, so the first press gives 1. At exactly 99999 the press
                // does nothing.
                int count = txt_jcount.length() == 0 ? 0 : Integer.parseInt(txt_jcount.getText().toString());
                if (count != 99999) { //限定数字的大小，防止溢出异常
                    txt_jcount.setText((count + 1) + "");
                }
            }
        });
        txt_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text counts as 2, so the result is 1, and the value never drops below 1.
                // For example, 5 becomes 4 and 1 stays 1.
                int count = txt_jcount.length() == 0 ? 2 : Integer.parseInt(txt_jcount.getText().toString());
                txt_jcount.setText(Math.max(1, count - 1) + "");
            }
        });

        // 结算
        TextView txt_sub = (TextView) myview.findViewById(R.id.txt_sub);
        txt_sub.setText(subname);
        txt_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is captured at click time. strsqu is already current from the
                // latest AddAttribute run.
                jcount = txt_jcount.getText().toString();
                subclick.onClick(v);
            }
        });
        return popup;
    }

    /**
     * 属性值按钮（库存为0的不可选），点选 / 再点取消；选全后显示该组合的价格和库存
     */
    private void AddAttribute(final BabyDetails badyds, final View myview) {
        LinearLayout lin_category = (LinearLayout) myview.findViewById(R.id.lin_category);
        // Everything is rebuilt from scratch, so this method is also the refresh after each
        // selection change.
        lin_category.removeAllViews();
        // Without prop the key is "-1". Otherwise it starts empty and gains "_value" for each
        // chosen group.
        strsqu = badyds.prop == null ? "-1" : "";
        if (badyds.prop != null) {
            for (final String mykey : badyds.prop.keySet()) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_category, null);
                ((TextView) view.findViewById(R.id.txt_namecategory)).setText(mykey);
                FlowLayout flow_category = (FlowLayout) view.findViewById(R.id.flow_category);
                for (final String key : badyds.prop.get(mykey).keySet()) {
                    TextView txts = new TextView(context);
                    txts.setPadding(25, 15, 25, 15);
                    txts.setTextSize(16);
                    txts.setText(key);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(10, 10, 10, 10);
                    txts.setLayoutParams(lp);
                    // A chosen value is highlighted first. Otherwise a stock of 0 greys out and
                    // disables the button. Each stock string must parse as an int, or parseInt
                    // throws.
                    if (key.equals(chosen.get(mykey))) {
                        txts.setBackgroundResource(R.drawable.lable3_shapes);
                    } else if (Integer.parseInt(badyds.prop.get(mykey).get(key)) == 0) {
                        txts.setBackgroundResource(R.drawable.but_grshapegap);
                        txts.setTextColor(context.getResources().getColor(R.color.grays));
                        txts.setEnabled(false);
                    } else {
                        txts.setBackgroundResource(R.drawable.edit_shapes);
                    }
                    txts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the chosen value clears its group, and clicking another
                            // value replaces it. Then the whole panel is redrawn.
                            if (key.equals(chosen.get(mykey))) {
                                chosen.remove(mykey);
                            } else {
                                chosen.put(mykey, key);
                            }
                            AddAttribute(badyds, myview);
                        }
                    });
                    flow_category.addView(txts);
                }
                lin_category.addView(view);
                // Groups are visited in prop's key-set order, so portattr keys must list values in
                // that order. For example, color=red and size=M give "_red_M", trimmed to "red_M".
                if (chosen.get(mykey) != null) {
                    strsqu += "_" + chosen.get(mykey);
                }
            }
            if (strsqu.length() != 0) {
                strsqu = strsqu.substring(1); //去掉开头的下划线
            }
        }
        // When no entry matches, such as a partial key with a group still unchosen, the price and
        // stock text stay as they were.
        Map<String, String> portattr = badyds.portattr.get(strsqu);
        if (portattr != null) {
            // A non-empty activityid makes the price come from p_vprice instead of p_price.
            boolean sale = badyds.activityid != null && badyds.activityid.length() != 0; //如果有促销
            ((TextView) myview.findViewById(R.id.txt_popprice)).setText("￥" + portattr.get(sale ? "p_vprice" : "p_price"));
            ((TextView) myview.findViewById(R.id.txt_popcount)).setText("库存" + portattr.get("p_count") + "件");
        }
    }

    // 设置所在窗口的背景透明度
    private void backgroundAlpha(float bgAlpha) {
        if (context != null) {
            // context must be an Activity, or this cast throws.
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = bgAlpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
