/*
 * Every screen goes through one fixed onCreate order. onPreCreate runs first, then the layout is
 * set, the fields are injected and the keep-screen-on preference is applied. onViewCreated runs
 * after that, and the system bars are hidden last.
 */
package com.cyvotor.calculator.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.util.injection.ViewInjector;
import com.cyvotor.calculator.work.AppPrefs;

/**
 * Base of the app's screens: sets the layout of getLayoutId (none for 0), fills the
 * {@link com.cyvotor.calculator.util.injection.InjectView} fields, then hands over to onViewCreated.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    public abstract void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras);

    protected void onPreCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout exists.
        onPreCreate();
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips setContentView, but injection and onViewCreated still run.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Injection must follow setContentView so that the views it looks up already exist.
        ViewInjector.inject(this);
        setKeepScreenOn(AppPrefs.isLightsOnEnabled());
        // android.R.id.content is the frame that holds the layout root.
        onViewCreated(findViewById(android.R.id.content), savedInstanceState, getIntent().getExtras());
        hideSystemUi();
    }

    protected void hideSystemUi() {
        // The navigation bar hides, and with sticky immersive mode an edge swipe shows it only for
        // a moment before it hides again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The layout's toolbar with the title and a back arrow that closes the screen.
     */
    protected void setupToolbar(String title) {
        // The layout must contain R.id.toolbar with an R.id.tv_title child, or the calls below
        // throw NullPointerException.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_back);
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title is shown in the custom TextView, so the action bar's own title is turned
            // off to avoid showing it twice.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
