/*
 * Builds a two-button prompt dialog from a layout with a title, a description, an OK button and an
 * optional cancel button. Builder gathers settings into AlertParams, and create() builds a dialog
 * and applies them in one pass; the public setters can also be called directly on an existing
 * dialog. Clicks go to a ButtonClickListener that receives the dialog and the clicked view, and
 * neither button closes the dialog by itself.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvotor.calculator.R;

public class CommPromptDialog extends Dialog {
    private TextView titleView,descView;
    private Button okButton,cancelButton;

    public CommPromptDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    public CommPromptDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_comm_prompt);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        okButton = (Button)findViewById(R.id.btn_ok);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
    }

    public void setTitleText(String titleText){
        titleView.setText(titleText);
    }

    public void setDescText(String descText){
        descView.setText(descText);
    }

    public void setOkText(String okText){
        okButton.setText(okText);
    }

    /**
     * Setting cancel text is also what makes the cancel button visible, so a dialog given no
     * cancel text shows only the OK button if the layout leaves cancel hidden.
     */
    public void setCancelText(String cancelText){
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier OK click handler. The listener is captured when this is called, and it
     * must dismiss the dialog itself if that is wanted.
     */
    public void setOkListener(final ButtonClickListener listener) {
        okButton.setOnClickListener((view) -> dispatchOk(listener, view));
    }

    /**
     * With a null listener the click does nothing and the dialog stays open.
     */
    private void dispatchOk(ButtonClickListener listener, View view){
        if (listener != null) {
            listener.onButtonClick(this, view);
        }
    }

    public void setCancelListener(final ButtonClickListener listener){
        cancelButton.setOnClickListener((view) -> dispatchCancel(listener, view));
    }

    /**
     * Same as dispatchOk; the listener tells the buttons apart by the view it receives.
     */
    private void dispatchCancel(ButtonClickListener listener, View view){
        if (listener != null) {
            listener.onButtonClick(this, view);
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(Dialog dialog, View which);
    }

    /**
     * Holds the Builder's settings until create() applies them; a null field leaves whatever the
     * layout defines.
     */
    public static class AlertParams {
        public Context context;
        public String title;
        public String desc;
        public String okText;
        public String cancelText;
        public ButtonClickListener okListener;
        public ButtonClickListener cancelListener;
        public boolean cancelable = true;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(CommPromptDialog dialog) {
            // One flag drives both the back button and touches outside the window; both default to
            // cancelling.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            if (title != null) {
                dialog.setTitleText(title);
            }

            if (desc != null) {
                dialog.setDescText(desc);
            }

            if (okText != null) {
                dialog.setOkText(okText);
            }

            if (cancelText != null) {
                dialog.setCancelText(cancelText);
            }

            if (okListener != null) {
                dialog.setOkListener(okListener);
            }
            // The cancel listener is wired only when cancel text was given, because the check is
            // on cancelText. A listener set without text is never attached, and text without a
            // listener gives a visible button whose clicks do nothing.
            if (cancelText != null) {
                dialog.setCancelListener(cancelListener);
            }
        }
    }

    public static class Builder {

        AlertParams params;
        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            params.desc = desc;
            return this;
        }


        public Builder setOkText(String okText) {
            params.okText = okText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public Builder setOkListener(ButtonClickListener listener) {
            params.okListener = listener;
            return this;
        }

        public Builder setCancelListener(ButtonClickListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Every call builds a new dialog with the default theme and the current params, so one
         * Builder can create several identical dialogs.
         */
        public CommPromptDialog create() {
            final CommPromptDialog dialog = new CommPromptDialog(params.context);
            params.apply(dialog);
            return dialog;
        }
    }


}
