/*
 * Decides when to offer an in-app rating dialog and acts on the star count the user gives.
 * showRatingDialog shows the dialog only if canShowRating passes and the optional RatingCondition
 * agrees. Each time it is shown, it records the show time in preferences. A confirm marks the app
 * as rated, then five stars open the store page and fewer stars open the feedback screen.
 */
package com.cyvotor.calculator.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvotor.calculator.ui.activity.FeedbackActivity;
import com.cyvotor.calculator.ui.dialog.RatingDialog;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;

import java.util.concurrent.TimeUnit;

public class RatingHelper {

    /**
     * Fallback gap between dialog shows: 7 days is 604,800,000 ms. It is used only when no
     * interval has been saved under KEY_INTERVAL_SHOW_RATING_TIME.
     */
    private static final long ratingInterval = TimeUnit.DAYS.toMillis(7);

    /**
     * Any failure to open the store is ignored on purpose, so a missing store or a bad intent
     * never crashes the app.
     */
    private static void openMarket(Context context) {
        try {
            String name = context.getPackageName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            context.startActivity(buildMarketIntent(context));
        } catch (Exception ignore) {

        }
    }

    /**
     * canShowRating resolves this same intent, so the dialog is offered only when the store app
     * can handle it.
     */
    private static Intent buildMarketIntent(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static RatingDialog showRatingDialog(final Activity activity, RatingCondition condition) {
        // && binds tighter than ||, so a null condition adds no extra check; a non-null condition
        // blocks the dialog when isRatingNeeded returns false.
        if (!canShowRating(activity) || condition != null && !condition.isRatingNeeded()) {
            return null;
        }

        final RatingDialog ratingDialog = new RatingDialog(activity);
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.setOnConfirmClickListener(new RatingDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener(int star) {
                handleRatingResult(ratingDialog, activity, star);
            }
        });
        // The dialog is built but shown only while the activity is alive. The show time is saved
        // only when it is actually shown, yet the dialog is returned in both cases.
        if (activity != null && !activity.isFinishing()) {
            ratingDialog.show();
            //显示评分对话框次数
            StatsQueue.getInstance().enqueue("five_star", "five_star_praise_show", false);
            SharedPrefUtil.setLong("KEY_LAST_SHOW_RATING_TIME", System.currentTimeMillis());
        }
        return ratingDialog;
    }

    /**
     * Any star count marks the app as rated, so canShowRating stops the dialog from appearing
     * again.
     */
    private static void handleRatingResult(RatingDialog ratingDialog, final Activity activity, int star) {
        ratingDialog.dismiss();
        //设置已评论
        SharedPrefUtil.setBoolean("KEY_IS_RATED", true);

        if (star == 5) {
            //评分对话框评论5星次数
            StatsQueue.getInstance().enqueue("five_star", "five_star_submit", false);
            openMarket(activity);
        } else {
            //评分对话框反馈次数
            StatsQueue.getInstance().enqueue("five_star", "five_star_feedback", false);
            //跳转到反馈页面
            if (activity != null) {
                FeedbackActivity.start(activity);
            }
        }
    }

    private static long getShowInterval() {
        return SharedPrefUtil.getLong("KEY_INTERVAL_SHOW_RATING_TIME", ratingInterval);
    }

    /**
     * All four conditions must hold. For example, with the default interval and a last show 8 days
     * ago, the time check passes, but a launch count of 1 still blocks the dialog until the second
     * launch.
     */
    private static boolean canShowRating(Context context) {
        long lastShowRatingTime = SharedPrefUtil.getLong("KEY_LAST_SHOW_RATING_TIME", 0L);
        long ratingInterval = getShowInterval();
        return null != buildMarketIntent(context).resolveActivity(context.getPackageManager())
                && !SharedPrefUtil.getBoolean("KEY_IS_RATED", false)
                && System.currentTimeMillis() - lastShowRatingTime >= ratingInterval
                && AppPrefs.getLaunchCount() > 1;
    }

    public interface RatingCondition {
        boolean isRatingNeeded();
    }
}
