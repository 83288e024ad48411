package com.braberia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.entity.BabyDetails;
import com.example.waywardpoint.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class SquBodyPopup {
    /**
     * These public fields are never assigned in the shown code.
     */
    public String strsqu, jcount;
    private Context context = null;

    public PopupWindow InitSquBodyPopup(Context context, BabyDetails badyds,
                                        String subname, View.OnClickListener subclick) {
        this.context = context;
        View myview = LayoutInflater.from(context).inflate(
                R.layout.pop_badycolorsize, null);
        final PopupWindow popup = new PopupWindow(context);
        // Only the width is set, to full screen; the height stays at the PopupWindow default.
        popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // A transparent background is needed for outside touches and the back key to dismiss the
        // popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(myview);
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity to the host window on every dismissal, undoing any dimming
                // done while the popup was open.
                backgroundAlpha(1);
            }
        });
        TextView txt_jia = (TextView) myview.findViewById(R.id.txt_jia);
        TextView txt_jian = (TextView) myview.findViewById(R.id.txt_jian);
        TextView txt_poptitle = (TextView) myview
                .findViewById(R.id.txt_poptitle);
        txt_poptitle.setText(badyds.title);
        TextView txt_popprice = (TextView) myview.findViewById(R.id.txt_popprice);
        Picasso.with(context).load(badyds.simg1).placeholder(R.drawable.default_1)
                .error(R.drawable.default_1)
                .into((ImageView) myview.findViewById(R.id.img_titlehead));

        // minprice must not be null. Equal bounds show a single price and different ones show a
        // range, for example "￥10-20".
        if (badyds.minprice.equals(badyds.maxprice)) {
            txt_popprice.setText("￥" + badyds.minprice);// 订单价格合计
        } else {
            txt_popprice.setText("￥" + badyds.minprice + "-" + badyds.maxprice);// 订单价格合计
        }

        HashMap<String, HashMap<String, String>> colormap = new HashMap<String, HashMap<String, String>>();//存放颜色和配置价格的数据

        EditText txt_jcount = (EditText) myview.findViewById(R.id.txt_jcount);

        // 结算
        TextView txt_sub = (TextView) myview.findViewById(R.id.txt_sub);
        txt_sub.setText(subname);

        // The popup is built but null is returned, so callers receive no window to show.
        return null;
    }

    // 设置所在窗口的背景透明度
    private void backgroundAlpha(float bgAlpha) {
        if (context != null) {
            // The context must be an Activity, or the cast throws; a null context is skipped.
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = bgAlpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
