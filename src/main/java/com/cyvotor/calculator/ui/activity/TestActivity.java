/*
 * Reuses the calculator result layout. Its title bar back icon calls onBackPressed, and its two
 * MathFormulaView widgets are filled with fixed sample formulas.
 */
package com.cyvotor.calculator.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.settings.OutputFormat;
import com.cyvotor.calculator.ui.widget.MathFormulaView;

public class TestActivity extends BaseActivity {

    private boolean isFlagged = false;
    private MathFormulaView inputView;
    private MathFormulaView resultView;
    private OutputFormat displayMode = OutputFormat.FRACTION;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator_result;
    }

    private void initTitleBar() {
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this::onNavigationClick);

        tvTitle.setText(getString(R.string.txt_cal_result));
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        initTitleBar();

        inputView = contentView.findViewById(R.id.math_view_input);
        resultView = contentView.findViewById(R.id.math_view);

        // Each formula is wrapped in $$ delimiters and the pieces are joined end to end. The
        // result string repeats each input with its sum, for example 1+1=2.
        inputView.setText("$$1+1$$$$1+2$$$$1+3$$$$1+4$$$$1+5$$$$1+6$$$$1+7$$");
        resultView.setText("$$1+1=2$$$$1+2=3$$$$1+3=4$$$$1+4=5$$$$1+5=6$$$$1+6=7$$$$1+7=8$$");
    }
}
