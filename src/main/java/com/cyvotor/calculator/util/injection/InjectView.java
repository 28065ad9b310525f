/*
 * Marks a field for ViewInjector to fill with the view whose id is the annotation value.
 */
package com.cyvotor.calculator.util.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
  int value();
}
