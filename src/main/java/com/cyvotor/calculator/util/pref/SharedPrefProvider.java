/*
 * Lets processes other than the main one read and write shared preferences through a content
 * provider. The static helpers pack a type code (1 boolean, 2 int, 3 long, 4 string, 5 float), the
 * key, the value and the file name into ContentValues and call the resolver. update() writes the
 * value with the matching SharedPrefUtil setter; insert() serves as a read, looking the key up
 * with the passed value as its default and returning the result as the last path segment of a URI.
 * The insert helpers strip the URI prefix and parse the text back, falling back to the caller's
 * default on failure.
 */
package com.cyvotor.calculator.util.pref;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvotor.framework.utils.AppContext;

public class SharedPrefProvider extends ContentProvider {

  public static final Uri CONTENT_URI = Uri.parse( "content://com.cyvotor.calculator.main.SharedPrefProvider" );

  /**
   * Characters to skip to reach the value in a URI built by insert(): the base URI plus the slash,
   * so a returned ".../42" yields "42".
   */
  private static final int prefixLength = CONTENT_URI.toString().length() + 1;
  private static String typeColumn = "type";
  private static String keyColumn = "key";
  private static String valueColumn = "value";
  private static String fileNameColumn = "file_name";

  private static ContentResolver getResolver() {
    return AppContext.getContext().getContentResolver();
  }

