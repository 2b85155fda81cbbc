/*
 * Spreads write jobs over up to workerCount WriteWorker threads. Worker 0 is the primary: it is
 * created once, kept, and flagged busy while it works. Further jobs go to a newly started worker
 * in the first empty slot, or to the pending queue when every slot is filled. Workers take queued
 * jobs with dequeue and report back through workerFinished. That call clears the busy flag for
 * worker 0 and frees the slot of any other worker.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

public class WriteWorkerPool {

  private static WriteWorkerPool instance = null;
  private Vector pending = new Vector();
  private WriteWorker[] workers;
  private boolean busy = false;
  public static int workerCount = 3; 

  /**
   * Worker count comes from "writeWorkers" in context 0, at least 1. If it is missing or not a
   * number, the previous value stays, 3 by default.
   */
  private WriteWorkerPool() {
    try {
      Hashtable globalProperties =  ContextManager.getGlobalProperties(0);
      String workerString = (String)globalProperties.get("writeWorkers");
      // For example, "0" gives 1 and "5" gives 5.
      workerCount = Math.max(1, Integer.parseInt( workerString ));
    }
    catch (Exception anyException) {
      
    }
    workers = new WriteWorker[workerCount];
  }
  
  public static synchronized WriteWorkerPool getInstance() {
    if (instance == null) {
      instance = new WriteWorkerPool();
    }
    return instance;
  }
    
  public void enqueue(StorableObject aStorableObj, String aId) {
    enqueue(aStorableObj, aId, null);
  }  
  public synchronized void enqueue(StorableObject aStorableObj, String aId, String aFilePath) {
    try {
      WriteJob job = new WriteJob(aStorableObj, aId, aFilePath);
      if (!busy) {
        busy = true;
        // Worker 0 is started only once; after that, an idle worker 0 receives each new job
        // through addJob.
        if (workers[0] == null) {
          WriteWorker worker = new WriteWorker(0);
          worker.primary = true;
          worker.addJob(job);
          workers[0] = worker;
          worker.start();
        }
        else {
          workers[0].addJob(job);
        }
      }
      else {
        // Later slots are tried only while worker 0 is busy. With 3 workers, jobs fill slot 1,
        // then slot 2, and any further job goes to pending.
        for (int i = 1; i < workerCount; i++) {
          if (workers[i] == null) {
            WriteWorker worker = new WriteWorker(i);
            worker.addJob(job);
            workers[i] = worker;
            worker.start();
            return;
          }
        }
        // A queued job waits until some worker calls dequeue.
        pending.addElement(job);
      }
    }
    catch (Exception anyException) {
      ExceptionHandler.handleException(anyException);
    }
  }
  
  public synchronized WriteJob dequeue() {
    if (pending.isEmpty()) {
      return null;
    }  
    else {
      WriteJob job = (WriteJob)pending.elementAt(0);
      pending.removeElementAt(0);
      return job;
    }
  }
  
  public synchronized void workerFinished(int aWorkerId) {
    if (aWorkerId == 0) {
      busy = false;
    }
    else {
      // Clearing the slot lets enqueue start a new worker there; worker 0 keeps its slot.
      workers[aWorkerId] = null;
    }
  }

}
