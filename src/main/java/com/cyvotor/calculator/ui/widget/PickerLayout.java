/*
 * Two-tab switcher between a math item and a calorie item. A tap on the unselected tab swaps both
 * tabs' selected flags. It then animates their text colours and slides both tabs together until
 * the chosen tab's centre reaches the layout's horizontal centre. currentItem changes when the
 * animation is set up, and the listener is told when the animation ends. Taps that arrive while
 * animating is true are ignored.
 */
package com.cyvotor.calculator.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.animation.ColorEvaluator;

public class PickerLayout extends RelativeLayout implements View.OnClickListener {
    private TextView mathTab;
    private TextView calorieTab;
    private int selectedColor;
    private int unselectedColor;
    OnItemSelectedListener itemSelectedListener;
    /**
     * True from the start of the tab animation until it ends or is cancelled.
     */
    private boolean animating;
    /**
     * Starts as math because initView selects the math tab and gives it the selected colour.
     */
    private ItemType currentItem = ItemType.ITEM_MATH;

    public PickerLayout(Context context) {
        super(context);
        initView(context);
    }

    public PickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ItemType getItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_camera_function, this);
        mathTab = findViewById(R.id.tv_math_cal);
        calorieTab = findViewById(R.id.tv_calorie_cal);
        mathTab.setOnClickListener(this);
        calorieTab.setOnClickListener(this);
        mathTab.setSelected(true);
        selectedColor = ContextCompat.getColor(context, R.color.color_0065ff);
        unselectedColor = ContextCompat.getColor(context, R.color.color_666666);
        mathTab.setTextColor(selectedColor);
        calorieTab.setTextColor(unselectedColor);
    }

    /**
     * Taps on the already selected tab do nothing. offset is how far both tabs must move. From
     * rest it is half the layout width minus the tab's centre; once the tabs are shifted it is
     * minus the current translation, which brings them back to rest. Example: width 1000 and a
     * calorie tab from 600 to 800 give a centre of 700 and an offset of -200. Tapping math
     * afterwards reads a translation of -200 and gives an offset of 200.
     */
    protected void selectTab(View tab) {
        if (tab.isSelected()) {
            return;
        }
        mathTab.setSelected(!mathTab.isSelected());
        calorieTab.setSelected(!calorieTab.isSelected());

        int indicatorLeft = getWidth() / 2;
        // getLeft and getRight ignore translation, so this centre is the tab's resting position.
        int firstLeft = tab.getLeft();
        int firstRight = tab.getRight();
        int firstWidth = firstRight - firstLeft;
        int firstPosition = firstLeft + firstWidth / 2;

        int offset;
        if (tab.getTranslationX() == 0) {
            offset = indicatorLeft - firstPosition;
        } else {
            offset = -(int) tab.getTranslationX();
        }
        // When offset is 0 the selected flags are still swapped, but no animation runs, so
        // currentItem and the listener stay as they were.
        if (offset != 0) {
            animateIndicator(offset);
        }
    }

    /**
     * A negative offset moves to the calorie tab and a positive one moves back to math. The two
     * colour animators run between the same two colours in opposite directions, so one tab fades
     * to the selected colour while the other fades to the unselected one.
     */
    private void animateIndicator(int offset) {
        AnimatorSet tabAnimators = new AnimatorSet();
        ValueAnimator leaveColorAnimator = new ValueAnimator();
        leaveColorAnimator.setIntValues(unselectedColor, selectedColor);
        leaveColorAnimator.setEvaluator(ColorEvaluator.getArgbEvaluator());
        ValueAnimator enterColorAnimator = new ValueAnimator();
        enterColorAnimator.setIntValues(selectedColor, unselectedColor);
        enterColorAnimator.setEvaluator(ColorEvaluator.getArgbEvaluator());

        ValueAnimator indicatorAnimator;

        if (offset < 0) {
            leaveColorAnimator.addUpdateListener(valueAnimator -> tintCalorieTab(valueAnimator));
            enterColorAnimator.addUpdateListener(valueAnimator -> tintMathTab(valueAnimator));
            // Translation runs from 0 to offset, e.g. 0 to -200.
            indicatorAnimator = ValueAnimator.ofFloat(0, offset);
            indicatorAnimator.addUpdateListener(anim -> slideTabsToCalorie(anim));
            currentItem = ItemType.ITEM_CALORIE;
        } else {

            leaveColorAnimator.addUpdateListener(valueAnimator -> tintMathTabBack(valueAnimator));
            enterColorAnimator.addUpdateListener(valueAnimator -> tintCalorieTabBack(valueAnimator));
            // Translation runs from -offset to 0, e.g. -200 back to 0, undoing the earlier shift.
            indicatorAnimator = ValueAnimator.ofFloat(-offset, 0);
            indicatorAnimator.addUpdateListener(anim -> slideTabsToMath(anim));
            currentItem = ItemType.ITEM_MATH;
        }
        // The set's 300 ms duration applies to all three animators, so the colours and the
        // position finish together.
        tabAnimators.setDuration(300);
        tabAnimators.playTogether(leaveColorAnimator, enterColorAnimator, indicatorAnimator);
        tabAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(currentItem);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the flag so taps are accepted again.
                animating = false;
            }
        });
        tabAnimators.start();
    }

    private void tintCalorieTab(ValueAnimator anim) {
        calorieTab.setTextColor((int) anim.getAnimatedValue());
    }

    private void tintMathTab(ValueAnimator anim) {
        mathTab.setTextColor((int) anim.getAnimatedValue());
    }

    /**
     * Both tabs receive the same translation, so they slide as one strip.
     */
    private void slideTabsToCalorie(ValueAnimator anim) {
        calorieTab.setTranslationX((float) anim.getAnimatedValue());
        mathTab.setTranslationX((float) anim.getAnimatedValue());
    }

    private void tintMathTabBack(ValueAnimator anim) {
        mathTab.setTextColor((int) anim.getAnimatedValue());
    }

    private void tintCalorieTabBack(ValueAnimator anim) {
        calorieTab.setTextColor((int) anim.getAnimatedValue());
    }

    private void slideTabsToMath(ValueAnimator anim) {
        calorieTab.setTranslationX((float) anim.getAnimatedValue());
        mathTab.setTranslationX((float) anim.getAnimatedValue());
    }

    @Override
    public void onClick(View view) {
        // A tap during a slide is ignored; otherwise selectTab would read a half-way translation.
        if (animating) {
            return;
        }
        selectTab(view);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ItemType type);
    }

    public enum ItemType {
        ITEM_MATH, ITEM_CALORIE
    }
}
