/*
 * Robolectric tests of AdManager's scene handling. Each test begins from TestApp.reset's
 * Application and the re-initialised singleton. preload runs the loads and drains the main looper
 * so their callbacks have finished before assertions. The tests cover which network's provider
 * receives the preloaded scenes, how a saved show_interval policy blocks a repeat interstitial,
 * the load–show–reward callback order, and how an is_show=false policy stops both an interstitial
 * and a reward video while other scenes still load.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.AdPolicyStore;
import com.cyvotor.calculator.ad.InsertAdHandlerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private Application app;
    private AdManager ads;

    /**
     * AdManager is a singleton, so init is called again with each test's new Application.
     */
    @Before
    public void setUp() {
        app = TestApp.reset();
        ads = AdManager.getInstance();
        ads.init(app);
    }

    private void preload() {
        ads.preloadAds(app);
        // Loading results arrive through posts to the main looper. Without this idle, the
        // hasInsertAd checks would run before any ad is ready.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the handler activity that showMainInsert started, if it started one.
     */
    private Intent runStartedInsert() {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            // The first activity started must be the handler. Creating it lets it go on to start
            // the ad's own screen, which the caller reads next.
            assertEquals(InsertAdHandlerActivity.class.getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(InsertAdHandlerActivity.class, started).create();
        }
        return started;
    }

    @Test
    public void preloadLoadsTheMappedScenesFromTheFirstNetwork() {
        preload();
        // Both interstitial scenes and the bottom native banner must be on provider "1". Provider
        // "2" must hold none of them, showing that only the first network is loaded.
        for (String scene : new String[]{AdConfig.SceneIds.MAIN_INSERT, AdConfig.SceneIds.BG_INSERT}) {
            assertTrue(scene, ads.getProvider("1").hasInsertAd(scene));
        }
        assertTrue(ads.getProvider("1").hasNativeAd(AdConfig.SceneIds.BOTTOM_NATIVE_BANNER));
        assertFalse(ads.getProvider("2").hasInsertAd(AdConfig.SceneIds.MAIN_INSERT));
    }

    @Test
    public void mainInsertShowsOnceThenNotInsideTheShowInterval() throws Exception {
        // The policy is saved before preload so that it already applies when the first show
        // happens.
        AdPolicyStore.savePolicy(AdConfig.SceneIds.MAIN_INSERT, new JSONObject().put("show_interval", 30));
        preload();
        ads.showMainInsert(app);
        assertTrue(runStartedInsert() != null);
        // The handler started the ad SDK's full-screen activity, and showing uses up the cached
        // ad, so provider "1" no longer holds it.
        Intent adScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(com.facebook.ads.AudienceNetworkActivity.class.getName(), adScreen.getComponent().getClassName());
        assertFalse(ads.getProvider("1").hasInsertAd(AdConfig.SceneIds.MAIN_INSERT));

        // Reloading refills the cache first. That way the null below can only come from the show
        // interval and not from a missing ad.
        preload();
        assertTrue(ads.getProvider("1").hasInsertAd(AdConfig.SceneIds.MAIN_INSERT));
        ads.showMainInsert(app);
        assertNull(runStartedInsert());
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        // No video is held before the request, so showRewardAd has to load one itself.
        assertFalse(ads.hasIncentiveVideo());
        ads.showRewardAd(activity, "key_incentive_video", new AdManager.AdListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
                // Showing from onLoaded chains load, show and reward inside one looper drain,
                // giving the exact order asserted below with no "failed".
                ads.showIncentiveVideo(activity);
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded, rewarded]", events.toString());
    }

    @Test
    public void policyWithShowOffStopsItsAd() throws Exception {
        // Only these two scenes are switched off. BG_INSERT still loading shows that the policy
        // applies per scene.
        AdPolicyStore.savePolicy(AdConfig.SceneIds.MAIN_INSERT, new JSONObject().put("is_show", false));
        AdPolicyStore.savePolicy(AdConfig.SceneIds.INCENTIVE_VIDEO, new JSONObject().put("is_show", false));
        preload();
        assertFalse(ads.getProvider("1").hasInsertAd(AdConfig.SceneIds.MAIN_INSERT));
        assertTrue(ads.getProvider("1").hasInsertAd(AdConfig.SceneIds.BG_INSERT));
        ads.showMainInsert(app);
        // Not even the handler activity is started when the scene's policy is off.
        assertNull(shadowOf(app).getNextStartedActivity());

        List<String> events = new ArrayList<>();
        ads.showRewardAd(Robolectric.buildActivity(Activity.class).setup().get(), AdConfig.SceneIds.INCENTIVE_VIDEO, new AdManager.AdListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }
        });
        ShadowLooper.idleMainLooper();
        // With is_show off, the reward request reports only failure, never loaded or rewarded.
        assertEquals("[failed]", events.toString());
    }
}
