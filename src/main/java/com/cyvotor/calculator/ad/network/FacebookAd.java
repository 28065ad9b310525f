/*
 * Wraps the Facebook Audience Network SDK for one unit id and one format. It requests an
 * interstitial, native or rewarded video, caches the result with its load time, shows or renders
 * it on demand, and reports each step to StatsQueue and Logger. Interstitial and native loads are
 * guarded by a loading flag and a 25 s timeout task on a main-thread handler; whichever of the SDK
 * callback and the timeout comes first clears the flag. Cached interstitials last 30 minutes and
 * natives 55. Reward loads have no timeout.
 */
package com.cyvotor.calculator.ad.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdConfig.AdType;
import com.cyvotor.calculator.ad.AdConfig.SceneIds;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.AdManager.AdCallback;
import com.cyvotor.calculator.ad.AdManager.AdListener;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves a single AdType. Every load and show method returns early when called with a
 * different format, so the insert, native and reward fields of one object never hold data at the
 * same time.
 */
public class FacebookAd extends BaseAd {

    /**
     * insertLoading also guards loadReward. Because each instance has one format, the two paths
     * never compete for this flag.
     */
    boolean insertLoading = false;
    /**
     * The timed-out flags are set by the timeout tasks. If the network error callback still
     * arrives later, it skips a second failure stat and log line for the same attempt.
     */
    boolean insertTimedOut = false;
    boolean nativeTimedOut = false;
    /**
     * Main-looper handler: both timeout tasks run on the main thread, and each SDK callback
     * cancels its task through this same handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    boolean nativeLoading = false;
    /**
     * Cleared by showInsertNow, so a non-null value is always an unshown interstitial.
     */
    private CachedInterstitial interstitial;
    private CachedInterstitial previousInterstitial;
    private CachedNative nativeAd;
    /**
     * Holds the native replaced by a reload. It is released on the next showCachedNative, after
     * the new one has been rendered over it, or by a further reload that replaces it first.
     */
    private CachedNative previousNativeAd;
    /**
     * Cleared after each show, so one rewarded video is shown at most once.
     */
    private CacheEntry<RewardedVideoAd> rewardHolder;
    public FacebookAd(AdType format, String unitId, String suffix) {
        super(format, unitId, suffix, 1);
    }

