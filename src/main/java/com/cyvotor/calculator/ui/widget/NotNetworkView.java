/*
 * Inflates a fixed layout into this LinearLayout and has no other behaviour. Only the two
 * constructors used for XML inflation load that layout; the context-only constructor leaves the
 * view empty.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyvotor.calculator.R;

public class NotNetworkView extends LinearLayout {

    public NotNetworkView(Context context) {
        super(context);
    }

    public NotNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.not_network_view, this);
    }

}
