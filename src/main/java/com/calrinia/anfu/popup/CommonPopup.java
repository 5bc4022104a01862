/*
 * Shows a centered confirmation dialog from the pop_common layout, with a hint text and a left and
 * a right button. The constructor stores the title and the listener. onCreate binds the views,
 * fills the hint and wires both buttons, and each close reports back through the listener's
 * onDismiss. Only the right button reaches the listener's action methods; the left one just
 * closes.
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

public class CommonPopup extends CenterPopupView {
    //控件
    private TextView tvHint, tvLeft, tvRight;
    private OnActionClickListener listener;
    String title;
    public CommonPopup(String title, Context context, OnActionClickListener listener) {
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
        // A title containing the power-off phrase is replaced rather than styled: the hint shows a
        // fixed sentence instead, so any other words in that title are not shown.
        if (!TextUtils.isEmpty(title) && title.contains("确认发送关闭电源指令")) {
            // 要设置部分文字变色的完整文本
            String fullText = "关机后只能通过实体按钮开机 确认发送关闭电源指令吗？";

            // 创建一个SpannableString对象
            SpannableString spannableString = new SpannableString(fullText);

            // 定义要变色的文本范围
            int start = 0; // 开始索引
            // Characters 0 to 12 are the 13-character warning before the space, so only that
            // prefix turns red and the question after it keeps the default color.
            int end = 13; // 结束索引（"关机后只能通过实体按钮开机"的长度）

            // 设置变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED); // 设置文字颜色为红色
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHint.setText(spannableString);
        }
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRightClick runs before dismiss(), so the caller acts on the choice first and
                // gets onDismiss once the popup closes.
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
        // The null guard lets a popup created or reset with a null listener still close without
        // error.
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // A multiplier of 1f lets the popup grow to the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_common;
    }

    public interface OnActionClickListener {
        void onLeftClick();
        void onRightClick();
        void onDismiss();
    }
}
