/*
 * Shows an icon and a message inflated from a layout. startSpinning rotates the icon endlessly
 * about its centre, stopSpinning removes that rotation, and setMessage changes the text.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotor.calculator.R;

public class LoadView extends LinearLayout {
    ImageView updateIcon;
    TextView messageView;

    /**
     * Unlike the other two constructors, this one inflates nothing, so updateIcon and messageView
     * stay unset.
     */
    public LoadView(Context context) {
        super(context);
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.load_view, this);
        updateIcon = view.findViewById(R.id.iv_update);
        messageView = view.findViewById(R.id.tv_msg);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void startSpinning() {
        // Makes one turn from 0 to 359 degrees every 1500 ms at constant speed. The pivot is at
        // half the icon's width and height, and each turn restarts at 0. Calling again replaces
        // the running animation on the icon.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        updateIcon.startAnimation(rotateAnimation);
    }

    public void stopSpinning() {
        updateIcon.clearAnimation();
    }
}
