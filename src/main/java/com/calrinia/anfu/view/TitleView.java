/*
 * A reusable title bar made from an inflated layout with a background, a centred title, a back
 * image button and an action button. XML attributes are first read into fields, then initView
 * inflates the layout, registers this view as the click listener of both buttons and pushes every
 * field through the setters. The one-argument constructor skips attribute reading, so its fields
 * keep Java defaults: back and action hidden, colour 0 and resource ids 0. Clicks go to an
 * optional OnTitleClickListener; without one, back finishes the hosting Activity and action does
 * nothing. Every setter silently skips a child the layout lacks.
 */
package com.calrinia.anfu.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrinia.anfu.R;

public class TitleView extends FrameLayout implements View.OnClickListener {

    /**
     * These stay null if the layout has no view with the matching id, which is why each setter
     * checks for null.
     */
    RelativeLayout mRlTitle;
    TextView mTvTitle;
    ImageButton mBtnBack;
    Button mBtnAction;
    private int titleBackground;
    private boolean backShow;
    private int backImgSrc;
    private String centerText;
    private int centerTextColor;
    private boolean actionShow;
    private String actionText;
    private int actionColor;
    private int actionImgSrc;
    private float actionSize;

    /**
     * Null until setOnTitleClickListener is called; onClick then falls back to its default
     * handling.
     */
    private TitleView.OnTitleClickListener mOnTitleClickListener;

    public TitleView(Context context) {
        super(context);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initView, because initView applies the fields; the other
        // order would show only the defaults.
        initFromAttributes(context, attrs);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the clicked child is told apart by its id.
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (mOnTitleClickListener != null) {
                mOnTitleClickListener.onClickBack(v);
            } else {
                // Finishing the Activity mimics the back key when nobody handles the click.
                sendKeyBackEvent();
            }
        } else if (id == R.id.btn_action) {
            if (mOnTitleClickListener != null) {
                mOnTitleClickListener.onClickAction(v);
            }
        }
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Defaults are: back shown, action hidden, black title and action text.
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CusTitleView);
            // A resource id of 0 means no background, and setBackgroundResource(0) then removes
            // any background.
            titleBackground = attr.getResourceId(R.styleable.CusTitleView_titleBackground, 0);
            backShow = attr.getBoolean(R.styleable.CusTitleView_backShow, true);
            backImgSrc = attr.getResourceId(R.styleable.CusTitleView_backImg, R.mipmap.icon_black_back);
            centerText = attr.getString(R.styleable.CusTitleView_centerText);
            centerTextColor = attr.getColor(R.styleable.CusTitleView_centerTextColor, Color.parseColor("#000000"));
            actionShow = attr.getBoolean(R.styleable.CusTitleView_actionShow, false);
            actionText = attr.getString(R.styleable.CusTitleView_actionText);
            actionColor = attr.getColor(R.styleable.CusTitleView_actionTextColor, Color.parseColor("#000000"));
            actionImgSrc = attr.getResourceId(R.styleable.CusTitleView_actionImg, 0);
            // The TypedArray is released only after every read above, since reading from it after
            // recycle is not allowed.
            attr.recycle();
        } else {
            // Reached only when a constructor with attributes gets null; all other fields keep
            // their Java defaults.
            centerText = null;
            actionText = null;
        }
    }

    private void initView(Context context) {
        // Attaching to this FrameLayout places the inflated views under it, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.custom_title_view, this, true);
        mRlTitle = findViewById(R.id.rl_title);
        mTvTitle = findViewById(R.id.tv_title);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnAction = findViewById(R.id.btn_action);
        if (mBtnBack != null) mBtnBack.setOnClickListener(this);
        if (mBtnAction != null) mBtnAction.setOnClickListener(this);

        // Applies the attribute or default values; for example, backShow false and actionImgSrc 0
        // hide the back button and clear the action background.
        setTitleBackground(titleBackground);
        setTitleText(centerText);
        setTitleTextColor(centerTextColor);
        setBtnBackShow(backShow);
        setBtnBackImg(backImgSrc);
        setBtnActionShow(actionShow);
        setBtnActionText(actionText);
        setBtnActionTextColor(actionColor);
        setBtnActionImg(actionImgSrc);
    }

    private void sendKeyBackEvent() {
        Context context = getContext();
        // Only a context that is itself an Activity is finished; any other context leaves the
        // click without effect.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private void setTitleBackground(int imgResId) {
        if (mRlTitle != null) mRlTitle.setBackgroundResource(imgResId);
    }

    public void setTitleText(String title) {
        if (mTvTitle != null) mTvTitle.setText(title);
    }

    private void setTitleTextColor(int color) {
        if (mTvTitle != null) mTvTitle.setTextColor(color);
    }

    public void setBtnBackShow(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        if (mBtnBack != null) mBtnBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBtnBackImg(int imgResId) {
        if (mBtnBack != null) mBtnBack.setImageResource(imgResId);
    }

    public void setBtnActionShow(boolean show) {
        if (mBtnAction != null) mBtnAction.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBtnActionText(String text) {
        if (mBtnAction != null) mBtnAction.setText(text);
    }

    public void setBtnActionTextColor(int color) {
        if (mBtnAction != null) mBtnAction.setTextColor(color);
    }

    public void setBtnActionImg(int imgResId) {
        // The image is set as the button background, so it sits behind the action text rather than
        // replacing it.
        if (mBtnAction != null) mBtnAction.setBackgroundResource(imgResId);
    }

    public void setOnTitleClickListener(TitleView.OnTitleClickListener listener) {
        mOnTitleClickListener = listener;
    }

    /**
     * onClickBack replaces the default finish of the Activity, while onClickAction is the only
     * handling the action button gets.
     */
    public interface OnTitleClickListener {
        void onClickBack(View v);

        void onClickAction(View v);
    }

}
