/*
 * Empty class with no fields or behavior; @Keep stops code shrinking from removing it.
 */
package com.cyvotor.calculator.work.event;

import android.support.annotation.Keep;

@Keep
public class OnBillingReady {
}
