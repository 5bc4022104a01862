/*
 * Centered consent popup that asks the user to accept the user and privacy agreements. Agree works
 * only once the checkbox is ticked; it then dismisses and calls verify. Close dismisses and calls
 * onClose. Two text views each open CommonWebActivity, passing the name of the agreement to show
 * in the "http_enum" extra. Every dismissal is passed to the listener's onDismiss when a listener
 * is set.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;

import com.calrinia.anfu.R;
import com.calrinia.anfu.activity.CommonWebActivity;
import com.calrinia.anfu.publicenum.HttpEnum;
import com.calrinia.anfu.tool.ToastyUtil;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XyPopup extends CenterPopupView {
    private OnActionClickListener listener;


    public XyPopup(Context context, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected void onCreate() {
        super.onCreate();

        CheckBox check_ty = findViewById(R.id.check_ty);
        findViewById(R.id.btn_agree).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unchecked, the warning toast is shown and the popup stays open.
                if (!check_ty.isChecked()) {
                    ToastyUtil.showWarning(getContext(), "请阅读并同意《用户协议》及《隐私协议》");
                } else {
                    // Dismissal is requested before verify is called; the close button uses the
                    // same order with onClose.
                    dismiss();
                    listener.verify();
                }
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        });

        findViewById(R.id.tv_agreement2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CommonWebActivity.class);
                // The extra holds the constant's name as a string, such as "USERAGREEMENT_WEB",
                // not the enum value itself.
                intent.putExtra("http_enum", HttpEnum.USERAGREEMENT_WEB.name());
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_agreement3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CommonWebActivity.class);
                intent.putExtra("http_enum", HttpEnum.PRIVACYAGREEMENT_WEB.name());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        if (listener != null) listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // The height cap is the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xy_popup;
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }


    /**
     * verify follows a checked agree tap, onClose follows the close button, and onDismiss follows
     * every dismissal.
     */
    public interface OnActionClickListener {
        void verify();   //同意

        void onClose();   //关闭

        void onDismiss();//保留
    }

    // 给指定关键词应用颜色的方法
    private void applyColorToKeywords(SpannableString spannable, String text, int color) {
        // Colors each occurrence from left to right. Each new search starts at the end of the last
        // match, so matches never overlap; for example, "aa" in "aaaa" colors 0–2 and 2–4.
        int start = spannable.toString().indexOf(text);
        while (start != -1) {
            int end = start + text.length();
            spannable.setSpan(
                    new ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            start = spannable.toString().indexOf(text, end);
        }
    }
}
