/*
 * Lists the user's chosen world-clock zones from TimeZoneManager with an add footer, opens
 * TimeZoneSelectActivity with request 1001 to add one, and opens a ShowTimeZoneDialog on a tapped
 * zone to delete it or to view all zones at an adjusted time. After each add or delete the adapter
 * is reloaded from TimeZoneManager's selected list so the two stay in step, and the manager saves
 * that list on every pause. The dialog is built once and reused, so its listeners read the
 * selectedTimeZone field, which each item tap overwrites.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.ui.adapter.WorldClockAdapter;
import com.cyvotor.calculator.ui.dialog.ShowTimeZoneDialog;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.util.injection.InjectView;
import com.cyvotor.calculator.work.manager.TimeZoneManager;
import com.cyvotor.calculator.work.model.TimeZoneModel;

import java.util.List;

public class TimeZoneActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.listview)
    ListView listView;

    List<TimeZoneModel> timeZones;

    WorldClockAdapter adapter;

    ShowTimeZoneDialog timeZoneDialog;

    TimeZoneModel selectedTimeZone;

    View adContainer;

    /**
     * These five values are copied on confirm from the dialog's year, month, day, hour and minute
     * fields, in that order, and passed straight to setZonesAtTime.
     */
    private int selectedHourOffset;

    private int selectedMinuteOffset;

    private int selectedSign;

    private int selectedDstHour;

    private int selectedDstMinute;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_zone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        setupList();
    }

    private void setupToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.nav_back);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.time_zone_calculation));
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

    private void setupList(){
        View footer = LayoutInflater.from(this).inflate(R.layout.layout_add_timezone, null);
        footer.findViewById(R.id.btn_add).setOnClickListener(this);
        listView.addFooterView(footer);
        timeZones = TimeZoneManager.getInstance().getSelectedTimeZones();
        adapter = new WorldClockAdapter(timeZones);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState, Bundle savedViewInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().showNativeAd(AppContext.getContext(), "key_setting_native_banner");
        AdManager.getInstance().showSettingNativeBanner(AppContext.getContext(), adContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked; backing out of the picker
        // returns no data, so nothing is added.
        if(requestCode == 1001 && data != null){
            // 选中了某个时区
            TimeZoneModel selectedTimeZone = data.getParcelableExtra(TimeZoneSelectActivity.TIMEZONE_KEY);
            if(selectedTimeZone != null){
                StatsQueue.getInstance().enqueueWithParam("setting_worldtime", "setting_worldtime_add", selectedTimeZone.timeZoneId, false);
                TimeZoneManager.getInstance().addSelectedTimeZone(selectedTimeZone);
                // The list is fetched again after the add so the adapter shows exactly what the
                // manager now holds.
                adapter.setZones(TimeZoneManager.getInstance().getSelectedTimeZones());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here persists adds and deletes made while this screen was visible, including just
        // before it finishes.
        TimeZoneManager.getInstance().saveSelectedTimeZones();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_add){
            // 增加下一个时区
            Intent intent = new Intent(this, TimeZoneSelectActivity.class);
            // Request code 1001 matches the check in onActivityResult.
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The footer row comes after the last zone, e.g. position 3 when three zones are listed,
        // so its taps are dropped here.
        if(position >= timeZones.size()){
            return;
        }

        this.selectedTimeZone = timeZones.get(position);

        StatsQueue.getInstance().enqueueWithParam("setting_worldtime", "setting_worldtime_click", selectedTimeZone.timeZoneId, false);

        // Built on the first tap only; later taps reuse the same dialog and the same listeners.
        if(timeZoneDialog == null){
            timeZoneDialog = new ShowTimeZoneDialog(this);
            timeZoneDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsQueue.getInstance().enqueue("setting_worldtime", "setting_worldtime_click_confirm", false);
                    timeZoneDialog.dismiss();
                    // Confirm re-renders every zone relative to the selected zone only when the
                    // user changed the time in the dialog; otherwise it just closes the dialog.
                    if(timeZoneDialog.timeAdjusted){
                        selectedHourOffset = timeZoneDialog.year;
                        selectedMinuteOffset = timeZoneDialog.month;
                        selectedSign = timeZoneDialog.day;
                        selectedDstHour = timeZoneDialog.hour;
                        selectedDstMinute = timeZoneDialog.minute;
                        adapter.setZonesAtTime(TimeZoneManager.getInstance().getSelectedTimeZones(), selectedTimeZone, selectedHourOffset, selectedMinuteOffset, selectedSign, selectedDstHour, selectedDstMinute);
                    }
                }
            });
            timeZoneDialog.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsQueue.getInstance().enqueue("setting_worldtime", "setting_worldtime_click_delete", false);
                    // Removes the zone from the manager first, then reloads the adapter from the
                    // manager so the row disappears.
                    TimeZoneManager.getInstance().removeSelectedTimeZone(selectedTimeZone);
                    adapter.setZones(TimeZoneManager.getInstance().getSelectedTimeZones());
                    timeZoneDialog.dismiss();
                }
            });
        }
        // After an adjusted time was confirmed, the next row tap only clears the flag, logs a
        // cancel and puts the list back to plain zones; no dialog opens until the tap after that.
        if(timeZoneDialog.timeAdjusted){
            timeZoneDialog.timeAdjusted = false;
            StatsQueue.getInstance().enqueue("setting_worldtime", "setting_worldtime_cancel", false);
            adapter.setZones(TimeZoneManager.getInstance().getSelectedTimeZones());
            return;
        }
        timeZoneDialog.setTimeZone(selectedTimeZone);
        // show() is skipped when the dialog is already up, while setTimeZone above has still
        // switched it to the tapped zone.
        if(timeZoneDialog.isShowing()){
            return;
        }
        timeZoneDialog.show();
    }
}
