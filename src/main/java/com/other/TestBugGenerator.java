/*
 * Command-line tool that fills context 0 with args[0] generated bugs. It first collects the keys
 * of the USERS, STATUS and PROJECT configuration tables. For each bug it then picks a random
 * submitter, project and priority, adds one entry with a random status and assignee, and stores
 * the bug through BugManager. Progress is printed every ten bugs.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Generate large test Bug bases
 *
 * argument: <numbugs> = the number of bugs you wish to enter
 */

public class TestBugGenerator {

  public static void main(String args[]) {
    try {
      Random random = new Random();

      ZipReader.getInstance("fit.jar");
      
      BugManager manager = BugManager.getInstance(0);

      ConfigInfo configInfo = ConfigInfo.getInstance(0);
      
      Hashtable userHashtable = configInfo.getHashtable(ConfigInfo.USERS);
      Vector userVector = new Vector();
      Enumeration keys = userHashtable.keys();
      while(keys.hasMoreElements()) {
        userVector.addElement(keys.nextElement());
      }
      
      Hashtable statusHashtable = configInfo.getHashtable(ConfigInfo.STATUS);
      Vector statusVector = new Vector();
      keys = statusHashtable.keys();
      while(keys.hasMoreElements()) {
        statusVector.addElement(keys.nextElement());
      }
      
      Hashtable projectHashtable = configInfo.getHashtable(ConfigInfo.PROJECT);
      Vector projectVector = new Vector();
      keys = projectHashtable.keys();
      while(keys.hasMoreElements()) {
        projectVector.addElement(keys.nextElement());
      }
      
      // A missing or non-numeric argument throws here, before any bug is created, and the catch
      // below prints it.
      int numBugs = Integer.parseInt(args[0]);
      for(int i = 0; i < numBugs; i++) {
        
        if((i % 10) == 0) {
          System.err.println("" + i);
        }
        
        BugStruct bug = new BugStruct(configInfo.mContextId);
        bug.mSubject = "Test Bug #" + i;
        // The random index is reduced modulo the list size. If the users, status or project table
        // is empty, the modulo by zero throws, and the catch below ends the run.
        bug.mEnteredBy = (String)userVector.elementAt(Math.abs(random.nextInt()) % userVector.size());
        bug.mProject = (String)projectVector.elementAt(Math.abs(random.nextInt()) % projectVector.size());
        bug.mArea = "Area";
        bug.mEnvironment = "Env";
        bug.mVersion = "1.23";
        // Maps a random value to a priority; for example, 17 % 5 + 1 = 3.
        bug.mPriority = Math.abs(random.nextInt()) % 5 + 1;

        BugEntry entry = new BugEntry(bug.mEnteredBy, 
				      (String)statusVector.elementAt(Math.abs(random.nextInt()) % statusVector.size()), 
				      (String)userVector.elementAt(Math.abs(random.nextInt()) % userVector.size()),
				      "This is a test... Only a test... Weeee..... What fun... I think that there is a problem here "
				      + i);
	bug.addBugEntry(entry);
        
        // Any exception ends the whole loop, but bugs stored before it remain.
        BugManager.getInstance(0).storeBug(bug);
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
}
