/*
 * Wraps one AdMob ad unit of a single format (interstitial, rewarded video or native) behind the
 * BaseAd load/show contract. Each load method returns early when the format does not match, when a
 * load is already in flight, or when a usable ad is already cached. Otherwise it starts an SDK
 * request whose callbacks store the result with a load timestamp, clear the loading flag, log
 * analytics events and notify the caller. Show methods use the cached ad only while it is fresh,
 * then drop it (interstitial, reward) or mark it shown (native). Native ads rotate through
 * nativeAd and oldNativeAd, so the previous ad is destroyed only after a newer one is shown.
 */
package com.cyvotor.calculator.ad.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.framework.utils.log.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdmobAd extends BaseAd {


    /**
     * Cached interstitial with its load time. The load callback sets it and showInsertNow clears
     * it, so each loaded interstitial is shown at most once.
     */
    private CacheEntry<InterstitialAd> insertAd;
    /**
     * Cached rewarded video. It counts as ready only while fresh and while the SDK object reports
     * isLoaded, and showRewardNow clears it.
     */
    private CacheEntry<RewardedVideoAd> rewardAd;
    /**
     * Most recently loaded native ad. Unlike the other caches it is not cleared on show; its shown
     * flag lets loadNative fetch a replacement while it is still displayed.
     */
    private NativeAdHolder nativeAd;
    /**
     * Holds the replaced native ad until a newer one is rendered or a further load replaces it.
     */
    private NativeAdHolder oldNativeAd;
    /**
     * Each flag is set before its SDK request and cleared in both the loaded and the failed
     * callback; while it is true, another load call for that format returns without a request.
     */
    private boolean insertLoading = false;
    private boolean rewardLoading = false;
    private boolean nativeLoading = false;

    /**
     * Passes priority 2 to the base class; bannerStyle stays false until setBannerStyle is called.
     */
    public AdmobAd(AdConfig.AdType format, String unitId, String suffix) {
        super(format, unitId, suffix, 2);
    }

    @Override
    public boolean showInsert(Context context) {
        // Returns false for a unit configured for any other format; otherwise the result is
        // whatever showInsertNow reports.
        if (format != AdConfig.AdType.INSERT) {
            return false;
        }
        if (showInsertNow()) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void loadInsert(Context context, final AdManager.AdCallback callback) {
        if (format != AdConfig.AdType.INSERT) {
            return;
        }
        if (insertLoading) {
            return;
        }
        if (insertAd != null && insertAd.isFresh()) {
            return;
        }
        insertLoading = true;

        // Loading and done events carry the unit id as parameter, while failure events carry the
        // error code instead.
        StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                , withSuffix("admob_insert_loading"), unitId, false);
        Logger.info("AdMgr", withSuffix("admob_insert_loading"));
        // A new InterstitialAd is built for each request, and the cache receives it only in
        // onAdLoaded, so a failed request leaves any earlier entry untouched.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Creating the entry records the current time, which starts the 55-minute
                // freshness window.
                insertAd = new CacheEntry<>(interstitialAd);
                insertLoading = false;
                Logger.info("AdMgr", withSuffix("admob_insert_done"));
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                        , withSuffix("admob_insert_done"), unitId, false);
                AdManager.notifySuccess(callback);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                insertLoading = false;
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                        , withSuffix("admob_insert_failed"), String.valueOf(errorCode), false);

                Logger.info("AdMgr", withSuffix("admob_insert_failed") + " Error code:" + errorCode);
                AdManager.notifyFailure(callback);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            // The interstitial click statistic is recorded only from this callback; onAdOpened and
            // onAdClosed do nothing.
            @Override
            public void onAdLeftApplication() {
                Logger.info("AdMgr", withSuffix("admob_insert_click"));
                StatsQueue.getInstance().enqueueWithParam("ad_result"
                        , withSuffix("admob_insert_click"), unitId, false);
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        interstitialAd.loadAd(request);
    }

    @Override
    public boolean isInsertLoaded() {
        return insertAd != null && insertAd.isFresh();
    }

    /**
     * Public entry that skips the format check in showInsert. Clearing insertAd right after show()
     * makes isInsertLoaded false, so the next loadInsert requests a new interstitial.
     */
    public boolean showInsertNow() {
        if (insertAd == null || !insertAd.isFresh()) {
            return false;
        }
        insertAd.getValue().show();
        insertAd = null;
        Logger.info("AdMgr", withSuffix("admob_insert_show"));
        StatsQueue.getInstance().enqueueWithParam("ad_result"
                , withSuffix("admob_insert_show"), unitId, false);
        return true;
    }

    @Override
    public boolean showNative(Context context, View parent) {
        // Same pattern as showInsert: format gate first, then the result of showNativeNow.
        if (format != AdConfig.AdType.NATIVE) {
            return false;
        }
        if (showNativeNow(context, parent)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNativeLoaded() {
        return nativeAd != null && nativeAd.isFresh();
    }

    /**
     * Picks the layout by bannerStyle: renderBannerAd adds a close button, and renderNativeAd
     * switches between video and image content. Only after rendering is the ad in oldNativeAd
     * destroyed.
     */
    public boolean showNativeNow(Context context, View parent) {
        if (nativeAd == null || !nativeAd.isFresh()) {
            return false;
        }
        if (bannerStyle) {
            renderBannerAd(nativeAd.getNativeAd(), context, parent);
        } else {
            renderNativeAd(nativeAd.getNativeAd(), context, parent);
        }

        // Marking the ad shown lets loadNative fetch the next one while this one stays cached.
        nativeAd.shown = true;
        releaseOldNative();
        Logger.info("AdMgr", withSuffix("admob_native_show"));
        StatsQueue.getInstance().enqueueWithParam("ad_result"
                , withSuffix("admob_native_show"), unitId, false);
        return true;
    }

    @Override
    public void loadNative(final Context context, final AdManager.AdCallback callback) {
        if (format != AdConfig.AdType.NATIVE) {
            return;
        }
        if (nativeLoading) {
            return;
        }
        if (nativeAd != null && nativeAd.isFresh() && !nativeAd.shown) {
            return;
        }
        nativeLoading = true;
        StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                , withSuffix("admob_native_loading"), unitId, false);
        // Both isBanner and isNative are passed as true, so requestNative always gets past its
        // guard from here.
        requestNative(context, true, true, new NativeAdListener() {
            @Override
            public void onLoaded(UnifiedNativeAd loadedAd) {
                Logger.info("AdMgr", withSuffix("admob_native_done"));
                // On the first successful load there is no earlier ad to keep, so the holder is
                // created directly.
                if (nativeAd == null) {
                    nativeAd = new NativeAdHolder(loadedAd);
                } else {
                    // The current ad is kept as oldNativeAd rather than released, because it may
                    // still be on screen. It is released after the next successful showNativeNow,
                    // or here, when a further load replaces it first.
                    releaseOldNative();
                    oldNativeAd = nativeAd;
                    nativeAd = new NativeAdHolder(loadedAd);
                }

                nativeLoading = false;
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                        , withSuffix("admob_native_done"), unitId, false);
                AdManager.notifySuccess(callback);
                // Only the bottom native banner scene announces its load with an app-wide
                // broadcast.
                if (TextUtils.equals(AdConfig.SceneIds.BOTTOM_NATIVE_BANNER, suffix)) {
                    broadcastLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // On failure, any cached nativeAd, whether shown or stale, stays in place.
                nativeLoading = false;
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                        , withSuffix("admob_native_failed"), String.valueOf(errorCode), false);
                Logger.info("AdMgr", withSuffix("admob_native_failed"));
                AdManager.notifyFailure(callback);
            }
        });
    }

    @Override
    public boolean loadReward(final Context context, final AdManager.AdListener listener) {
        if (format != AdConfig.AdType.REWARD) {
            Logger.info("AdMgr", "提前返回");
            return false;
        }

        if (rewardLoading) {
            Logger.info("AdMgr", "提前返回");
            return false;
        }

        // A cached reward suppresses the request only if it is fresh and the SDK object still
        // reports it as loaded.
        if (rewardAd != null && rewardAd.isFresh() && rewardAd.value.isLoaded()) {
            Logger.info("AdMgr", "提前返回");
            return false;
        }
        rewardLoading = true;
        StatsQueue.getInstance().enqueueWithParam("ad_preload_result", withSuffix("admob_reward_loading"), unitId, false);
        Logger.info("AdMgr", withSuffix("admob_reward_loading"));
        final RewardedVideoAd reward = MobileAds.getRewardedVideoAdInstance(context);
        // Callbacks are not mapped one-to-one onto AdManager.AdListener: video start is forwarded
        // as onClicked, leaving the application as onCompleted, and onRewardedVideoCompleted
        // forwards nothing.
        reward.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result", withSuffix("admob_reward_done"), unitId, false);
                Logger.info("AdMgr", withSuffix("admob_reward_done"));
                rewardLoading = false;
                // The entry is created only on success, so isRewardLoaded stays false after a
                // failed load.
                rewardAd = new CacheEntry<>(reward);
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.info("AdMgr", "onRewardedVideoAdOpened");
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.info("AdMgr", "onRewardedVideoStarted");
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.info("AdMgr", "onRewardedVideoAdClosed");
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                StatsQueue.getInstance().enqueue("ad_result", withSuffix("admob_video_click"), false);
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result"
                        , withSuffix("admob_reward_failed"), String.valueOf(errorCode), false);
                Logger.info("AdMgr", withSuffix("admob_reward_failed") + " errcode=" + errorCode);
                rewardLoading = false;
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // Unlike the interstitial, whose unit id is set on the object, the reward request passes
        // unitId to loadAd.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        reward.loadAd(unitId, request);

        return true;
    }

    @Override
    public boolean showReward(Context context) {
        if (format != AdConfig.AdType.REWARD) {
            return false;
        }
        if (showRewardNow()) {
            return true;
        }
        return false;
    }

    /**
     * Uses isRewardLoaded as the readiness check, then clears rewardAd so the next loadReward
     * requests a new video.
     */
    public boolean showRewardNow() {
        if (isRewardLoaded()) {
            rewardAd.getValue().show();
            rewardAd = null;
            Logger.info("AdMgr", withSuffix("admob_reward_show"));
            StatsQueue.getInstance().enqueueWithParam("ad_result", withSuffix("admob_reward_show"), unitId, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isRewardLoaded() {
        return rewardAd != null && rewardAd.isFresh() && rewardAd.value.isLoaded();
    }

    /**
     * Destroys and forgets the previous native ad; with nothing held, the call does nothing.
     */
    public void releaseOldNative() {
        if (oldNativeAd != null) {
            oldNativeAd.release();
            oldNativeAd = null;
        }
    }

    /**
     * Builds an AdLoader for unitId that hands a loaded unified native ad or a failure code to the
     * given listener, with video starting muted. The two flags only gate the request: when both
     * are false, it returns without calling the listener.
     */
    public void requestNative(final Context context, boolean isBanner, boolean isNative
            , final NativeAdListener listener) {
        if (!isBanner && !isNative) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd loadedAd) {
                listener.onLoaded(loadedAd);
            }
        };
        builder.forUnifiedNativeAd(loadedListener);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        // Native clicks are logged in the loader's listener, so they are counted for both banner
        // and full renderings.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onFailed(errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.info("AdMgr", withSuffix("admob_native_click"));
                StatsQueue.getInstance().enqueueWithParam("ad_result"
                        , withSuffix("admob_native_click"), unitId, false);
            }
        }).build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest request = requestBuilder.build();
        adLoader.loadAd(request);
    }

    /**
     * Inflates the full native layout, binds the asset views and fills each asset or hides its
     * view. It then registers the ad with setNativeAd and replaces all children of parent, which
     * is cast to ViewGroup.
     */
    private void renderNativeAd(final UnifiedNativeAd nativeAd
            , Context context, View parent) {


        final UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.admob_native_ad, null);
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        // 获取MediaView和备用ImageView的引用
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // 有视频时使用MediaView，否则用ImageView显示第一张图片
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            if (!images.isEmpty()) {
                ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Every text and icon asset follows one rule: a null asset hides its view, and a present
        // one fills the view and makes it visible.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is registered only after all asset views are assigned and filled.
        adView.setNativeAd(nativeAd);

        // Whatever the container already holds, such as an earlier ad, is removed before the new
        // view is added.
        ViewGroup adContainer = (ViewGroup) parent;
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }


    /**
     * Same asset binding as renderNativeAd on the compact banner layout, without the media/image
     * switch, plus a close button.
     */
    private void renderBannerAd(final UnifiedNativeAd nativeAd
            , Context context, final View parent) {


        final UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.admob_banner_native_ad, null);

        VideoController vc = nativeAd.getVideoController();
                   vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
               @Override
               public void onVideoEnd() {
                   super.onVideoEnd();
               }
           });


        adView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the whole container rather than removing the ad view, so the view
                // stays attached until the next render replaces it.
                parent.setVisibility(View.GONE);
                Logger.info("AdMgr",withSuffix("admob_native_close"));
                StatsQueue.getInstance().enqueueWithParam("ad_result", withSuffix("admob_native_close"),unitId, false);
            }
        });

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        ViewGroup adContainer = (ViewGroup) parent;
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }
    /**
     * Native counterpart of CacheEntry with the same 55-minute freshness window. It adds the shown
     * flag used by loadNative and a release method that destroys the SDK ad.
     */
    private static class NativeAdHolder {
        UnifiedNativeAd nativeAd;
        long loadedAt;
        boolean shown;

        public NativeAdHolder(UnifiedNativeAd nativeAd) {
            this.nativeAd = nativeAd;
            this.loadedAt = System.currentTimeMillis();
            this.shown = false;
        }

        public boolean isFresh() {
            // Freshness is strictly under 55 minutes: an ad loaded 3,299,999 ms ago is fresh, and
            // one loaded 3,300,000 ms ago is not.
            return System.currentTimeMillis() - loadedAt < TimeUnit.MINUTES.toMillis(55);
        }

        public UnifiedNativeAd getNativeAd() {
            return nativeAd;
        }

        /**
         * Nulling the reference after destroy makes a second release do nothing.
         */
        public void release() {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
    }

    /**
     * Used by requestNative: onLoaded receives the loaded ad, and onFailed receives the SDK error
     * code.
     */
    public interface NativeAdListener {
        void onLoaded(UnifiedNativeAd loadedAd);
        void onFailed(int errCode);
    }

}
