/*
 * Inflates the object-vision result layout and looks up its RecyclerView. The shown code gives the
 * list no adapter or data.
 */
package com.cyvotor.calculator.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvotor.calculator.R;

public class ObjectResultActivity extends BaseActivity {
    RecyclerView resultList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result_object_vision;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        resultList = findViewById(R.id.rv_result);
    }
}
