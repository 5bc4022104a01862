/*
 * Shows the same centered hint-and-two-buttons dialog as CommonPopup, but inflated from the
 * sound_pop_lite layout. That layout must contain the tv_hint, um_login_captcha_tv_pop and
 * tv_right views, or onCreate fails on a null view. onCreate fills the hint from the title and
 * wires the buttons. The right button notifies the listener and then closes, while the left one
 * only closes.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class DetalePopup extends CenterPopupView {
    //控件
    private TextView tvHint, tvLeft, tvRight;
    private OnActionClickListener listener;
    String title;
    public DetalePopup(String title, Context context, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvHint = findViewById(R.id.tv_hint);
        tvLeft = findViewById(R.id.um_login_captcha_tv_pop);
        tvRight = findViewById(R.id.tv_right);
        tvHint.setText(title);
        // When the title contains the power-off phrase, the hint is overwritten by a fixed
        // sentence, so the rest of the caller's title is not shown.
        if (!TextUtils.isEmpty(title) && title.contains("确认发送关闭电源指令")) {
            // 要设置部分文字变色的完整文本
            String fullText = "关机后只能通过实体按钮开机 确认发送关闭电源指令吗？";

            // 创建一个SpannableString对象
            SpannableString spannableString = new SpannableString(fullText);

            // 定义要变色的文本范围
            int start = 0; // 开始索引
            // Index 13 ends the 13-character prefix before the space, so the red span covers
            // characters 0 to 12 only.
            int end = 13; // 结束索引（"关机后只能通过实体按钮开机"的长度）

            // 设置变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED); // 设置文字颜色为红色
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHint.setText(spannableString);
        }
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed here, and the popup then simply closes.
                if (listener != null) {
                    listener.onRightClick();
                }
                dismiss();

            }
        });
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onDismiss() {
        // Runs for closes from either button as well as for other dismissals the popup library
        // performs.
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // The height limit is the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.sound_pop_lite;
    }

    public interface OnActionClickListener {
        void onLeftClick();
        void onRightClick();
        void onDismiss();
    }
}