  public static void updateString( String key, String value, String fileName ) {
    ContentValues contentValues = new ContentValues();
    // Type code 4 selects the string branch in update() and insert(); each helper's code must
    // match the branch for its value type.
    contentValues.put( typeColumn, 4 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    try {
      // Write failures are only printed; the caller gets no signal that the value was not stored.
      getResolver().update( CONTENT_URI, contentValues, null, null );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
  /**
   * The boolean, int, long and float writers below differ from updateString only in the type code
   * and the value's type.
   */
  public static void updateBoolean( String key, boolean value ,String fileName ) {
    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 1 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    try {
      getResolver().update( CONTENT_URI, contentValues, null, null );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
  public static void updateInt( String key, int value ,String fileName ) {
    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 2 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    try {
      getResolver().update( CONTENT_URI, contentValues, null, null );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
  public static void updateLong( String key, long value ,String fileName ) {
    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 3 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    try {
      getResolver().update( CONTENT_URI, contentValues, null, null );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
  public static void updateFloat( String key, float value ,String fileName ) {
    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 5 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    try {
      getResolver().update( CONTENT_URI, contentValues, null, null );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * Reads a string through the provider; the caller's default comes back when the resolver is
   * missing, the call throws or no URI is returned.
   */
  public static String insertString( String key, String value, String fileName ) {
    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 4 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    Uri uri = null;
    try {
      if( getResolver() == null ) {
        return value;
      }
      uri = getResolver().insert( CONTENT_URI, contentValues );
    } catch( Exception e ) {
      return value;
    }
    if( uri == null ) {
      return value;
    }
    // The text after the prefix is the string form of the value the provider found.
    return uri.toString().substring( prefixLength );
  }
  /**
   * Unlike the other readers, this one catches Throwable, so even errors fall back to the default.
   */
  public static boolean insertBoolean( String key, boolean value ,String fileName ) {
    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 1 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    Uri uri = null;
    try {
      uri = getResolver().insert( CONTENT_URI, contentValues );
    } catch( IllegalArgumentException e ) {
      return value;
    } catch( IllegalStateException e ) {
      return value;
    } catch( Throwable e ) {
      return value;
    }
    if( uri == null ) {
      return value;
    }
    // Only the text "true", in any letter case, parses to true; anything else becomes false.
    return Boolean.valueOf( uri.toString().substring( prefixLength ) );
  }
  public static int insertInt( String key, int value ,String fileName ) {

    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 2 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    Uri uri = null;
    try {
      uri = getResolver().insert( CONTENT_URI, contentValues );
    } catch( Exception e ) {
      return value;
    }
    if( uri == null ) {
      return value;
    }
    return Integer.valueOf( uri.toString().substring( prefixLength ) );
  }
  public static long insertLong( String key, long value ,String fileName ) {

    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 3 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    Uri uri = null;
    try {
      uri = getResolver().insert( CONTENT_URI, contentValues );
    } catch( Exception e ) {
      return value;
    }
    if( uri == null ) {
      return value;
    }
    String uriStr = uri.toString();
    if (TextUtils.isEmpty(uriStr)) {
      return value;
    }
    // A URI with nothing after the prefix carries no value, so the default is returned instead of
    // parsing an empty string.
    if (uriStr.length() <= prefixLength) {
      return value;
    }
    return Long.valueOf( uri.toString().substring( prefixLength ) );
  }
  public static float insertFloat( String key, float value ,String fileName ) {

    ContentValues contentValues = new ContentValues();
    contentValues.put( typeColumn, 5 );
    contentValues.put( keyColumn, key );
    contentValues.put( valueColumn, value );
    contentValues.put( fileNameColumn, fileName );
    Uri uri = null;
    try {
      uri = getResolver().insert( CONTENT_URI, contentValues );
    } catch( Exception e ) {
      return value;
    }
    if( uri == null ) {
      return value;
    }
    String uriStr = uri.toString();
    if (TextUtils.isEmpty(uriStr)) {
      return value;
    }
    if (uriStr.length() <= prefixLength) {
      return value;
    }
    return Float.valueOf( uri.toString().substring( prefixLength ) );
  }



  /**
   * Returns true with no setup, since each call reads or writes through SharedPrefUtil on demand.
   */
  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
    return null;
  }

  @Override
  public String getType( Uri uri ) {
    return null;
  }


  /**
   * Serves reads: looks the key up in file_name with the passed value as default through the typed
   * SharedPrefUtil getter and returns CONTENT_URI plus "/" plus the result, so an int 42 gives a
   * URI ending in "/42". A type code outside 1 to 5 leaves the segment empty.
   */
  @Override
  public Uri insert( Uri uri, ContentValues values ) {
    String value = "";
    int type = values.getAsInteger( typeColumn );
    if( type == 1 ) {
      value += SharedPrefUtil.getBoolean( values.getAsString( keyColumn ), values.getAsBoolean( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    else if( type == 4 ) {
      value += SharedPrefUtil.getString( values.getAsString( keyColumn ), values.getAsString( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    else if( type == 2 ) {
      value += SharedPrefUtil.getInt( values.getAsString( keyColumn ), values.getAsInteger( valueColumn ), values.getAsString( fileNameColumn ) );
    }else if( type == 3 ) {
      value += SharedPrefUtil.getLong( values.getAsString( keyColumn ), values.getAsLong( valueColumn ), values.getAsString( fileNameColumn ) );
    }else if( type == 5 ) {
      value += SharedPrefUtil.getFloat( values.getAsString( keyColumn ), values.getAsFloat( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    return Uri.parse( CONTENT_URI.toString() + "/" + value );
  }

  /**
   * Serves writes by passing key, value and file name to the SharedPrefUtil setter for the type
   * code. It reports 1 even when the code matches no branch and nothing is written.
   */
  @Override
  public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
    int type = values.getAsInteger( typeColumn );
    if( type == 1 ) {
      SharedPrefUtil.setBoolean( values.getAsString( keyColumn ), values.getAsBoolean( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    else if( type == 4 ) {
      SharedPrefUtil.setString( values.getAsString( keyColumn ), values.getAsString( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    else if( type == 2 ) {
      SharedPrefUtil.setInt( values.getAsString( keyColumn ), values.getAsInteger( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    else if( type == 3 ) {
      SharedPrefUtil.setLong( values.getAsString( keyColumn ), values.getAsLong( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    else if( type == 5 ) {
      SharedPrefUtil.setFloat( values.getAsString( keyColumn ), values.getAsFloat( valueColumn ), values.getAsString( fileNameColumn ) );
    }
    return 1;
  }

  @Override
  public int delete( Uri uri, String selection, String[] selectionArgs ) {
    return 0;
  }
}
