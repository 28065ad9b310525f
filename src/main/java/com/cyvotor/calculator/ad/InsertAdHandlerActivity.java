/*
 * Displays one interstitial from its own short-lived activity. start packs the scene, unit id and
 * network code into an intent. onCreate asks the matching provider to build the ad and shows it,
 * records the show through AdManager.recordAdShown only when showInsert reports success, and then
 * finishes at once.
 */
package com.cyvotor.calculator.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvotor.calculator.ad.network.BaseAd;
import com.cyvotor.framework.utils.AppContext;

/**
 * Shows the loaded interstitial of one ad unit, records the show for the scene, and closes.
 */
public class InsertAdHandlerActivity extends Activity {
    private static final String EXTRA_SCENE = "scene";
    private static final String EXTRA_UNIT_ID = "unit_id";
    private static final String EXTRA_NETWORK = "network";

    public static void start(String scene, String adUnitId, String networkCode) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, InsertAdHandlerActivity.class)
                .putExtra(EXTRA_SCENE, scene)
                .putExtra(EXTRA_UNIT_ID, adUnitId)
                .putExtra(EXTRA_NETWORK, networkCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is what lets this start succeed from the application context,
        // which is not an activity.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scene = getIntent().getStringExtra(EXTRA_SCENE);
        BaseAd ad = AdManager.getInstance().getProvider(getIntent().getStringExtra(EXTRA_NETWORK))
                .createAd(getIntent().getStringExtra(EXTRA_UNIT_ID), AdConfig.AdType.INSERT, scene);
        if (ad.showInsert(this)) {
            AdManager.recordAdShown(scene);
        }
        // Finishes whether or not an ad was shown.
        finish();
    }
}
