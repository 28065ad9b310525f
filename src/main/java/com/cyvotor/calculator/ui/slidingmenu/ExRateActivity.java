/*
 * Runs the currency screen of the converter. Rates come from UnitDataManager, and ServerTalkHelper
 * fetches them first when there are none, when they are older than the cache time or when they
 * were stored for another language. showRates turns each rate into a CalcBaseModel with that rate
 * over 1, so ratio gives right rate / left rate. It starts with the first two currencies. The unit
 * views open SelectUnitActivity, and the picked currency comes back in onActivityResult for the
 * side stored in selectingSide.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.ui.adapter.KeyboardAdapter;
import com.cyvotor.calculator.ui.widget.LoadView;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.callback.ActionListener;
import com.cyvotor.calculator.work.http.ServerTalkHelper;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.calculator.work.model.CalcBaseModel;
import com.cyvotor.calculator.work.model.ExChangeRateModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The currency converter: the unit screen with the server's exchange rates, fetched again when
 * there are none, when they are older than the request cache time or in another language.
 */
public class ExRateActivity extends CalcBaseActivity {
    /**
     * Rebuilt by showRates; fewer than two entries disables swapping sides through the picker and
     * selecting units.
     */
    private ArrayList<CalcBaseModel> currencies = new ArrayList<>();
    private CalcBaseModel leftCurrency;
    private CalcBaseModel rightCurrency;
    private LoadView loadView;
    private View notNetworkView;
    private TextView updateTimeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ex_rate;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        setupToolbar(getString(R.string.txt_exchange_rate));
        keyboardView = findViewById(R.id.rv_key_board);
        inputUnitView = findViewById(R.id.custom_input);
        inputEditText = findViewById(R.id.et_input);
        outputUnitView = findViewById(R.id.custom_output);
        outputEditText = findViewById(R.id.et_output);
        rateRatioView = findViewById(R.id.tv_rate_ratio);
        updateTimeView = findViewById(R.id.tv_update_time);
        loadView = findViewById(R.id.load_view);
        notNetworkView = findViewById(R.id.not_network_view);
        keyboardView.setLayoutManager(new LinearLayoutManager(this));
        keyboardView.setAdapter(new KeyboardAdapter(this, this, 1));
        setupEditText(inputEditText);
        // The input is limited to 10 characters.
        inputEditText.setMaxLength(10);
        inputEditText.addTextChangedListener(this);
        inputUnitView.setOnClickListener(this);
        outputUnitView.setOnClickListener(this);

        // The cache time is in minutes. With 30 minutes and a last fetch 40 minutes ago, 2,400,000
        // ms > 1,800,000 ms, so the rates are fetched again.
        boolean stale = System.currentTimeMillis() - AppPrefs.getLastExRateTime()
                > TimeUnit.MINUTES.toMillis(AppPrefs.getHttpCacheTime());
        if (UnitDataManager.getInstance().getExchangeRates().isEmpty() || stale
                || !TextUtils.equals(AppPrefs.getCurrentLang(), AppInfo.getSystemLanguage())) {
            refreshRates();
        } else {
            showRates();
        }
    }

    private void refreshRates() {
        loadView.setVisibility(View.VISIBLE);
        loadView.startSpinning();
        notNetworkView.setVisibility(View.GONE);
        // onDismiss shows whatever rates are stored; onConfirm shows the no-network view when none
        // are stored.
        ServerTalkHelper.requestExchangeRate(new ActionListener() {
            @Override
            public void onDismiss() {
                showRates();
            }

            @Override
            public void onConfirm() {
                if (UnitDataManager.getInstance().getExchangeRates().isEmpty()) {
                    loadView.stopSpinning();
                    loadView.setVisibility(View.GONE);
                    notNetworkView.setVisibility(View.VISIBLE);
                } else {
                    showRates();
                }
            }
        });
    }

    private void showRates() {
        loadView.stopSpinning();
        loadView.setVisibility(View.GONE);
        currencies = new ArrayList<>();
        for (ExChangeRateModel rate : UnitDataManager.getInstance().getExchangeRates()) {
            CalcBaseModel currency = new CalcBaseModel();
            currency.type = "currency";
            currency.name = rate.name;
            currency.unit = rate.abbr;
            currency.numerator = rate.rate;
            // With denominator "1" each currency's value is just its rate, so ratio gives right
            // rate / left rate.
            currency.denominator = "1";
            currencies.add(currency);
        }
        // A conversion needs two currencies; with fewer, only the no-network view shows.
        if (currencies.size() < 2) {
            notNetworkView.setVisibility(View.VISIBLE);
            return;
        }
        leftCurrency = currencies.get(0);
        rightCurrency = currencies.get(1);
        updateTimeView.setText(getString(R.string.txt_update_time, AppPrefs.getExRateUpdateTimeText()));
        updateRate();
    }

    private void updateRate() {
        inputUnitView.setName(leftCurrency.name);
        inputUnitView.setUnit(leftCurrency.unit);
        outputUnitView.setName(rightCurrency.name);
        outputUnitView.setUnit(rightCurrency.unit);
        rate = ratio(leftCurrency, rightCurrency);
        // The label rounds to six decimals, while conversion uses the full rate.
        rateRatioView.setText("1 " + leftCurrency.unit + " = "
                + new DecimalFormat("#.######").format(rate.evalDouble()) + " " + rightCurrency.unit);
        // The current input is converted again at the new rate.
        updateOutput();
    }

    @Override
    public void onKeyClick(View view, CalcKey key) {
        String text = key.getText();
        if ("Clear".equals(text)) {
            inputEditText.clear();
        } else if ("=".equals(text)) {
            calculate();
        } else if ("EXCH".equals(text)) {
            // Swapping is ignored until showRates has set both sides.
            if (leftCurrency != null) {
                CalcBaseModel left = leftCurrency;
                leftCurrency = rightCurrency;
                rightCurrency = left;
                updateRate();
            }
        } else if ("BACK".equals(text)) {
            inputEditText.deleteChar();
        } else {
            inputEditText.insertText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // The picker opens only once rates are loaded.
        if (currencies.size() < 2) {
            return;
        }
        selectingSide = v.getId() == R.id.custom_input ? 1 : 2;
        startActivityForResult(new Intent(this, SelectUnitActivity.class)
                .putParcelableArrayListExtra(SelectUnitActivity.EXTRA_UNITS, currencies)
                .putExtra(SelectUnitActivity.EXTRA_TITLE, getString(R.string.txt_exchange_rate)), 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker can return no data, so picked stays null and nothing changes.
        CalcBaseModel picked = data == null ? null : data.getParcelableExtra("key_select_unit");
        if (requestCode == 1003 && resultCode == RESULT_OK && picked != null) {
            if (selectingSide == 1) {
                leftCurrency = picked;
            } else {
                rightCurrency = picked;
            }
            updateRate();
        }
        // Reset after every result, whatever the request, so a stale side is never reused.
        selectingSide = 0;
    }
}
