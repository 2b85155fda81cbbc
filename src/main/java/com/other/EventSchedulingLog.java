/*
 * Keeps one logger per context id, created on demand by getInstance and cached in a static table.
 * When logging is enabled, each log call appends a timestamped line to
 * logs/eventScheduling<id>.log. It also keeps the message and its time in two parallel in-memory
 * lists capped at maxEntries, which getLogText renders and clear empties. The enabled flag is read
 * from the context's "enableEventSchedulingLogging" global property at construction.
 * setLoggingEnabled writes it back and updates the config.
 */
package com.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Logs messages about event scheduling, per context, to a log file and an in-memory list.
 */

public class EventSchedulingLog {

  public int contextId = -1;

  private static Hashtable instances = new Hashtable();

  private boolean loggingEnabled = false;

  private static int maxEntries = 1000;

  private Vector entries = new Vector();

  private Vector timestamps = new Vector();

  public static EventSchedulingLog getInstance(int aContextId) {
    ContextManager.invalidContextCheck(aContextId);

    Integer contextKey = new Integer(aContextId);
    if (instances.get(contextKey) == null) {
      EventSchedulingLog log = new EventSchedulingLog( aContextId );
      instances.put(contextKey, log);
    } 
    return (EventSchedulingLog)instances.get(contextKey);
  } 

  private EventSchedulingLog(int aContextId) {
    contextId = aContextId;
    // The flag is cached here, so a change made to the property elsewhere is not seen until
    // setLoggingEnabled is called on this instance.
    loggingEnabled = isLoggingEnabled();
  } 

  public boolean isLoggingEnabled() {
    Hashtable globalProperties = ContextManager.getGlobalProperties( contextId );
    // Only the presence of the property matters; its value is ignored.
    if (globalProperties.get("enableEventSchedulingLogging") != null) {
      return true;
    } else {
      return false;
    }
  }

  public void setLoggingEnabled(boolean aLoggingEnabled) {
    Hashtable globalProperties = ContextManager.getGlobalProperties( contextId );
    if (aLoggingEnabled) {
      loggingEnabled = true;
      globalProperties.put("enableEventSchedulingLogging", "1");
    } else {
      loggingEnabled = false;
      globalProperties.remove("enableEventSchedulingLogging");
    } 
    try {
      // Persists the global properties as the SERVER table. If this fails, the error is reported,
      // but the in-memory flag and property already hold the new value.
      ContextManager.getConfigInfo( contextId ).updateHashtable(ConfigInfo.SERVER, globalProperties);
    } catch (Exception e) {
      ExceptionHandler.handleException(e);
    } 
  } 

  public synchronized void log(String aMessage) {
    if (loggingEnabled) {
      try {
        getLogDirectory();
        // The path is relative to the working directory and is opened in append mode, after
        // getLogDirectory has created the logs directory if needed.
        FileOutputStream os = new FileOutputStream("logs/eventScheduling" + contextId + ".log", true);
        PrintWriter w = new PrintWriter(os);
        w.write("[" + new Date() + "] - ");
        w.write(aMessage + "\n");
        w.close();
        ExceptionHandler.shrinkLogFile("logs/eventScheduling" + contextId + ".log");
      } catch (Exception e) {
        // A failed file write is only printed; the in-memory lists below are still updated.
        e.printStackTrace();
      } 

      entries.addElement(aMessage);
      timestamps.addElement(new Date());
      // The oldest element is removed from both vectors together, so index i of entries always
      // matches index i of timestamps. With maxEntries at 1000, the 1001st message evicts the
      // first.
      if (entries.size() > maxEntries) {
        entries.removeElementAt(0);
        timestamps.removeElementAt(0);
      } 
    } 
  } 

  public static File getLogDirectory() {
    File result = new File("logs");
    if (!result.exists()) {
      result.mkdir();
    } 
    return result;
  } 

  public static void logRequest(Request aRequest, String aMessage) {
    logForContext(aMessage, ContextManager.getContextId(aRequest));
  } 

  public static void logForContext(String aMessage, int aContextId) {
    getInstance(aContextId).log(aMessage);
  } 

  public synchronized String getLogText() {
    StringWriter w = new StringWriter();
    PrintWriter pw = new PrintWriter(w);
    for (int i = 0; i < entries.size(); i++) {
      Object entry = entries.elementAt(i);
      pw.print("[" + timestamps.elementAt(i) + "] - " + entry + "\n");
    } 
    pw.close();
    return w.toString();
  } 

  public synchronized void clear() {
    // Both lists are emptied together to keep them aligned.
    entries.setSize(0);
    timestamps.setSize(0);
  } 
}
