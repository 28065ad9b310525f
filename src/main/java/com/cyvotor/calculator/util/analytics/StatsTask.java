/*
 * One queued report; send() returns true once delivered, otherwise StatsQueue keeps it.
 */
package com.cyvotor.calculator.util.analytics;

public abstract class StatsTask {

  public abstract boolean send();
}
