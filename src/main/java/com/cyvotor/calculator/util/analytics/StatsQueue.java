/*
 * Holds pending report tasks and sends them on a single background thread, retrying failures with
 * a growing wait. The enqueue methods validate input, add a ReportTask and call startWorker, which
 * submits this object to the executor unless a run is active or nothing is queued. Each run sends
 * what is queued, removes delivered tasks and posts a callback through MainThreadUtils.postDelayed
 * that restarts the worker, if tasks remain, after 5 on success or after the backoff delay on
 * failure.
 */
package com.cyvotor.calculator.util.analytics;

import android.text.TextUtils;

import com.cyvotor.framework.utils.MainThreadUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsQueue implements Runnable {

  private static StatsQueue instance;

  /**
   * Copy-on-write so enqueue threads can add while the worker iterates and removes without a lock.
   */
  CopyOnWriteArrayList<StatsTask> tasks = new CopyOnWriteArrayList<>();

  private ExecutorService executor;
  private boolean running = false;
  /**
   * Backoff accumulator, grown by nextDelay on failed runs and reset to 0 after a fully successful
   * one.
   */
  private long delay;

  private StatsQueue() {
    executor = Executors.newSingleThreadExecutor();
  }

  public synchronized static StatsQueue getInstance() {
    if( instance == null ) {
      instance = new StatsQueue();
    }
    return instance;
  }

  public void enqueue( String type, String action  ,boolean needRecord) {
    if( TextUtils.isEmpty( type ) || TextUtils.isEmpty( action) ) {
      Logger.error( "Statistics",  "sendNormalStatistics error!!, type:" + type + " action:" + action );
      return;
    }
    Logger.info( "Statistics", "send type", type + " action :" + action );
    addTask( new ReportTask( action, type,needRecord ) );
  }

  public void enqueueWithParam(  String type, String action, String ex  , boolean needRecord ) {
    if( TextUtils.isEmpty( type ) || TextUtils.isEmpty( action)  || TextUtils.isEmpty( ex) ) {
      Logger.error( "Statistics",  "sendNormalStatistics error!!, type:" + type + " action:" + action );
      return;
    }
    Logger.info( "Statistics", "send type", type + " action :" + action + "  ex1:" + ex);
    addTask( new ReportTask( action, type,ex,needRecord ) );
  }

  public void enqueueUnique(  String type, String action, String ex  , boolean needRecord ) {
    if( TextUtils.isEmpty( type ) || TextUtils.isEmpty( action) || TextUtils.isEmpty( ex) || !isUnique( action, type , ex ) ) {
      Logger.error( "Statistics",  "sendNormalStatistics error!!, type:" + type + " action:" + action );
      // A rejected call still kicks the worker so tasks already queued, including the matching
      // one, get sent.
      startWorker();
      return;
    }
    Logger.info( "Statistics", "send type", type + " action :" + action );
    addTask( new ReportTask( action, type,ex,needRecord ) );
  }

  private boolean isUnique( String action, String type, String ex ) {
    // The iterator walks a snapshot, which the worker's removals leave whole.
    for( StatsTask item : tasks ) {
      // The queue's own add path takes only ReportTask, so this cast holds for tasks added here.
      ReportTask task = (ReportTask)item;
      if( task.getAction().equals( action ) && task.getType().equals( type ) && ex.equals( task.getEx1() )   ) {
        return false;
      }
    }
    return true;
  }

  private void addTask( final ReportTask task ) {
    tasks.add( task );
    startWorker();
  }

  void startWorker() {
    if( !running ) {
      if( tasks.isEmpty() ) {
        Logger.info( "Statistics", "type list is empty." );
        return;
      }
      executor.execute( this );
    } else {
      Logger.info( "Statistics", "work thread already started.", tasks.size() );
    }
  }

  @Override
  public void run() {
    Logger.info( "Statistics", "start work thread", Thread.currentThread().getId(), tasks.size() );
    running = true;

    // Tasks added while the first pass ran are not in its snapshot, so a clean first pass is
    // followed by one more pass over what remains.
    boolean success = executeTasks();
    if( success && !tasks.isEmpty() ) {
      success = executeTasks();
    }

    if( success ) {
      resetDelay();
    }

    MainThreadUtils.postDelayed( new Runnable() {
      @Override
      public void run() {
        if( !tasks.isEmpty() ) {
          startWorker();
        }
      }
    }, success ? 5 : nextDelay() );

    running = false;
    Logger.info( "Statistics", "end work thread", Thread.currentThread().getId(), tasks.size(), success );
  }

  private boolean executeTasks() {
    boolean success = true;

    Iterator<StatsTask> iterator = tasks.iterator();
    while( iterator.hasNext() ) {
      StatsTask task = iterator.next();
      // Failed tasks stay in the list and are tried again on the next run.
      if( task.send() ) {
        tasks.remove( task );
      } else {
        success = false;
      }
    }
    return success;
  }

  /**
   * Adds 300000 per failed run and caps the returned wait at 7200000: three failures in a row give
   * 900000, and from the 24th on the wait stays at the cap while the counter keeps growing.
   */
  private long nextDelay() {
    delay += 300000;
    if( delay < 7200000 ) {
      return delay;
    } else {
      return 7200000;
    }
  }

  private void resetDelay() {
    delay = 0;
  }
}
