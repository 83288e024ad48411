/*
 * Static factory methods build, show and return Android dialogs: two-button prompts wired to
 * caller listeners, a text-entry dialog, and three waiting dialogs assembled in code around a
 * spinning or still image. Each method creates the Dialog, requests no title, sets its content and
 * shows it. Three of them then resize the window from the array returned by
 * FactoryTools.getWindowManager. The waiting dialogs share the static mydialog field. The TextView
 * overload stores its dialog there. The varargs overload dismisses whatever is stored before
 * building a new one, and clears the field on back press or dismissal.
 */
package com.braberia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;

// 自定义进度条
public class MyProgressDialog {
    /**
     * Holds at most one waiting dialog. It is set only by the TextView overload of
     * MyLoadShowDialog and cleared only by the varargs overload and its handlers.
     */
    private static Dialog mydialog = null;

    // 自定义升级提示dialog
    public static Dialog MyUpdateShowDialog(Context context,
                                            View.OnClickListener click, View.OnClickListener click1) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.myupdate_dialog, null);

        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the framework throws.
        // The same order is kept in every method here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is four fifths of element [1] of the array, with integer division. For example,
        // 1080 gives 864. Height follows the content.
        lp.width = FactoryTools.getWindowManager(context)[1] * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        BitmapDrawable drawable = (BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.head);

        // Both buttons get only the caller's listeners, and neither closes the dialog by itself.
        // The listeners must dismiss it through the returned Dialog.
        TextView txt_sub = (TextView) view.findViewById(R.id.tipTextView);
        txt_sub.setOnClickListener(click);

        TextView txt_sub1 = (TextView) view.findViewById(R.id.tipTextView1);
        txt_sub1.setOnClickListener(click1);

        return dialog;
    }

    // 自定义确定取消提示
    public static Dialog MyShowDialog(Context context, String msg, String bottemtxt, String hints,
                                      View.OnClickListener click) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.personaldata_item, null);
        ((LinearLayout) view).getChildAt(1).setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is three quarters of element [1] and height two sevenths of element [0]. For
        // example, 1080 and 1920 give 810 by 548, since 3840 / 7 truncates.
        lp.width = FactoryTools.getWindowManager(context)[1] * 3 / 4;// 宽度
        lp.height = FactoryTools.getWindowManager(context)[0] * 2 / 7; // 高度
        dialogWindow.setAttributes(lp);

        EditText tv = (EditText) view.findViewById(R.id.edi_nin);
        TextView txt_sub = (TextView) view.findViewById(R.id.txt_sub);
        TextView msgTextView = (TextView) view.findViewById(R.id.tx_nins);

        msgTextView.setText(msg);
        txt_sub.setText(bottemtxt);
        // Text containing "请输入" is used as a placeholder hint; any other text prefills the field.
        // hints must not be null, because indexOf is called on it.
        if (hints.indexOf("请输入") != -1)
            tv.setHint(hints);
        else
            tv.setText(hints);

        // The EditText becomes the button's tag, so the shared click listener can reach the
        // entered text through v.getTag().
        txt_sub.setTag(tv);
        txt_sub.setOnClickListener(click);

        return dialog;
    }
    public static Dialog MyUpdateShowDialog(Context context, String title,
                                            View.OnClickListener click, Boolean leftbol) {
        View view = LayoutInflater.from(context).inflate(R.layout.myform_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = FactoryTools.getWindowManager(context)[1] * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Not cancelable, so back presses and outside taps leave it open; only the button handlers
        // close it.
        dialog.setCancelable(false);

        TextView titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setText(title);

        TextView leftView = (TextView) view.findViewById(R.id.tipTextView);
        TextView rightView = (TextView) view.findViewById(R.id.tipTextView1);
        // leftbol picks the action button. When true, the left button calls click and keeps the
        // layout's texts. When false, right is relabelled 确定, left becomes 取消, and their styles
        // swap. The action button's tag is the dialog so click can dismiss it, and the other
        // button just dismisses. A null leftbol throws on unboxing.
        if (leftbol) {
            leftView.setTag(dialog);
            leftView.setOnClickListener(click);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            rightView.setText("确定");
            rightView.setTextColor(Color.WHITE);
            rightView.setBackgroundResource(R.drawable.txtupdate1_shapes);
            leftView.setText("取消");
            leftView.setTextColor(context.getResources().getColor(R.color.reds));
            leftView.setBackgroundResource(R.drawable.txtupdate2_shapes);
            rightView.setTag(dialog);
            rightView.setOnClickListener(click);
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    // 自定义进度条
    public static Dialog MyLoadShowDialog(Context context,
                                          String messages, final Object... thread) {
        // Closes any stored waiting dialog first, so a dialog from the TextView overload is not
        // left on screen under this one.
        if (mydialog != null) {
            mydialog.dismiss();
            mydialog = null;
        }
        LinearLayout lin = new LinearLayout(context);
        lin.setGravity(Gravity.CENTER);

        final ImageView imag = new ImageView(context);
        imag.setImageResource(R.drawable.load);
        Animation loadingAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        imag.startAnimation(loadingAnimation);
        lin.addView(imag);

        // LinearLayout.addView gave the image default params, so this cast only works after that
        // addView. The params are resized below, before the first layout pass.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imag.getLayoutParams();
        TextView txt = new TextView(context);
        txt.setTextSize(16);
        txt.setTextColor(context.getResources().getColor(R.color.grays));
        txt.setPadding(0, 15, 0, 0);
        txt.setText(messages);

        int pid = FactoryTools.dip2px(context, 40);
        // With no message, the text is hidden and the icon grows from 40dp to 50dp.
        if (messages == null) {
            txt.setVisibility(View.GONE);
            pid = FactoryTools.dip2px(context, 50);
        }
        lp.height = pid;
        lp.width = pid;

        lin.addView(txt);

        Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        // Default back handling is disabled. The key listener handles back itself so it can also
        // cancel the request.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    mydialog = null;
                    // The request is cancelled only when exactly one non-null extra argument was
                    // passed, and that argument must be an AsyncHttpUtils or the cast throws.
                    // Returning true consumes the back key; other keys return false and pass on.
                    if (thread != null && thread.length == 1
                            && thread[0] != null) {
                        ((AsyncHttpUtils) thread[0]).cancel();
                        Log.e("cancel", "取消");
                    }
                    return true;
                }
                return false;
            }
        });

        // Runs on every dismissal, whether from back or from the caller's dismiss(). It stops the
        // spin animation and clears the shared field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                imag.clearAnimation();
                mydialog = null;
            }
        });

        dialog.setContentView(lin);
        dialog.show();

        return dialog;
    }

    // 自定义进度条
    public static Dialog MyLoadShowDialog(Context context,
                                          String messages, TextView txts) {
        LinearLayout lin = new LinearLayout(context);
        lin.setGravity(Gravity.CENTER);

        ImageView imag = new ImageView(context);
        imag.setImageResource(R.drawable.load);
        Animation loadingAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        imag.startAnimation(loadingAnimation);
        lin.addView(imag);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imag.getLayoutParams();
        TextView txt = new TextView(context);
        txt.setTextSize(16);
        txt.setTextColor(context.getResources().getColor(R.color.grays));
        // Left padding separates the message from the icon, where the varargs overload pads the
        // top instead.
        txt.setPadding(15, 0, 0, 0);
        txt.setText(messages);

        int pid = FactoryTools.dip2px(context, 40);
        if (messages == null) {
            txt.setVisibility(View.GONE);
            pid = FactoryTools.dip2px(context, 50);
        }

        lp.height = pid;
        lp.width = pid;

        lin.addView(txt);

        Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back only dismisses here; there is no request to cancel and no dismiss listener,
                // so mydialog still refers to this dialog afterwards.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(lin);
        // Stored so that the next varargs call can close this dialog before opening its own.
        mydialog = dialog;
        dialog.show();

        return dialog;
    }

    // 初始化图片等待
    public static Dialog MyInitImgShow(Context context) {
        // A still image with its default size and no message. Back still closes it through the key
        // listener, despite setCancelable(false).
        LinearLayout lin = new LinearLayout(context);
        lin.setGravity(Gravity.CENTER);

        ImageView imag = new ImageView(context);
        imag.setImageResource(R.drawable.load);
        lin.addView(imag);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imag.getLayoutParams();

        Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(lin);
        dialog.show();

        return dialog;
    }
}
