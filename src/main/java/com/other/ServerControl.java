package com.other;

/**
 * Stops the server (the service wrapper's stop call goes through Fit.stop()).
 */
public class ServerControl
{
	/** Closes the web listener; with exit, ends the process too. */
	public static void shutdown(boolean exit)
	{
		ExceptionHandler.addMessage("Shutting down");
		HttpHandler.getInstance().stop();
		if (exit) System.exit(0);
	}
}
