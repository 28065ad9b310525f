/*
 * Asks the user for a star rating and logs the choices to StatsQueue under "five_star". Cancel and
 * the close icon log their own event and dismiss; submit passes the current star count to
 * OnConfirmClickListener without dismissing. Choosing five stars switches the submit text to
 * feedback_send and hides cancel, while any other count restores both buttons.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.widget.ratingbar.OnRatingListener;
import com.cyvotor.calculator.ui.widget.ratingbar.RatingBarView;
import com.cyvotor.calculator.util.analytics.StatsQueue;

public class RatingDialog extends Dialog implements View.OnClickListener,OnRatingListener{
    private RatingBarView ratingBar;
    private TextView cancelView, submitView,messageView;
    private OnConfirmClickListener listener;
    private Context context;

    public interface OnConfirmClickListener {
        void onConfirmClickListener(int star);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.listener = onConfirmClickListener;
    }

    public RatingDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        // Views are inflated and wired in the constructor, so getRating and the listeners work
        // before the dialog is shown.
        initViews(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_rating);
        ratingBar = (RatingBarView) findViewById(R.id.rbv_gb_rating);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        submitView = (TextView) findViewById(R.id.tv_submit);
        messageView = (TextView) findViewById(R.id.tv_message);
        ratingBar.setOnRatingListener(this);
        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.tv_cancel:
                StatsQueue.getInstance().enqueue("five_star","five_star_cancel",false);
                dismiss();
                break;
            // The dialog stays open here; the listener decides what to do with the rating and
            // whether to dismiss.
            case R.id.tv_submit:
                if(listener != null){
                    listener.onConfirmClickListener(getRating());
                }
                break;
            case R.id.iv_close:
                StatsQueue.getInstance().enqueue("five_star","five_star_close",false);
                dismiss();
                break;
        }
    }

    public int getRating() {
        return ratingBar.getStarCount();
    }

    @Override
    public void onRatingChanged(int RatingCount) {
        if (RatingCount==5){
            StatsQueue.getInstance().enqueue("five_star","five_star_click",false);
            submitView.setText(R.string.feedback_send);
            // INVISIBLE rather than GONE keeps the cancel button's space, so submit does not shift
            // when the rating changes.
            cancelView.setVisibility(View.INVISIBLE);
            submitView.setVisibility(View.VISIBLE);
        }else {
            submitView.setText(R.string.feedback);
            cancelView.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.VISIBLE);
        }
    }
}
