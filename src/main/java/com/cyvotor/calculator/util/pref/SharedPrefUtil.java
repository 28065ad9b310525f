/*
 * Reads and writes typed shared-preference values, choosing the path by process. In the main
 * process each call opens the named file through getPreferences and reads or edits it directly; in
 * any other process the same call is forwarded to SharedPrefProvider, whose update and insert
 * handlers call these methods again. Overloads without a file name pass null, which selects the
 * default file.
 */
package com.cyvotor.calculator.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.util.ProcessUtils;

import java.util.HashMap;

/**
 * Static-only helper; the cache below is shared by all threads and guarded by locking on the map
 * itself.
 */
public final class SharedPrefUtil {
  // for lock
  private static final HashMap<String, SharedPreferences> prefsCache = new HashMap<>();

  /**
   * SharedPreferences
   */
  public static SharedPreferences getPreferences( String file_name ) {
    // One SharedPreferences object is kept per file name and created on first use under the map's
    // lock, so two threads cannot race to insert it. A null or empty name maps to "__default__",
    // so getInt(key, 0) and getInt(key, 0, "") read the same file.
    Context context = AppContext.getContext();
    SharedPreferences pref;
    if(!TextUtils.isEmpty( file_name ) ) {
      synchronized( prefsCache ) {
        pref = prefsCache.get( file_name );
        if( pref == null ) {
          pref = context.getSharedPreferences( file_name, Context.MODE_PRIVATE);
          prefsCache.put( file_name, pref );
        }
      }
    }else {
      synchronized( prefsCache ) {
        pref = prefsCache.get( "__default__" );
        if( pref == null ) {
          pref = context.getSharedPreferences( "__default__", Context.MODE_PRIVATE);
          prefsCache.put( "__default__", pref );
        }
      }
    }
    return pref;
  }

  public static void setLong( String key, long value ) {
    setLong( key, value, null );
  }
  public static void setLong( String key, long value, String fileName ) {
    // The main process writes directly; apply() updates the in-memory copy at once and saves to
    // disk in the background, so a following read in this process already sees the value.
    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong( key, value );
      editor.apply();
    }else {
      // Other processes hand the write to the provider; a failure there is printed and dropped.
      SharedPrefProvider.updateLong( key, value, fileName );
    }
  }

  public static long getLong( String key, long defValue ) {
    return getLong( key, defValue, null );
  }

  public static long getLong( String key, long defValue, String fileName ) {


    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      // The stored value replaces the default only when the key exists; for a missing key the
      // default comes back unchanged.
      defValue = prefs.getLong( key, defValue );
    }else {
      // Outside the main process the value comes from the provider's insert, which falls back to
      // defValue on failure.
      return SharedPrefProvider.insertLong( key, defValue, fileName );
    }
    return defValue;
  }

  public static void setFloat( String key, float value, String fileName ) {
    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat( key, value );
      editor.apply();
    }else {
      SharedPrefProvider.updateFloat( key, value, fileName );
    }
  }

  public static float getFloat( String key, float defValue, String fileName ) {


    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      defValue = prefs.getFloat( key, defValue );
    }else {
      return SharedPrefProvider.insertFloat( key, defValue, fileName );
    }
    return defValue;
  }

  public static void setInt( String key, int value ) {
    setInt( key, value, null );
  }
  public static void setInt( String key, int value ,String fileName ) {
    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt( key, value );
      editor.apply();
    }else {
      SharedPrefProvider.updateInt( key, value, fileName );
    }
  }

  public static int getInt( String key, int defValue ) {
    return getInt( key, defValue, null );
  }
  public static int getInt( String key, int defValue, String fileName ) {


    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      defValue = prefs.getInt( key, defValue );
    }else {
      return SharedPrefProvider.insertInt( key, defValue, fileName );
    }
    return defValue;
  }

  public static boolean getBoolean( String key, boolean defValue ) {
    return getBoolean( key, defValue, null );
  }
  public static boolean getBoolean( String key, boolean defValue, String fileName ) {

    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      defValue = prefs.getBoolean( key, defValue );
    }else {
      // A boolean read from another process is round-tripped as text: the provider puts "true" or
      // "false" in the URI and insertBoolean parses it back.
      return SharedPrefProvider.insertBoolean( key, defValue, fileName );
    }
    return defValue;
  }

  public static void setBoolean( String key, boolean value ) {
    setBoolean( key, value, null );
  }
  public static void setBoolean( String key, boolean value ,String fileName ) {
    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean( key, value );
      editor.apply();
    }else {
      SharedPrefProvider.updateBoolean( key, value, fileName );
    }
  }

  public static String getString( String key, String defValue ) {
    return getString(key,defValue,null);
  }
  public static String getString( String key, String defValue, String fileName ) {

    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      defValue = prefs.getString( key, defValue );
    }else {
      return SharedPrefProvider.insertString( key, defValue, fileName );
    }
    return defValue;
  }

  public static void setString( String key, String value ) {
    setString(key,value,null);
  }
  public static void setString( String key, String value ,String fileName ) {
    if( ProcessUtils.isMainProcess() ) {
      SharedPreferences prefs = getPreferences( fileName );
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString( key, value );
      editor.apply();
    }else {
      SharedPrefProvider.updateString( key, value, fileName );
    }
  }
}
