/*
 * Splash screen that waits 200 ms, then opens MainActivity and finishes itself. Each time it
 * resumes it asks AdManager to preload ads, once AdManager is initialized.
 */
package com.cyvotor.calculator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.application.SuperCalcApplication;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onPreCreate() {
        super.onPreCreate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        // postDelayed on the content view runs openMainActivity on the main thread after 200 ms.
        contentView.postDelayed(this::openMainActivity, 200);
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, com.cyvotor.calculator.ui.activity.MainActivity.class);
        startActivity(intent);
        // Finishing the splash means the back button from MainActivity does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSplashAd();
    }

    private void showSplashAd() {
        if (AdManager.getInstance().isInitialized()) {
            AdManager.getInstance().preloadAds(SuperCalcApplication.getAppContext());
        }
    }

    /**
     * Empty override, so whatever BaseActivity does in hideSystemUi does not run on this screen.
     */
    @Override
    protected void hideSystemUi() {
    }
}
