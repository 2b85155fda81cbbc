package com.other;

import com.java4less.rchart.ChartLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A simple chart loader that can record its parameters and saves them to a given file.
 */
public class ParameterLoggingChartLoader extends ChartLoader {
	
	static String logDirectory = "chartLogs";
	
	Hashtable parameters = new Hashtable ();
	
	/**
	 * The value is passed on first, then recorded. A repeated name keeps only its latest value.
	 */
	public void setParameter(String name, String value) {
		super.setParameter(name, value);
		parameters.put(name, value);
	}
	
	/**
	 * Saves the parameters so far with the given fileName in the log directory.
	 */
	public void saveParameters (String fileName) {
		File logDir = new File(logDirectory);
		if (!logDir.exists()) {
			logDir.mkdir();
		}
		try {
			DataOutputStream logStream = new DataOutputStream (new FileOutputStream (new File (logDirectory, fileName)));
			try {
				Enumeration keys = parameters.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					logStream.writeBytes (key+"="+parameters.get(key)+"\n");
				}
			} finally {
				logStream.close();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException (e);
		}
	}
}
