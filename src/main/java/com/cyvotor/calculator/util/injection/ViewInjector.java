/*
 * Fills annotated fields by calling the object's own public findViewById through reflection.
 */
package com.cyvotor.calculator.util.injection;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

  public static void inject( Object source ) {
    injectFields( source, source );
  }

  private static void injectFields( Object source, Object finder ) {
    try {
      Method method = finder.getClass().getMethod( "findViewById", int.class );
      // Only fields declared by the concrete class are scanned, not inherited ones; fields already
      // holding a value are skipped, so a second inject call overwrites nothing.
      Field[] fields = source.getClass().getDeclaredFields();
      for( Field field : fields ) {
        field.setAccessible( true );
        if( field.isAnnotationPresent( InjectView.class ) && field.get( source ) == null ) {
          field.set( source, (View) method.invoke( finder, field.getAnnotation( InjectView.class ).value() ) );
        }
      }
    } catch( Exception e ) {
      // Any reflection failure, such as a missing findViewById, surfaces as an unchecked
      // exception.
      throw new RuntimeException( e );
    }
  }

}
