/*
 * Binds LoginActivity's layout views to its fields and sends taps on eight views to the activity's
 * single onClick(View), then undoes both in unbind. The constructor looks up each id under a root
 * view and stores the found views in the activity's fields. It also keeps its own reference to
 * every clickable view, so that unbind can detach the listeners later. unbind may be called once;
 * after it, the binding holds no reference to the activity.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;

public class LoginActivity_ViewBinding implements Unbinder {

    /**
     * Activity being bound. unbind sets it to null, which is how a second unbind call is detected.
     */
    private LoginActivity target;

    /**
     * Clickable views kept only so unbind can remove their listeners. The last five have no
     * activity field of their own.
     */
    private View viewBtnGetVerCode;

    private View viewBtnVerCodeLogin;

    private View viewIvClearUser;

    private View viewTvAgreement;

    private View viewTvAgreement2;

    private View viewTvAgreement3;

    private View viewTvOneClickLogin;

    private View viewTvVerificationCodeLogin;

    /**
     * Uses the window's decor view as root, so ids are searched across the whole window. Call it
     * only after the activity's content view is set, or the required lookups below will throw.
     */
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws, with the quoted description in its message, when the id is
        // absent under source or the view has another type. The constructor then stops part way.
        target.ll_phone_view = Utils.findRequiredViewAsType(source, R.id.ll_phone_view, "field 'll_phone_view'", LinearLayout.class);
        target.ll_one_click_view = Utils.findRequiredViewAsType(source, R.id.ll_one_click_view, "field 'll_one_click_view'", LinearLayout.class);
        // Looked up as a plain View first, because the same view is both cast into the field and
        // given a click listener.
        view = Utils.findRequiredView(source, R.id.btn_get_ver_code, "field 'btn_get_ver_code' and method 'onClick'");
        target.btn_get_ver_code = Utils.castView(view, R.id.btn_get_ver_code, "field 'btn_get_ver_code'", Button.class);
        viewBtnGetVerCode = view;
        // Butterknife's debouncing listener drops a repeat click that arrives before the main
        // thread has handled the previous one. Every bound view forwards to the same
        // target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.iv_xy = Utils.findRequiredViewAsType(source, R.id.iv_xy, "field 'iv_xy'", ImageView.class);
        target.edit_phone_num = Utils.findRequiredViewAsType(source, R.id.edit_phone_num, "field 'edit_phone_num'", EditText.class);
        target.edit_yzm = Utils.findRequiredViewAsType(source, R.id.edit_yzm, "field 'edit_yzm'", EditText.class);
        target.check_ty = Utils.findRequiredViewAsType(source, R.id.check_ty, "field 'check_ty'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.btn_ver_code_login, "field 'btn_ver_code_login' and method 'onClick'");
        target.btn_ver_code_login = Utils.castView(view, R.id.btn_ver_code_login, "field 'btn_ver_code_login'", Button.class);
        viewBtnVerCodeLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clear_user, "field 'iv_clear_user' and method 'onClick'");
        target.iv_clear_user = Utils.castView(view, R.id.iv_clear_user, "field 'iv_clear_user'", ImageView.class);
        viewIvClearUser = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This view and the four after it are wired only for clicks and get no activity field, so
        // the reference kept here is the only one unbind can use.
        view = Utils.findRequiredView(source, R.id.tv_agreement, "method 'onClick'");
        viewTvAgreement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_verification_code_login, "method 'onClick'");
        viewTvVerificationCodeLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_one_click_login, "method 'onClick'");
        viewTvOneClickLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agreement2, "method 'onClick'");
        viewTvAgreement2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agreement3, "method 'onClick'");
        viewTvAgreement3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads and clears target first, so a second unbind throws instead of repeating the work.
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_phone_view = null;
        target.ll_one_click_view = null;
        target.btn_get_ver_code = null;
        target.iv_xy = null;
        target.edit_phone_num = null;
        target.edit_yzm = null;
        target.check_ty = null;
        target.btn_ver_code_login = null;
        target.iv_clear_user = null;

        // The anonymous listeners capture target, so removing them breaks each view's link back to
        // the activity.
        viewBtnGetVerCode.setOnClickListener(null);
        viewBtnGetVerCode = null;
        viewBtnVerCodeLogin.setOnClickListener(null);
        viewBtnVerCodeLogin = null;
        viewIvClearUser.setOnClickListener(null);
        viewIvClearUser = null;
        viewTvAgreement.setOnClickListener(null);
        viewTvAgreement = null;
        viewTvVerificationCodeLogin.setOnClickListener(null);
        viewTvVerificationCodeLogin = null;
        viewTvOneClickLogin.setOnClickListener(null);
        viewTvOneClickLogin = null;
        viewTvAgreement2.setOnClickListener(null);
        viewTvAgreement2 = null;
        viewTvAgreement3.setOnClickListener(null);
        viewTvAgreement3 = null;
    }
}
