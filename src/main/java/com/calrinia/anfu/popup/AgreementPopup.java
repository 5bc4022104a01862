/*
 * Shows a bottom sheet with one consent sentence in which each bracketed agreement title is
 * colored differently from the rest of the text, plus an agree button. Tapping agree dismisses the
 * sheet and then calls the listener's verify callback. The same listener gets onDismiss whenever
 * the sheet closes, and can be replaced through setListener after construction.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class AgreementPopup extends BottomPopupView {

    private OnActionClickListener listener;

    public AgreementPopup(Context context, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Dismiss is requested before verify runs, so the caller's verify handler starts while the
        // sheet is closing.
        findViewById(R.id.btn_agree).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.verify();
            }
        });

        // The styled text is built once, when the popup's layout is first created.
        setView(findViewById(R.id.tv_content));
    }

    private void setView(TextView tv_content) {

        // 需要处理的文本
        String originalText = "同意《移动统一认证服务条款》和《用户服务协议》《隐私政策》并授权示例应用获得本机号码";

        // 创建SpannableString
        SpannableString textWithColor = new SpannableString(originalText);

        // 设置整段文本的默认颜色
        int defaultColor = Color.parseColor("#31354C");
        // This span covers the whole sentence and is added before the keyword spans, so the
        // keyword colors are laid over it.
        textWithColor.setSpan(new ForegroundColorSpan(defaultColor), 0, textWithColor.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 指定需要变色的部分
        String target1 = "《移动统一认证服务条款》";
        String target2 = "《用户服务协议》";
        String target3 = "《隐私政策》";

        // 设定颜色
        int targetColor = Color.parseColor("#5D96FD");

        // 遍历需要变色的部分，并设置颜色
        applyColorToKeywords(textWithColor, target1, targetColor);
        // Each call colors every occurrence of its title; the three titles do not overlap in the
        // sentence.
        applyColorToKeywords(textWithColor, target2, targetColor);
        applyColorToKeywords(textWithColor, target3, targetColor);


        tv_content.setText(textWithColor);
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onDismiss() {
        // Guarded by the null check, unlike the agree handler, which calls the listener directly.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    protected int getMaxHeight() {
        // The screen height times 1.0 lets the sheet grow to the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1.0f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.agreement_popup;
    }

    public interface OnActionClickListener {
        void onDismiss();

        void verify();
    }

    /**
     * Finds each occurrence with indexOf and spans it. Example: the first title starts at index 2
     * and is 12 characters long, giving the span [2, 14). The second starts at 15 with length 8,
     * giving [15, 23). The keyword must be non-empty, because an empty keyword is found again at
     * the same index and the loop would not end.
     */
    private void applyColorToKeywords(SpannableString textWithColor, String keyword, int color) {
        int startIndex = textWithColor.toString().indexOf(keyword);
        while (startIndex != -1) {
            int endIndex = startIndex + keyword.length();
            textWithColor.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching again from endIndex skips past the match just colored, so every later
            // occurrence is found.
            startIndex = textWithColor.toString().indexOf(keyword, endIndex);
        }
    }
}
