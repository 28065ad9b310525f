/*
 * Builds one statistics report as an HTTP GET query and sends it synchronously with the shared
 * OkHttp client. StatsQueue calls send() on its worker thread and drops the task only when it
 * returns true. After each attempt the outcome can be written to shared preferences: a date-based
 * pair of timestamps for service_alive reports, or a per-action flag for all other types.
 */
package com.cyvotor.calculator.util.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.DeviceInfo;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.calculator.work.http.ModuleHttpClient;
import com.cyvotor.framework.utils.DateFormatter;
import com.cyvotor.framework.utils.log.Logger;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportTask extends StatsTask {

  private String action;
  private String type;
  private String ex1;
  private String extraParams[]; //support multiple parameters
  /**
   * When false, recordResult stores nothing; the flag is fixed at construction.
   */
  private boolean needRecord;

  public ReportTask( String action, String type, boolean needRecord ) {
    this.action = action;
    this.type = type;
    this.needRecord = needRecord;
  }

  public ReportTask( String action, String type, String ex1, boolean needRecord ) {
    this.action = action;
    this.type = type;
    this.ex1 = ex1;
    this.needRecord = needRecord;
  }

  public String getAction() {
    return action;
  }

  public String getType() {
    return type;
  }

  public String getEx1() {
    return ex1;
  }

  /**
   * Fields are appended in a fixed order, each value URL-encoded as UTF-8, so a model named "A B"
   * is sent as "model=A+B". A non-empty ex1 is sent alone as ex1; otherwise each extra parameter
   * is numbered from one, so {"a","b"} gives "&ex1=a&ex2=b". If encoding throws, the method
   * returns null.
   */
  private String buildQuery() {
    String query = null;
    try {
      StringBuilder builder = new StringBuilder();

      builder.append( "action=" );
      builder.append( URLEncoder.encode( action, "UTF-8" ) );
      builder.append( "&appver=" );
      builder.append( URLEncoder.encode( "8", "UTF-8" ) );
      builder.append( "&brand=" );
      builder.append( URLEncoder.encode( Build.BRAND, "UTF-8" ) );
      builder.append( "&channel=" );
      builder.append( URLEncoder.encode( "calculator", "UTF-8" ) );
      builder.append( "&mid=" );
      builder.append( URLEncoder.encode( DeviceInfo.getMid(), "UTF-8" ) );
      builder.append( "&model=" );
      builder.append( URLEncoder.encode( Build.MODEL, "UTF-8" ) );
      builder.append( "&os=" );
      builder.append( URLEncoder.encode( Build.VERSION.RELEASE, "UTF-8" ) );
      builder.append( "&sdk_int=" );
      builder.append( URLEncoder.encode( "" + Build.VERSION.SDK_INT, "UTF-8" ) );
      builder.append( "&type=" );
      builder.append( URLEncoder.encode( type, "UTF-8" ) );
      builder.append( "&area=" );
      builder.append( URLEncoder.encode( "apse", "UTF-8" ) );
      builder.append( "&lang=" );
      builder.append( URLEncoder.encode( AppInfo.LANGUAGE, "UTF-8" ) );
      builder.append( "&user_country=" );
      builder.append( URLEncoder.encode( AppInfo.SIM_COUNTRY, "UTF-8" ) );

      if( !TextUtils.isEmpty( ex1 ) ) {
        builder.append( "&ex1=" );
        builder.append( URLEncoder.encode( ex1, "UTF-8" ) );
      }else{
        if( extraParams != null && extraParams.length > 0 ) {
          for( int i = 0; i < extraParams.length; i++ ) {
            builder.append( "&ex" + ( i + 1 ) + "=" );
            builder.append( URLEncoder.encode( extraParams[i], "UTF-8" ) );
          }
        }
      }

      query = builder.toString();
    } catch( UnsupportedEncodingException e ) {
      e.printStackTrace();
    }
    return query;
  }

  public String buildUrl() {
    String url = "http://apse.s.stats.example/calculator?" + buildQuery();
    Logger.info( "NormalType" , "NormalType url :"+url );
    return url;
  }


  @Override
  public boolean send() {
    String url = buildUrl();
    Response response = null;
    Request request = new Request.Builder().url( url ).build();
    try {
      response = ModuleHttpClient.getOkHttpClient().newCall( request ).execute();
      // The body is closed at once because only the status matters; isSuccessful reads the status
      // code, which closing leaves available.
      response.close();
    } catch( IOException e ) {
      e.printStackTrace();
    }
    // A null response means the call threw, which counts as a failure and keeps the task queued.
    boolean success = response != null ? response.isSuccessful() : false;
    recordResult( success );
    return success;
  }

  private void recordResult( boolean success ) {

    if( !needRecord ) {
      return;
    }

    // For service_alive, ex1 must be a yyyy-MM-dd date: success stores that day's time as the last
    // success and resets the failure mark to 0, while failure stores it as the last failure and
    // leaves the success mark as it was.
    if( TextUtils.equals( "service_alive", type ) ) {
      if( success ) {
        SharedPrefUtil.setLong( "sp_report_daily_notify_succ_timestamp",
            DateFormatter.parse( ex1, "yyyy-MM-dd" ).getTime() );
        SharedPrefUtil.setLong( "sp_report_daily_notify_failed_timestamp",
            0L );
      } else {
        SharedPrefUtil.setLong( "sp_report_daily_notify_failed_timestamp",
            DateFormatter.parse( ex1, "yyyy-MM-dd" ).getTime() );
      }
    } else {
      // Every other type keeps only the latest outcome, keyed by the action, in the default
      // preferences file.
      SharedPrefUtil.setBoolean( "sp_cache_report_prefix_" + action, success );
    }
  }
}
