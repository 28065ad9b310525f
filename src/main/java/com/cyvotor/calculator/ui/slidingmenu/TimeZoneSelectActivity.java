/*
 * Lets the user pick one zone from TimeZoneManager's full list, optionally narrowed by a search
 * box, and hands it back to the calling activity. A tap puts the chosen zone into the result
 * intent under TIMEZONE_KEY with result code 1001 and finishes; TimeZoneActivity reads it back
 * under that key. Each text change reruns filterTimeZones on a background thread, which refills
 * filteredTimeZones and then gives that list to the adapter on the main thread.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.ui.adapter.TimeZoneSelectAdapter;
import com.cyvotor.calculator.util.injection.InjectView;
import com.cyvotor.calculator.work.manager.TimeZoneManager;
import com.cyvotor.calculator.work.model.TimeZoneModel;
import com.cyvotor.framework.utils.log.Logger;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.ArrayList;

public class TimeZoneSelectActivity extends BaseActivity {

    public static final String TIMEZONE_KEY = "key_select_time_zone";

    @InjectView(R.id.et_search)
    EditText searchEditText;

    @InjectView(R.id.listview)
    ListView listView;

    ArrayList<TimeZoneModel> allTimeZones;

    TimeZoneSelectAdapter adapter;
    /**
     * Rebuilt in place by every search and handed to the adapter; it is also the lock that keeps
     * two searches from filling it at the same time.
     */
    ArrayList<TimeZoneModel> filteredTimeZones = new ArrayList<>();

    /**
     * Set by the first search and not cleared in this class, so from then on taps are resolved
     * against filteredTimeZones; an empty search refills that list with every zone.
     */
    boolean isSearching = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_zone_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList();
    }

    private void setupList(){
        setupToolbar();
        allTimeZones = TimeZoneManager.getInstance().getAllTimeZones();
        adapter = new TimeZoneSelectAdapter(allTimeZones);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeZoneModel selectedTimeZone = null;
                if(isSearching){
                    // The size check ignores taps on indexes the filtered list no longer has, e.g.
                    // position 4 when the latest search kept only 3 zones; such a tap then does
                    // nothing.
                    if(!filteredTimeZones.isEmpty() && filteredTimeZones.size() > position){
                        selectedTimeZone = filteredTimeZones.get(position);
                    }
                }else {
                    // Before any search, list positions map one to one onto allTimeZones, the list
                    // the adapter was built from.
                    selectedTimeZone = allTimeZones.get(position);
                }
                if(selectedTimeZone != null){
                    // 选中了某个时区
                    Intent data = new Intent();
                    data.putExtra(TIMEZONE_KEY, selectedTimeZone);
                    setResult(1001, data);
                    finish();
                }
            }
        });
        setupSearch();
    }

    private void setupToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.nav_back);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.txt_select_world_time));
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

    private void setupSearch(){
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, not once editing ends.
                filterTimeZones(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState, Bundle savedViewInstanceState) {

    }

    /**
     * The matching runs off the main thread, and adapter.setZones is posted back to the main
     * thread because views may only be touched there. The whole clear-and-fill runs under the
     * lock, so the task for a later keystroke waits until this one's list is complete. Example:
     * the keyword " lon " is matched as "lon" and keeps a zone whose city is "London".
     */
    public void filterTimeZones(final String keyword){
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized(filteredTimeZones){
                    isSearching = true;
                    Logger.info("jdoe", "search="+keyword);
                    filteredTimeZones.clear();
                    for(TimeZoneModel timeZone : allTimeZones){
                        // The match ignores case, checks city or country and trims the
                        // keyword. An empty or blank keyword matches every zone because
                        // contains("") is true.
                        if(timeZone.city.toLowerCase().contains(keyword.trim().toLowerCase())
                                || timeZone.country.toLowerCase().contains(keyword.trim().toLowerCase())){
                            filteredTimeZones.add(timeZone);
                        }
                    }
                    Logger.info("jdoe", "search app count="+filteredTimeZones.size());
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setZones(filteredTimeZones);
                    }
                });
            }
        });
    }
}
