/*
 * A two-item popup menu: setItems fills both labels, and a tap on either item is passed to the
 * listener by the tapped view's id. A touch outside the view is reported to the listener as
 * onBackPressed. When closeOnBack is set, the back key is swallowed. Every callback is
 * null-checked, so the menu works without a listener and then does nothing on taps.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotor.calculator.R;

public class BMIPopupView extends RelativeLayout implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {

    private TextView firstItem;


    private TextView secondItem;


    private OnMenuActionListener listener;

    /**
     * Stored by setItems and public; nothing in this class reads it.
     */
    public int selectedIndex =0;

    public BMIPopupView(Context context, boolean closeOnBack) {
        super(context);
        this.closeOnBack = closeOnBack;
        // Lets the view take focus while in touch mode, which it needs to receive key events such
        // as back through onKey.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);

        initViews(context);
    }

    public BMIPopupView(Context context) {
        this(context, false);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as parent, so the menu items become its children and can be
        // found by id.
        View view = inflater.inflate(R.layout.bmi_popup_menu, this);
        firstItem = (TextView) view.findViewById(R.id.menu_item_one);
        secondItem = (TextView) view.findViewById(R.id.menu_item_two);

        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);

    }

    public void setItems(String firstText, String secondText ,int index) {
        firstItem.setText(firstText);
        secondItem.setText(secondText);
        selectedIndex = index;
    }



    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // With closeOnBack set, the back key is consumed and nothing else runs; otherwise false
        // lets the key continue to other handlers.
        if (KeyEvent.KEYCODE_BACK == i && closeOnBack) {

            return true;
        }
        return false;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    private boolean closeOnBack;

    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives only if the hosting window reports touches outside it; such a
        // touch is consumed even when no listener is set.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (listener != null) {
                listener.onBackPressed();
            }

            return true;
        }
        return super.onTouchEvent(event);
    }

    public void onClick(View view) {

        if (view.getId() ==  R.id.menu_item_one) {
            if (listener != null) {
                listener.onFirstItemClick();
            }

        } else if (view.getId() == R.id.menu_item_two) {
            if (listener != null) {
                listener.onSecondItemClick();
            }


        }

    }

    public interface OnMenuActionListener {

        void onFirstItemClick();

        void onSecondItemClick();

        void onBackPressed();

    }

    public void setListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

}