    /**
     * Only this load is synchronized on the instance; the SDK callbacks that clear insertLoading
     * are not.
     */
    @Override
    public synchronized void loadInsert(final Context context, final AdCallback listener) {
        if (format != AdType.INSERT) {
            return;
        }
        // A pending load makes this call return without any callback to its listener; only the
        // first caller's listener hears the outcome.
        if (insertLoading) {
            return;
        }
        // A fresh, unshown interstitial stops a reload. Example: loaded 10 minutes ago and not
        // shown, a new call returns here; after 30 minutes isFresh is false and a new request
        // starts.
        if (interstitial != null && interstitial.isFresh() && !interstitial.shown) {
            return;
        }
        // The flags are set before the request so that re-entrant calls return early.
        // insertTimedOut is reset so that this attempt's own failure gets reported.
        insertLoading = true;
        insertTimedOut = false;
        Logger.info("AdMgr", withSuffix("fb_main_insert_loading"));
        StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                withSuffix("fb_main_insert_loading"), unitId, false);
        // A new SDK object per attempt; the callbacks below capture it as ad, and onAdLoaded
        // caches that object.
        final InterstitialAd ad = new InterstitialAd(context, unitId);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Cleared before the listener is told, so a listener reacting to the failure finds
                // no load marked as running.
                insertLoading = false;
                // The result came first, so the pending 25 s timeout is cancelled and no 999
                // failure follows.
                handler.removeCallbacks(insertTimeout);
                // After a timeout has already logged code 999, the real error is not logged again.
                // The listener is still notified.
                if (!insertTimedOut) {
                    StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                            withSuffix("fb_main_insert_failed"), String.valueOf(adError.getErrorCode()), false);
                    Logger.info("AdMgr", withSuffix("fb_main_insert_failed") + " Error code:" + adError.getErrorCode() + " Error:" + adError.getErrorMessage());
                }
                AdManager.notifyFailure(listener);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.info("AdMgr", withSuffix("fb_insert_click"));
                StatsQueue.getInstance().enqueueWithParam("ad_result",
                        withSuffix("fb_insert_click"), unitId, false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad adv) {
                insertLoading = false;
                handler.removeCallbacks(insertTimeout);
                if (interstitial == null) {
                    interstitial = new CachedInterstitial(ad);
                } else {
                    previousInterstitial = interstitial;
                    interstitial = new CachedInterstitial(ad);
                }
                Logger.info("AdMgr", withSuffix("fb_main_insert_done"));
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                        withSuffix("fb_main_insert_done"), unitId, false);

                // Success is reported only after the cache holds the new ad, so a caller may show
                // straight from the callback.
                AdManager.notifySuccess(listener);
            }
        });
        ad.loadAd();
        // The shared timeout task is rebound to this call's listener. After 25000 ms (25 s) it
        // reports failure with code 999, unless a callback cancels it first.
        insertTimeout.setListener(listener);
        handler.postDelayed(insertTimeout, 25000L);
    }

    @Override
    public boolean isInsertLoaded() {
        // Fresh means loaded less than 30 minutes ago. The shown flag is not checked here because
        // a shown entry is removed from the field.
        return interstitial != null && interstitial.isFresh();
    }

    @Override
    public boolean showInsert(Context context) {
        // Only an INSERT instance can show; the context argument is not used.
        if (format != AdType.INSERT) {
            return false;
        }
        if (showInsertNow()) {
            return true;
        }
        return false;
    }

    /**
     * Public and without the format check, but interstitial is set only by loadInsert, so on any
     * other format this finds nothing and returns false.
     */
    public boolean showInsertNow() {
        // The field is cleared after showing, so each cached interstitial is displayed at most
        // once.
        if (interstitial != null && interstitial.isFresh()) {
            interstitial.getAd().show();
            interstitial.shown = true;
            interstitial = null;
            Logger.info("AdMgr", withSuffix("fb_insert_show"));
            StatsQueue.getInstance().enqueueWithParam("ad_result",
                    withSuffix("fb_insert_show"), unitId, false);
            return true;
        }
        return false;
    }

    @Override
    public void loadNative(Context context, final AdCallback listener) {
        if (format != AdType.NATIVE) {
            return;
        }
        // A load already in flight makes this call a no-op; its listener gets no callback.
        if (nativeLoading) {
            return;
        }
        // Same rule as for inserts. Unlike an interstitial, though, a shown native stays cached,
        // so this check is what lets a shown native be replaced.
        if (nativeAd != null && nativeAd.isFresh() && !nativeAd.shown) {
            return;
        }
        // Mirrors loadInsert: the flags are set before the request, with the native timed-out flag
        // reset for this attempt.
        nativeLoading = true;
        nativeTimedOut = false;
        StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                withSuffix("fb_native_loading"), unitId, false);
        final NativeAd ad = new NativeAd(context, unitId);
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                nativeLoading = false;
                handler.removeCallbacks(nativeTimeout);
                if (!nativeTimedOut) {
                    StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                            withSuffix("fb_native_failed"), String.valueOf(adError.getErrorCode()), false);
                }
                AdManager.notifyFailure(listener);
            }

            @Override
            public void onAdClicked(Ad adv) {
                Logger.info("AdMgr", withSuffix("fb_native_click"));
                StatsQueue.getInstance().enqueueWithParam("ad_result",
                        withSuffix("fb_native_click"), unitId, false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad adv) {
                nativeLoading = false;
                handler.removeCallbacks(nativeTimeout);
                if (ad != null) {
                    ad.unregisterView();
                }
                if (nativeAd == null) {
                    // The entry's banner flag is always false. The layout choice in
                    // showCachedNative reads the bannerStyle field instead.
                    nativeAd = new CachedNative(ad, false);
                } else {
                    // Example: loads A, B and C with no show in between; B's arrival parks A, and
                    // C's arrival destroys A and parks B.
                    releasePreviousNative();
                    previousNativeAd = nativeAd;
                    nativeAd = new CachedNative(ad, false);
                }
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                        withSuffix("fb_native_done"), unitId, false);

                AdManager.notifySuccess(listener);
                // Only the bottom native banner scene broadcasts after a successful load.
                if (TextUtils.equals(SceneIds.BOTTOM_NATIVE_BANNER, suffix)) {
                    broadcastLoaded();
                }
            }
        });
        // The timeout is posted only if loadAd() returns without throwing; a throw ends the load as a
        // failure.
        try {
            ad.loadAd();
            nativeTimeout.setListener(listener);
            handler.postDelayed(nativeTimeout, 25000L);
        } catch (Exception e) {
            // The loading flag is cleared here because no timeout was posted to clear it.
            e.printStackTrace();
            nativeLoading = false;
            AdManager.notifyFailure(listener);
        }
    }

    @Override
    public boolean isNativeLoaded() {
        // Fresh only; unlike loadNative this ignores shown, so a rendered native still counts as
        // loaded.
        return nativeAd != null && nativeAd.isFresh();
    }

    @Override
    public boolean showNative(Context context, View container) {
        if (format != AdType.NATIVE) {
            return false;
        }
        if (showCachedNative(context, container)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean loadReward(Context context, final AdListener listener) {
        if (format != AdType.REWARD) {
            return false;
        }
        if (insertLoading) {
            return false;
        }
        // An already loaded reward returns without calling the listener, so the caller hears
        // nothing in that case; nor does it when a load is already in progress.
        if (isRewardLoaded()) {
            return false;
        }
        insertLoading = true;
        // No timeout is posted for reward loads: the flag clears only in onError or onAdLoaded.
        final RewardedVideoAd rewardAd = new RewardedVideoAd(context, this.unitId);
        rewardAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.info("AdMgr", "onError msg:" + adError.getErrorMessage());
                // Cleared before the listener is told, so the listener may request a new load at
                // once.
                insertLoading = false;
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            // The SDK's impression is reported as onShown.
            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onShown();
                }
            }

            // Completion is reported as onRewarded; this class never calls the listener's
            // onCompleted.
            @Override
            public void onRewardedVideoCompleted() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onAdLoaded(Ad adv) {
                Logger.info("AdMgr", "onAdLoaded Suc.");
                // Each successful load replaces the cached reward entry.
                FacebookAd.this.rewardHolder = new CacheEntry<>(rewardAd);
                insertLoading = false;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

        });
        rewardAd.loadAd();
        // The return value is always false. The outcome reaches the caller only through the
        // listener.
        return false;
    }

    @Override
    public boolean showReward(Context context) {
        if (format != AdType.REWARD) {
            return false;
        }
        if (showRewardNow()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the video and drops the entry, so a second call returns false until a new load
     * completes.
     */
    public boolean showRewardNow() {
        if (isRewardLoaded()) {
            rewardHolder.value.show();
            rewardHolder = null;
            Logger.info("AdMgr", withSuffix("fb_reward_show"));
            StatsQueue.getInstance().enqueueWithParam("ad_result",
                    withSuffix("fb_reward_show"), unitId, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isRewardLoaded() {
        // Requires a fresh cache entry and a loaded ad in it.
        return rewardHolder != null && rewardHolder.isFresh() && rewardHolder.value.isAdLoaded();
    }

    public void releasePreviousNative() {
        if (previousNativeAd != null) {
            previousNativeAd.release();
            previousNativeAd = null;
        }
    }

    /**
     * Public without a format check; nativeAd is set only by loadNative, so on any other format
     * this returns false.
     */
    public boolean showCachedNative(final Context context, final View container) {
        // Rendering does not clear nativeAd, so the same fresh native can be rendered again until
        // its 55 minutes pass. shown only allows loadNative to fetch a replacement.
        if (nativeAd != null && nativeAd.isFresh()) {
            if (bannerStyle) {
                renderBannerNativeAd(nativeAd.getAd(), context, container);
            } else {
                renderNativeAd(nativeAd.getAd(), context, container);
            }
            nativeAd.shown = true;
            // The old native is released only after the container holds the new view.
            releasePreviousNative();
            Logger.info("AdMgr", withSuffix("fb_native_show"));
            StatsQueue.getInstance().enqueueWithParam("ad_result",
                    withSuffix("fb_native_show"), unitId, false);
            return true;
        }
        return false;
    }

    private void renderNativeAd(NativeAd nativeAd, Context context, View containerLayout) {
        // Inflated with no parent, so the view takes its layout parameters from the container when
        // added.
        View adView = LayoutInflater.from(context).inflate(R.layout.fb_native_ad_layout, null);
        ImageView adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView sponsoredLabelView = (TextView) adView.findViewById(R.id.native_ad_sponsored);
        TextView adTitleView = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView adBodyView = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView adMediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        Button adCallToActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        // A new AdChoicesView is built on each render, inside the freshly inflated layout.
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        adTitleView.setText(nativeAd.getAdvertiserName());
        // Setting the Text
        sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());
        adBodyView.setText(nativeAd.getAdBodyText());
        // INVISIBLE, not GONE, so the button keeps its space in the layout.
        adCallToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adCallToActionButton.setText(nativeAd.getAdCallToAction());
        // Only the media view and the call-to-action are registered as clickable. The title and
        // body are not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adMediaView);
        clickableViews.add(adCallToActionButton);

        // The media view and icon view are handed over for the SDK to fill; the texts above are
        // set by this code.
        nativeAd.registerViewForInteraction(adView, adMediaView, adIconView, clickableViews);
        // The container must be a ViewGroup; the cast throws ClassCastException otherwise.
        ViewGroup containerGroup = (ViewGroup) containerLayout;
        // Clearing first keeps repeated renders from stacking ad views in the container.
        containerGroup.removeAllViews();
        containerGroup.addView(adView);
    }

    /**
     * containerLayout is final because the close listener below hides it.
     */
    private void renderBannerNativeAd(NativeAd nativeAd, Context context, final View containerLayout) {
        View adView = LayoutInflater.from(context).inflate(R.layout.fb_banner_native_ad, null);
        // In the banner layout a MediaView serves as the icon, and there is no separate main media
        // view.
        MediaView adIconView = (MediaView) adView.findViewById(R.id.native_icon_view);
        TextView sponsoredLabelView = (TextView) adView.findViewById(R.id.native_ad_sponsored);
        TextView adTitleView = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView adBodyView = (TextView) adView.findViewById(R.id.native_ad_body);
        Button adCallToActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // iv_close must exist in the banner layout, since the listener is set on it without a null
        // check.
        View ivClose = adView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("AdMgr", withSuffix("fb_native_close"));
                StatsQueue.getInstance().enqueueWithParam("ad_result",
                        withSuffix("fb_native_close"), unitId, false);
                // The whole container is hidden. Later renders add the view back but never make
                // the container visible again.
                containerLayout.setVisibility(View.GONE);
            }
        });

        adTitleView.setText(nativeAd.getAdvertiserName());
        sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());
        adBodyView.setText(nativeAd.getAdBodyText());
        adCallToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adCallToActionButton.setText(nativeAd.getAdCallToAction());
        List<View> clickableViews = new ArrayList<>();
        // In the banner layout only the call-to-action is registered as clickable.
        clickableViews.add(adCallToActionButton);

        nativeAd.registerViewForInteraction(adView, adIconView, clickableViews);
        ViewGroup containerGroup = (ViewGroup) containerLayout;
        containerGroup.removeAllViews();
        containerGroup.addView(adView);
    }

    /**
     * Holds one loaded native with its load time; shown only gates reloads, while isFresh gates
     * every render.
     */
    private static class CachedNative {

        NativeAd nativeAd;

        long loadedAt;
        boolean shown;
        boolean banner;

        /**
         * The 55-minute freshness clock starts at construction, which happens in onAdLoaded, not
         * when the request was sent.
         */
        public CachedNative(NativeAd nativeAd, boolean banner) {
            this.nativeAd = nativeAd;
            this.banner = banner;
            this.loadedAt = System.currentTimeMillis();
            this.shown = false;
        }

        public boolean isFresh() {
            // 55 minutes = 3,300,000 ms since construction.
            return System.currentTimeMillis() - loadedAt < TimeUnit.MINUTES.toMillis(55);
        }

        public NativeAd getAd() {
            return nativeAd;
        }

        /**
         * The field is nulled after release, so repeated calls do nothing.
         */
        public void release() {
            if (nativeAd != null) {
                nativeAd.unregisterView();
                nativeAd.destroy();
                nativeAd = null;
            }
        }
    }

    /**
     * The interstitial counterpart of CachedNative, with a 30-minute lifetime and no release
     * method.
     */
    private static class CachedInterstitial {

        InterstitialAd interstitialAd;

        long loadedAt;
        boolean shown;

        public CachedInterstitial(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
            this.loadedAt = System.currentTimeMillis();
            this.shown = false;
        }

        public boolean isFresh() {
            // 30 minutes = 1,800,000 ms since construction.
            return System.currentTimeMillis() - loadedAt < TimeUnit.MINUTES.toMillis(30);
        }

        public InterstitialAd getAd() {
            return interstitialAd;
        }
    }

    /**
     * The base run() does nothing; the two fields below override it. There is one task per format,
     * and the loading guards stop a second load from rebinding its listener while one is pending.
     */
    class TimeoutTask implements Runnable {

        /**
         * The listener of the latest load that posted this task; run reports failure to it.
         */
        AdCallback listener;
        public void setListener(AdCallback listenerin){
            listener = listenerin;
        }
        public void run() {

        }
    }

    /**
     * Posted 25 s after loadAd; a run that fires means neither SDK callback arrived in time.
     */
    private TimeoutTask insertTimeout = new TimeoutTask() {
        public void run() {
            // Clearing the loading flag lets a new load start. Setting the timed-out flag mutes
            // the stat that a late error callback would otherwise log.
            insertLoading = false;
            insertTimedOut = true;
            // Drops any other pending post of this same runnable.
            handler.removeCallbacks(this);
            // A null listener is tolerated, and the stats below are queued either way.
            if (listener != null) {
                listener.onFailure();
            }
            // Queued as code 999 under the same failed event the SDK error uses, so timeouts and
            // real errors differ only by code.
            StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                    withSuffix("fb_main_insert_failed"), String.valueOf(999), false);
            Logger.info("AdMgr", withSuffix("fb_main_insert_failed") + " Error code: 999 internet timeout!");
        }
    };

    /**
     * Same steps as insertTimeout, for the native flags and failed event.
     */
    private TimeoutTask nativeTimeout = new TimeoutTask() {
        @Override
        public void run() {
            nativeLoading = false;
            nativeTimedOut = true;
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onFailure();
            }
            StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                    withSuffix("fb_native_failed"), String.valueOf(999), false);
            Logger.info("AdMgr", withSuffix("fb_native_failed") + " Error code: 999 internet timeout!");
        }
    };

}
