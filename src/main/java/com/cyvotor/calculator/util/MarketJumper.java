package com.cyvotor.calculator.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the market, with the referrer that tells where the visit came from.
 */
public class MarketJumper {
    public static void jump(Context context, String packageName, String fromTag) {
        // Only the tag is encoded, so an '&' or '=' in it cannot split the query.
        String query = "?id=" + packageName + "&referrer=" + Uri.encode(fromTag);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(market);
    }
}
