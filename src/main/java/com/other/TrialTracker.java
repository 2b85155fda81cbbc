/*
 * Appends the current millisecond time and the page name to TrialTracker.txt for each requested
 * page. This happens only when the context's externalHostname contains "tracker.example" at a
 * position after its first character, and HttpHandler.ignorePage does not skip the page. The
 * stream is opened lazily into a shared static field and flushed after each line.
 */
package com.other;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class TrialTracker {
  
  public static DataOutputStream trackerStream = null;
  
  public static DataOutputStream openTrackerStream() {
    try {
      // The file is opened without append, so any existing TrialTracker.txt is emptied.
      trackerStream = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( "TrialTracker.txt" ) ) );
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
    return trackerStream;
  }
    
  public static void trackPage(Request aRequest, String page) {
    try {
      String hostname = (String)ContextManager.getGlobalProperties( aRequest ).get("externalHostname");
      if (hostname != null && hostname.indexOf("tracker.example") > 0) {
        if ( !HttpHandler.ignorePage(page) ) {
          
          if (trackerStream == null) { 
            trackerStream = openTrackerStream();
          }
          trackerStream.writeBytes(System.currentTimeMillis() + " Requested page : " + page + "\n");
          trackerStream.flush();
        }
      }
    } 
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }
}
