/*
 * Shows a computed BMI in a themed dialog: a coloured band label, the text "BMI=value", the weight
 * range that would give a BMI from 18.5 to 25 at the given height, and a partial-circle gauge. The
 * constructor inflates the layout and caches its views, so showResult can be called any time after
 * construction. The OK button only dismisses.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.widget.ProgressPartCircleView;
import com.cyvotor.calculator.work.BodyMetrics;
import com.cyvotor.framework.utils.AppContext;

public class BMIShowResultDialog extends Dialog {

    TextView healthView, healthDescView, bmiView;
    View contentView;
    ProgressPartCircleView progressView;
    Button okButton;

    public BMIShowResultDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    public BMIShowResultDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_bmi_show_result);
        contentView = findViewById(R.id.ll_context);
        okButton = (Button) findViewById(R.id.btn_ok);
        healthView = (TextView) findViewById(R.id.tv_health);
        healthDescView = (TextView) findViewById(R.id.tv_health_desc);
        progressView = (ProgressPartCircleView) findViewById(R.id.progress_view);
        bmiView = (TextView) findViewById(R.id.tv_bmi);
        // Gauge scale runs from 0 to 100, matching the progress value derived from the BMI in
        // showResult.
        progressView.setMax(100);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * height is passed straight to BodyMetrics to turn BMI 18.5 and 25 back into weights, so it
     * must use the unit that helper expects.
     */
    public void showResult(float BMI, float height) {
        String healthText = "";
        float normalMinWeight = BodyMetrics.calculateWeightForBmi(18.5f, height);
        float normalMaxWeight = BodyMetrics.calculateWeightForBmi(25.0f, height);
        int colorId = 0;
        // Maps BMI onto the 0..100 gauge, truncated toward zero: BMI 22 gives 24.42, which becomes
        // 24, and a BMI of about 90 fills the gauge.
        double rotation = 1.11* BMI;
        int bmiRotation = (int)rotation;
        // Bands: above 30 is red, 25 to 30 yellow, 18.5 to below 25 green, and above 10 to below
        // 18.5 blue. A BMI of 10 or less, or 99 or more, matches none, so the label stays empty
        // and colorId stays 0, which is a fully transparent colour.
        if (BMI>30&&BMI<99){
            healthText =  AppContext.getContext().getResources().getString(R.string.fat);
            colorId = AppContext.getContext().getResources().getColor(R.color.bmi_red);
        }else if (BMI<=30&&BMI>=25){
            healthText =  AppContext.getContext().getResources().getString(R.string.overweight);
            colorId = AppContext.getContext().getResources().getColor(R.color.bmi_yellow);
        }else if (BMI<25&&BMI>=18.5){
            healthText =  AppContext.getContext().getResources().getString(R.string.normal);
            colorId = AppContext.getContext().getResources().getColor(R.color.bmi_green);
        }else if (BMI<18.5&&BMI>10){
            healthText =  AppContext.getContext().getResources().getString(R.string.thin);
            colorId = AppContext.getContext().getResources().getColor(R.color.bmi_blue);
        }
        // Plain float concatenation, so the weights appear with however many decimals
        // Float.toString produces.
        String desc = normalMinWeight + "kg ~ " + normalMaxWeight + "kg";
        String bmiStr = AppContext.getContext().getResources().getString(R.string.bmi)+"="+ BodyMetrics.formatDecimal(BMI);
        bmiView.setText(bmiStr);
        setHealthText(healthText);
        contentView.setBackgroundColor(colorId);
        okButton.setTextColor(colorId);
        // The health_desc string resource is a format pattern that receives the weight range as
        // its argument.
        setHealthDesc(String.format(AppContext.getContext().getResources().getString(R.string.health_desc),desc));
        progressView.setProgress(bmiRotation);
    }

    public void setHealthText(String text) {
        healthView.setText(text);
    }

    public void setHealthDesc(String text) {
        healthDescView.setText(text);
    }

    public static class AlertParams {
        public Context context;
        public AlertParams(Context context) {
            this.context = context;
        }
    }
    public static class Builder {

        AlertParams params;
        public Builder(Context context) {
            params = new AlertParams(context);
        }
    }
}
