/*
 * Centered popup for changing the user's nickname. onCreate fills the edit box from the nickname
 * stored in Hawk, and the confirm button posts the edited text and the stored user id as JSON. If
 * the reply has code "200", the popup saves the new nickname, calls the listener's onRightClick,
 * shows the server message and dismisses. Any other code shows the message as an error and leaves
 * the popup open. Cancel only dismisses, and each dismissal is passed to the listener's onDismiss
 * when a listener is set.
 */
package com.calrinia.anfu.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.API;
import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.orhanobut.hawk.Hawk;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNickNamePopup extends CenterPopupView {
    Activity context;
    String title;
    private OnActionClickListener listener;
    EditText edit_username;
    private TextView tvHint;
    private TextView tvLeft;
    private TextView tvRight;

    public UpdateNickNamePopup(Activity context, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // A missing nickname defaults to "", which leaves the box empty.
        String name = Hawk.get(AppConfig.HAWK_NICKNAME, "");
        edit_username = findViewById(R.id.edit_username);
        edit_username.setText(!TextUtils.isEmpty(name) ? name : "");
        findViewById(R.id.tv_qx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_qr).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                http_updateName();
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
        // The height cap equals the full screen height, so the popup is never limited to less than
        // the screen.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_updatenickname;
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }


    public void http_updateName() {

        // A missing user id is sent as an empty string.
        String str_id = Hawk.get(AppConfig.HAWK_USERID, "");

        Map<String, String> map = new HashMap<>();
        // The nickname is sent exactly as typed, with no trimming.
        map.put("nickname", edit_username.getText().toString());
        map.put("id", str_id);

        // The body is the Gson form of the map, for example {"nickname":"Tom","id":"42"}, sent as
        // UTF-8 JSON. MyStringCallback turns the reply into a string and handles token expiry and
        // errors for every request.
        OkHttpUtils
                .postString()
                .url(API.HOST + "/ums/me/changeNickname")
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(context) {
                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject object = new JSONObject(response);

                            // getString also turns a numeric code into text, so both 200 and "200"
                            // match. A missing "code" or "message" throws, which only prints a
                            // stack trace and leaves the popup open.
                            String code = object.getString("code");
                            if (code.equals("200")) {
                                Hawk.put(AppConfig.HAWK_NICKNAME, edit_username.getText().toString()); //暂时保存用户名

                                listener.onRightClick(); //外部刷新数据的入口

                                ToastyUtil.showSuccess(context, object.getString("message"));//显示用户名修改成功

                                dismiss();//显示用户名修改成功之后 ，关闭popupWindow

                            } else {
                                ToastyUtil.showError(context, object.getString("message"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }


    /**
     * This popup calls only onRightClick and onDismiss; it never calls onLeftClick.
     */
    public interface OnActionClickListener {
        void onLeftClick();//保留

        void onRightClick();//保留

        void onDismiss();//保留
    }

}
