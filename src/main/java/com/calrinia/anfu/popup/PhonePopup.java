/*
 * Offers a call action from a bottom sheet. onCreate labels tv_num with the call prefix followed
 * by the phone number passed in. The ll_phone row reports the choice through the listener's verify
 * and then closes, while tv_qx only closes. Any close also notifies onDismiss when a listener is
 * set. No dialing happens in this class; the sheet only reports the choice.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class PhonePopup extends BottomPopupView {

    private OnActionClickListener listener;
    /**
     * Shown exactly as given after the prefix, so "12345" becomes "呼叫 12345"; it is not formatted
     * or checked.
     */
    String phone;
    public PhonePopup(Context context, OnActionClickListener listener,String phone) {
        super(context);
        this.listener = listener;
        this.phone = phone;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_qx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel path closes without calling verify, so the listener hears only
                // onDismiss.
                dismiss();
            }
        });
        findViewById(R.id.ll_phone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // verify runs before dismiss(), so the listener sees the choice first and
                // onDismiss afterwards. This handler needs a non-null listener.
                listener.verify();
                dismiss();
            }
        });
        TextView tv_num = findViewById(R.id.tv_num);
        tv_num.setText("呼叫 "+phone);
    }

    private void setView(TextView tv) {
        // 要设置的完整文本
        String fullText = "同意《移动统一认证服务条款》和《用户服务协议》《隐私政策》并授权示例应用获得本机号码";

        // 创建一个SpannableString对象
        SpannableString spannableString = new SpannableString(fullText);

        // 设置整个文本为默认颜色
        int defaultColor = Color.parseColor("#31354C");
        spannableString.setSpan(new ForegroundColorSpan(defaultColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 定义要变色的文本范围
        String[] keywords = {"《移动统一认证服务条款》", "《用户服务协议》", "《隐私政策》"};
        int keywordColor = Color.parseColor("#5D96FD");

        // 遍历关键词并设置颜色
        for (String keyword : keywords) {
            applyColorToKeywords(spannableString, keyword, keywordColor);
        }

        // 将设置好的文本设置给 TextView
        tv.setText(spannableString);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        // Guarded so that a popup built or later reset with a null listener can still close.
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

    private void applyColorToKeywords(SpannableString spannableString, String keyword, int color) {
        int startIndex = spannableString.toString().indexOf(keyword);
        while (startIndex != -1) {
            int endIndex = startIndex + keyword.length();
            spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = spannableString.toString().indexOf(keyword, endIndex);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_phone;
    }
    public interface OnActionClickListener {
        void verify();
        void onDismiss();
    }
}
