/*
 * Starts the server with this product's branding: main sets the ServerConstants names, pages and
 * version banner, then passes its arguments to BugTrack.main; stop logs a message and calls
 * ServerControl.shutdown(true).
 */
import com.other.BugTrack;
import com.other.ExceptionHandler;
import com.other.ServerConstants;
import com.other.ServerControl;

public class Fit
{
	public Fit()
	{
	}

	public static void main( String[] args )
	{
		ServerConstants.JARFILENAME = "fit.jar";
		ServerConstants.INSTALLPAGE = "com.other.FitInstall";
		ServerConstants.DEFAULTPAGE = "com.other.Default";
		ServerConstants.PRODNAME = "FIT";
		ServerConstants.PRODURL = "http://www.product.example";
		ServerConstants.PRODVERSION =
			"<font size=-3><A class=fbtlink href=\"http://www.product.example/\">" +
			"FIT <SUB sVersion>: <SUB VERSION></A></font>";
		ServerConstants.BUGS = "issues";
		ServerConstants.SUPPORTURL = "http://www.product.example/support/faq.html";
		// Called after every assignment above, so the constants are already in place when startup
		// begins.
		BugTrack.main( args );
	}

	public static void stop()
	{
		ExceptionHandler.addMessage( "Fit.stop()..." );
		ServerControl.shutdown( true );
	}
}
