/*
 * Converts a typed amount between two units of one unit group, starting with the first two units
 * of the "GLENG" group and showing the conversion rate between them. The rate is the right unit's
 * numerator/denominator divided by the left unit's, computed with F.num expressions and stored in
 * the inherited rate field. Keys from KeyboardAdapter arrive in onKeyClick, and tapping either
 * unit view opens SelectUnitActivity with request 1003, whose result replaces that side. Fields
 * used here but not declared here, such as rate, selectingSide, calculatorData, adContainer and
 * the input and output views, come from CalcBaseActivity.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.model.calculator.CalculatorData;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.ui.adapter.KeyboardAdapter;
import com.cyvotor.calculator.ui.widget.CalculatorEditText;
import com.cyvotor.calculator.ui.widget.CustomUnitView;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.calculator.work.model.CalcBaseModel;
import com.cyvotor.calculator.work.model.UnitGroup;

import java.text.DecimalFormat;

import org.matheclipse.core.expression.F;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.interfaces.INum;

public class UnitCalcActivity extends CalcBaseActivity {

    private UnitGroup<CalcBaseModel> unitGroup;

    private CalcBaseModel leftUnit;

    private CalcBaseModel rightUnit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unit_calc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState, Bundle savedViewInstanceState) {
        // Setup happens here rather than in onCreate; with fewer than two units there is nothing
        // to convert between, so the screen is left before any view is touched.
        unitGroup = UnitDataManager.getInstance().getUnitGroup("GLENG");
        if(unitGroup == null || unitGroup.units == null || unitGroup.units.size()<2){
            onBackPressed();
            return;
        }
        leftUnit = unitGroup.units.get(0);
        rightUnit = unitGroup.units.get(1);

        setupToolbar();

        initViews();
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().showNativeAd(AppContext.getContext(), "key_setting_native_banner");
        AdManager.getInstance().showSettingNativeBanner(AppContext.getContext(), adContainer);
    }

    private void setupToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.nav_back);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.unit_calculation));
        setSupportActionBar(mToolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews(){
        keyboardView = (RecyclerView) findViewById(R.id.rv_key_board);
        inputUnitView = (CustomUnitView) findViewById(R.id.custom_input);
        inputEditText = (CalculatorEditText) findViewById(R.id.et_input);
        outputUnitView = (CustomUnitView) findViewById(R.id.custom_output);
        outputEditText = (CalculatorEditText) findViewById(R.id.et_output);
        rateRatioView = (TextView) findViewById(R.id.tv_rate_ratio);

        keyboardView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // KeyboardAdapter gets this activity both as context and as key listener, so each key
        // press comes back to onKeyClick.
        keyboardView.setAdapter(new KeyboardAdapter(this, this, 1));

        updateRateDisplay(leftUnit, rightUnit);
        bindListeners();

        inputEditText.setMaxLength(10);
    }

    private void bindListeners(){
        inputUnitView.setOnClickListener(this);
        outputUnitView.setOnClickListener(this);
        setupEditText(inputEditText);
        inputEditText.addTextChangedListener(this);
    }

    /**
     * Labels come from the leftUnit and rightUnit fields while the rate comes from the parameters;
     * every caller passes those same fields, so both agree. Example: left numerator 1 and
     * denominator 1 with right numerator 5 and denominator 2 give rate 2.5, shown as "1" + left
     * name + "=2.5" + right name; a rate of 100 shows as "100", since the pattern drops trailing
     * zeros and keeps at most six decimals.
     */
    private void updateRateDisplay(CalcBaseModel leftUnit, CalcBaseModel rightUnit){
        String s = "";
        // Whether to add ">" depends only on the left unit's text; when it has none, both labels
        // get one appended.
        if (!this.leftUnit.unit.contains(">")){
            s = ">";
        }
        inputUnitView.setName(this.leftUnit.name);
        inputUnitView.setUnit(this.leftUnit.unit + s);

        outputUnitView.setName(this.rightUnit.name);
        outputUnitView.setUnit(this.rightUnit.unit + s);

        IExpr num11 = F.num(leftUnit.numerator);
        INum num12 = F.num(leftUnit.denominator);
        IExpr num21 = F.num(rightUnit.numerator);
        INum num22 = F.num(rightUnit.denominator);
        try {
            IExpr expr = num11.divide(num12);
            IExpr expr2 = num21.divide(num22);
            rate = expr2.divide(expr);

            DecimalFormat df = new DecimalFormat("#.######");
            String text = "1" + leftUnit.name + "="
                    + df.format(rate.evalDouble())
                    + rightUnit.name;
            rateRatioView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }

    }

    private void swapUnits(){
        CalcBaseModel temp = leftUnit;
        leftUnit = rightUnit;
        rightUnit = temp;
        // Swapping turns the rate into its reciprocal, e.g. 2.5 becomes 0.4.
        updateRateDisplay(leftUnit, rightUnit);
    }

    @Override
    public void onKeyClick(View v, CalcKey key) {
        // Created on the first key press if nothing has set it yet, so the Clear branch always has
        // an object whose output it can reset.
        if (calculatorData == null) {
            calculatorData = new CalculatorData();
        }
        switch (key.getText()) {
            case "Clear":
                inputEditText.clear();
                calculatorData.output = new StringBuilder("0");
                break;
            case "-/+":
                inputEditText.toggleSign();
                break;
            case "=":
                calculate();
                break;
            case "EXCH":
                swapUnits();
                // The swap runs first so updateInput and updateOutput work with the new units and
                // rate.
                updateInput();
                updateOutput();
                break;
            case "BACK":
                inputEditText.deleteChar();
                break;
            default:
                // Any other key's label text is inserted into the input as typed.
                inputEditText.insertText(key.getText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1003 && data != null){
            CalcBaseModel selectedUnit =data.getParcelableExtra("key_select_unit");
            if(selectedUnit != null){
                CalcBaseModel newUnitGroupModel = null;
                // The type is compared with leftUnit even when the right side was picked. A unit
                // of another type moves both sides to its group: the other side becomes that
                // group's first unit, or its second when the first is the picked unit itself, so
                // the two sides differ; for a same-type pick the other side is kept.
                if(!TextUtils.equals(selectedUnit.type, leftUnit.type)){
                    UnitGroup<CalcBaseModel> newUnitGroup = UnitDataManager.getInstance().getUnitGroup(selectedUnit.type);
                    if(newUnitGroup != null && newUnitGroup.units != null){
                        newUnitGroupModel = newUnitGroup.units.get(0);
                        if(TextUtils.equals(newUnitGroupModel.unit, selectedUnit.unit)){
                            newUnitGroupModel = newUnitGroup.units.get(1);
                        }
                    }
                }
                // Side 1 is the input view and side 2 the output view; e.g. picking a new-group
                // unit for side 1 sets left to it and right to that group's partner unit.
                if(selectingSide == 1){
                    leftUnit = selectedUnit;
                    rightUnit = newUnitGroupModel == null ? rightUnit : newUnitGroupModel;
                }else{
                    rightUnit = selectedUnit;
                    leftUnit = newUnitGroupModel == null ? leftUnit : newUnitGroupModel;
                }
            }
        }
        // These steps run for any request code, even with no data, so returning from any launched
        // activity clears the input, redraws labels and rate, and lets the next unit tap open the
        // picker again.
        inputEditText.clear();
        updateRateDisplay(leftUnit, rightUnit);
        selectingSide = 0;
    }

    @Override
    public void onClick(View v) {
        // The picker is launched only while no side is pending, so a second tap before the result
        // only changes which side the result will replace. Setting the side after
        // startActivityForResult still works, because the result is delivered later on this same
        // thread.
        if (selectingSide == 0) {
            Intent intent = new Intent(this, SelectUnitActivity.class);
            startActivityForResult(intent, 1003);
        }
        if(v.getId()==R.id.custom_input){
            selectingSide = 1;
        }else if (v.getId()==R.id.custom_output){
            selectingSide = 2;
        }
    }

}
