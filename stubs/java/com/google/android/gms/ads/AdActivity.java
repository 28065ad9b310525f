/*
 * Stand-in for Google Mobile Ads (AdActivity, the full-screen ad). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The placeholder of a full-screen ad: the word "Ad"; a tap closes it.
 */
public class AdActivity extends Activity {
    /**
     * Only one close callback is kept. A second show before the first placeholder closes replaces
     * it, and whichever placeholder is destroyed first runs the second one's callback.
     */
    private static Runnable onClose;

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Puts the placeholder up; onClosed runs when it is closed.
     */
    public static void show(Context context, Class<? extends AdActivity> type, Runnable onClosed) {
        onClose = onClosed;
        context.startActivity(new Intent(context, type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setTextSize(48);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        text.setOnClickListener(v -> finish());
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onClose != null) {
            Runnable closed = onClose;
            onClose = null;
            closed.run();
        }
    }
}
