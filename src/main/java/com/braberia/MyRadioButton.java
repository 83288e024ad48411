/*
 * A TextView that shows a left compound drawable as an icon and swaps it between a normal and a
 * selected image. setSelectIco loads the icon with dp-scaled bounds. Its four-argument form also
 * installs a click handler that calls SwitchSelect. SetRadioPattern gives a button the peers it
 * must deselect, making a group behave like radio buttons. Each button needs its own peer list,
 * since nothing links them in both directions. Without peers, a click simply toggles.
 */
package com.braberia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MyRadioButton extends TextView {
    private int ico, selectico, width, height;
    private Drawable drawable;
    private Context context;
    private MyRadioButton mrbtthis;
    private boolean selected = false;// 默认单选状态
    private MyRadioButton[] mrb = null;// 同级radiobutton

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MyRadioButton(Context context) {
        super(context);
        this.context = context;
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mrbtthis = this;
        // Gravity is forced to centre on every measure pass, overriding any gravity set in XML.
        this.setGravity(Gravity.CENTER);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 多个状态选择
     */
    public void setSelectIco(int ico, int selectico, int width, int height) {
        this.ico = ico;
        this.selectico = selectico;
        this.width = width;
        this.height = height;
        drawable = getResources().getDrawable(ico);
        drawable.setBounds(0, 0, dip2px(width), dip2px(height));
        setCompoundDrawables(drawable, null, null, null);
        // Only this form installs the click handler. SwitchSelect relies on selectico being set
        // here, because toggleSelect loads it when selecting.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchSelect();
            }
        });
    }

    /**
     * 只有一个状态
     */
    public void setSelectIco(int ico, int width, int height) {
        // Sets no selected icon and no handler; selectico keeps its previous value, which is 0 if
        // never set.
        this.ico = ico;
        this.width = width;
        this.height = height;
        drawable = getResources().getDrawable(ico);
        drawable.setBounds(0, 0, dip2px(width), dip2px(height));
        setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 切换状态
     *
     * @return 返回是否选中 ,true or false
     */
    public boolean SwitchSelect() {
        // 同组互斥
        if (mrb != null) {
            // Every selected peer is turned off first. A grouped button that is already selected
            // then stays selected; otherwise it toggles. For example, with peers {b, c} and b
            // selected, clicking a turns b off and a on, returning true. Clicking a again changes
            // nothing.
            for (int s = 0; s < mrb.length; s++) {
                if (mrb[s].isSelect())
                    mrb[s].toggleSelect();
            }
        }
        if (mrb != null && isSelect()) {
            // 单选模式下已选中则保持选中
        } else {
            toggleSelect();
        }
        return selected;
    }

    /**
     * Reloads the other icon with the same dp bounds, flips selected, and returns the new state.
     */
    private boolean toggleSelect() {
        if (!selected) {
            drawable = getResources().getDrawable(selectico);
            drawable.setBounds(0, 0, dip2px(width), dip2px(height));
            setCompoundDrawables(drawable, null, null, null);
            selected = true;
        } else {
            drawable = getResources().getDrawable(ico);
            drawable.setBounds(0, 0, dip2px(width), dip2px(height));
            setCompoundDrawables(drawable, null, null, null);
            selected = false;
        }
        return selected;
    }

    public boolean isSelect() {
        return selected;
    }

    /**
     * 设置radiobutton的单选模式
     *
     * @param mrb 同级的mrb的数组
     * @return 返回是否选中 ,true or false
     */
    public boolean SetRadioPattern(MyRadioButton[] mrb) {
        // The caller's array is kept by reference, so later changes to it change the group.
        this.mrb = mrb;
        return selected;
    }

    /**
     * 设置radiobutton单选模式下的一员
     *
     * @param mrb 同级的mrb
     * @return 返回是否选中 ,true or false
     */
    public boolean SetRadioPattern(MyRadioButton mrb) {
        this.mrb = new MyRadioButton[]{mrb};
        return selected;
    }

    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 25dp at
        // density 1.5 gives 37.5 + 0.5 = 38.
        return (int) (dpValue * scale + 0.5f);
    }
}
