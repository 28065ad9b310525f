/*
 * BaseActivity subclass whose layout id is 0 and whose onViewCreated does nothing.
 */
package com.cyvotor.calculator.ui.activity;

import android.os.Bundle;
import android.view.View;

public class NoNetworkActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {

    }
}
