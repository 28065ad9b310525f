/*
 * Reads height, weight and optional age from text fields, plus a gender chosen from a popup. It
 * computes BMI and BMR with BodyMetrics. The BMR is shown on the screen, and the BMI goes to a
 * result dialog together with the height.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.ui.dialog.BMIShowResultDialog;
import com.cyvotor.calculator.ui.widget.BMIPopupView;
import com.cyvotor.calculator.work.BodyMetrics;

/**
 * The BMI tool: height and weight give the BMI in BMIShowResultDialog; with the age and gender
 * the screen also shows the basal metabolic rate.
 */
public class BMIActivity extends BaseActivity {
    private EditText heightEdit;
    private EditText weightEdit;
    private EditText ageEdit;
    private TextView genderView;
    private TextView bmrView;
    /**
     * 1 male, 0 female, as BodyMetrics.calculateBmr takes it.
     */
    private int gender = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bmi;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        setupToolbar(getString(R.string.bmi_calculation));
        heightEdit = findViewById(R.id.et_height);
        weightEdit = findViewById(R.id.et_weight);
        ageEdit = findViewById(R.id.et_age);
        genderView = findViewById(R.id.tv_gender);
        bmrView = findViewById(R.id.tv_bmr);
        genderView.setOnClickListener(this::chooseGender);
        findViewById(R.id.btn_calculate).setOnClickListener(v -> calculate());
    }

    private void chooseGender(View anchor) {
        BMIPopupView menu = new BMIPopupView(this);
        // The last argument marks the current choice: 0 for male, 1 for female.
        menu.setItems(getString(R.string.male), getString(R.string.female), gender == 1 ? 0 : 1);
        // A focusable popup, so back or a tap outside closes it; each item also dismisses it after
        // setting the gender.
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setListener(new BMIPopupView.OnMenuActionListener() {
            @Override
            public void onFirstItemClick() {
                setGender(1);
                popup.dismiss();
            }

            @Override
            public void onSecondItemClick() {
                setGender(0);
                popup.dismiss();
            }

            @Override
            public void onBackPressed() {
                popup.dismiss();
            }
        });
        popup.showAsDropDown(anchor);
    }

    private void setGender(int gender) {
        this.gender = gender;
        genderView.setText(gender == 1 ? R.string.male : R.string.female);
    }

    /**
     * A blank or non-numeric field reads as 0, which calculate treats as not given.
     */
    private static float valueOf(EditText edit) {
        try {
            return Float.parseFloat(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Without a height and a weight nothing is computed.
     */
    private void calculate() {
        float height = valueOf(heightEdit);
        float weight = valueOf(weightEdit);
        // Zero or negative counts as missing, so a bad height or weight never reaches BodyMetrics.
        if (height <= 0 || weight <= 0) {
            return;
        }
        float age = valueOf(ageEdit);
        // Without a positive age the BMR line is cleared, but the BMI is still shown.
        bmrView.setText(age > 0 ? getString(R.string.txt_bmr,
                BodyMetrics.formatDecimal(BodyMetrics.calculateBmr(height, weight, age, gender))) : "");
        BMIShowResultDialog dialog = new BMIShowResultDialog(this);
        dialog.showResult(BodyMetrics.calculateBmi(height, weight), height);
        dialog.show();
    }
}
