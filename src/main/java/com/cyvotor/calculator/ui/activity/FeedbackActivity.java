/*
 * Collects feedback text and an optional contact, checks it, then sends it to the server or
 * through a mail app on the device. submitFeedback checks the network connection and the length
 * rules first. A non-empty contact is saved and the feedback goes to the server. An empty contact
 * goes to sendFeedback, which uses the only mail app directly, falls back to the server when there
 * is none, or opens a chooser dialog whose pick comes back through onFeedbackSelected. The
 * progress and chooser dialogs are created on first use, reused after that, and closed in onStop.
 */
package com.cyvotor.calculator.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.dialog.CustomProgressDialog;
import com.cyvotor.calculator.ui.dialog.FeedbackDialog;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.FeedbackHelper;
import com.cyvotor.calculator.work.callback.ActionListener;
import com.cyvotor.calculator.work.http.ServerTalkHelper;
import com.cyvotor.calculator.work.model.FeedbackItem;
import com.cyvotor.framework.utils.NetworkUtils;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        FeedbackDialog.OnFeedbackSelectedListener {
    /**
     * Launcher that passes no extras, so the screen opens with only the saved contact email filled
     * in.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private EditText feedbackInput;
    private EditText contactInput;
    private FeedbackDialog feedbackDialog;
    private CustomProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        setupToolbar(getString(R.string.feedback));

        findViewById(R.id.btn_submit).setOnClickListener(this);
        feedbackInput = findViewById(R.id.editor);
        contactInput = findViewById(R.id.editor_contact);

        // Fills in the last non-empty contact that submitFeedback saved, so a returning user need
        // not type it again.
        String email = AppPrefs.getFeedbackEmail();
        contactInput.setText(email);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        // The connection is checked before the text, so an offline user sees only the network
        // toast, even if the text is invalid.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, R.string.txt_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        /*1, check feedback content*/
        String feedback = feedbackInput.getText().toString();

        // validateContent shows its own toast when it fails, so this branch only stops.
        if (!validateContent(feedback)) {
            return;
        }

        /*2, check contact*/
        String contact = contactInput.getText().toString();
        // An empty contact sends the feedback through a mail app when one exists. A filled contact
        // is remembered and the feedback always goes to the server.
        if (TextUtils.isEmpty(contact)) {
            sendFeedback(contact, feedback);
        } else {
            AppPrefs.setFeedbackEmail(contact);
            submitToServer(contact, feedback);
        }
    }

    /**
     * Shows the progress dialog, logs a stats event, then posts to the server. The callback hides
     * progress and reports the outcome.
     */
    private void submitToServer(String contact, String feedback) {
        showProgress();

        StatsQueue.getInstance().enqueue("setting_feedback",
                "setting_feedback_submit_click_bg", false);

        // onDismiss is handled as success (toast, then finish). onConfirm is handled as failure
        // (toast, and the screen stays open with the typed text).
        ServerTalkHelper.sendFeedback(contact, feedback, new ActionListener() {
            @Override
            public void onDismiss() {
                // hideProgress checks isShowing, so the second call inside onFeedbackSent does
                // nothing.
                hideProgress();
                onFeedbackSent();
            }

            @Override
            public void onConfirm() {
                hideProgress();
                onFeedbackFailed("");
            }
        });
    }

    /**
     * Picks the route by how many mail apps are found. Null or none falls back to the server,
     * exactly one sends through it at once, and more than one opens the chooser and waits for
     * onFeedbackSelected.
     */
    private void sendFeedback(String contact, String feedback) {
        // query all mail apps which can send the feedback
        List<FeedbackItem> items = FeedbackHelper.getInstance().queryMailApps();
        if (items == null || items.size() == 0) {
            submitToServer(contact, feedback);
        } else if (items.size() == 1) {
            FeedbackItem item = items.get(0);
            // The mail route shows no progress and does not finish the activity, so the screen
            // stays open after the hand-off.
            sendByMail(item, feedback);

        } else {
            toggleFeedbackDialog();
        }
    }

    /**
     * A null item is ignored without telling the user. Otherwise the mail stats event is logged
     * and the text is passed to FeedbackHelper.
     */
    public void sendByMail(FeedbackItem item, String feedback) {
        if (item == null) {
            return;
        }
        // send mail
        StatsQueue.getInstance().enqueue("setting_feedback",
                "setting_feedback_submit_click_mail", false);
        FeedbackHelper.getInstance().sendFeedbackEmail(item, feedback);
    }

    public void onFeedbackSent() {
        hideProgress();
        String toastText = getString(R.string.feedback_suc);
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Hides progress and shows the generic failure toast. The activity stays open, so the user
     * keeps the typed text.
     */
    public void onFeedbackFailed(String output) {
        hideProgress();
        String toastText = getString(R.string.feedback_fail);
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Accepts 20 to 1000 characters inclusive, counted as Java chars on the untrimmed text, so
     * spaces count. Example: a 15-char entry gives n = 20 - 15 = 5, which is formatted into the
     * shortfall message. A 1001-char entry triggers the limit toast.
     */
    private boolean validateContent(String feedback) {
        /*1, not empty*/
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(this, R.string.empty_feedback, Toast.LENGTH_SHORT).show();
            return false;
        }

        /*2,more 20*/
        if (feedback.length() < 20) {
            int n = 20 - feedback.length();
            Toast.makeText(this, String.format(getString(R.string.feedback_lack_words), n),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        /*3, limiting input*/
        if (feedback.length() > 1000) {
            Toast.makeText(this, R.string.feedback_limit_words, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds the chooser once and registers this activity as its listener. Later calls reuse it
     * and flip its visibility, so a call while it is shown closes it.
     */
    public void toggleFeedbackDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = new FeedbackDialog(this);
            feedbackDialog.setOnFeedbackSelectedListener(this);
        }
        if (feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        } else {
            feedbackDialog.show();
        }
    }

    private void dismissFeedbackDialog() {
        if (feedbackDialog == null) return;
        if (!feedbackDialog.isShowing()) return;
        feedbackDialog.dismiss();
    }

    /**
     * One progress dialog instance is reused for every submit.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Both dialogs are closed when the activity stops, so neither stays open after the user
        // leaves the screen.
        dismissFeedbackDialog();
        hideProgress();
        super.onStop();
    }

    @Override
    public void onFeedbackSelected(FeedbackItem item) {
        // Reads the field again when an app is picked and trims it. The single-app route instead
        // sends the untrimmed text that submitFeedback read.
        String feedback = feedbackInput.getText().toString().trim();
        sendByMail(item, feedback);
    }
}
