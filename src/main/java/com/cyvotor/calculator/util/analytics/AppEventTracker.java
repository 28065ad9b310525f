/*
 * Sends app lifecycle events to the Facebook App Events logger through one lazily built shared
 * instance. Building that instance initializes the SDK and creates the logger, so every tracking
 * call made after getInstance() has a ready logger. Each track method starts a fresh Bundle, fills
 * the common device and app fields, adds at most one event-specific field and logs it under a
 * fixed event name.
 */
package com.cyvotor.calculator.util.analytics;

import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.DeviceInfo;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.framework.utils.DateFormatter;

import java.util.Date;
import java.util.Locale;

public class AppEventTracker {

  /**
   * Volatile so the double-checked locking in getInstance never hands out a reference before its
   * constructor has finished.
   */
  private static volatile AppEventTracker instance;

  private AppEventsLogger logger;

  private AppEventTracker(){
    initFacebook();
  }

  public static AppEventTracker getInstance() {
    if( instance == null ) {
      synchronized( AppEventTracker.class ) {
        // The second check inside the lock stops two threads that both saw null from each building
        // a tracker and initializing the SDK twice.
        if( instance == null ) {
          instance = new AppEventTracker();
        }
      }
    }
    return instance;
  }

  private void initFacebook() {
    // The SDK is initialized first because activation and logger creation both rely on it.
    FacebookSdk.sdkInitialize( AppContext.getContext() );
    AppEventsLogger.activateApp(AppContext.getContext());
    logger = AppEventsLogger.newLogger( AppContext.getContext() );
  }

  private void fillCommonParams( Bundle params ) {
    params.putString( "region" , AppInfo.SIM_COUNTRY );
    params.putString( "android_version" , Build.VERSION.RELEASE );
    params.putString( "app_version" , String.format( Locale.US, "%d", 8 ) );
    params.putString( "mid" , DeviceInfo.getMid() );
    params.putString( "brand" , Build.BRAND );
    params.putString( "model" , Build.MODEL );
  }

  public void trackNewInstall() {
    Bundle params = new Bundle();
    fillCommonParams(params);
    logger.logEvent("new_install", params);
  }

  public void trackMainOpen( String activity ) {
    Bundle params = new Bundle();
    fillCommonParams(params);
    params.putString( "page" ,  activity );
    logger.logEvent("main_open", params);
  }

  public void trackAppUpdate() {
    Bundle params = new Bundle();
    fillCommonParams(params);
    // The previous version code is read from file sp_app_file and is 0 when the key was never
    // stored; outside the main process this read goes through SharedPrefProvider.
    int oldVersionCode = SharedPrefUtil.getInt( "sp_app_update" , 0 , "sp_app_file" );
    params.putString( "old_version" , String.format( Locale.US, "%d",oldVersionCode ) );
    logger.logEvent("appupdate", params);
  }

  public void trackServiceAlive() {
    Bundle params = new Bundle();
    fillCommonParams(params);
    params.putString( "date" , DateFormatter.format( new Date() ) );
    logger.logEvent("service_alive", params);
  }

  public void trackServiceStart() {
    Bundle params = new Bundle();
    fillCommonParams(params);
    params.putString( "date" , DateFormatter.format( new Date() ) );
    logger.logEvent("service_start", params);
  }
}
