/*
 * Adds a custom menu skin, "SKIN99", to the server through hooks. initialize registers five public
 * static handlers with HookupManager and loads menuconfig.cfg from the working directory into the
 * shared configTable. On login and on session setup, the handlers take the session's first group,
 * and buildMenuTabs writes tab and filter markers into the request's long-term table. Those
 * markers follow the group's configured tabs and whether the group is listed under NOFILTERS. The
 * other hooks reset the filter when it is cleared, show a search-query label to no-filter groups
 * and add the skin to the admin skin list.
 */
package selroria.custom.menu;

import com.other.BugManager;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.FilterStruct;
import com.other.Group;
import com.other.HookupManager;
import com.other.Request;
import com.other.SetDefinition;
import com.other.UserProfile;
import com.other.ZipReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MenuSkinCustomizer
{

	/**
	 * Shared by every handler and null until initialize opens menuconfig.cfg. Once loaded, it maps
	 * group names to tab strings and maps "NOFILTERS" to a Vector of group names.
	 */
	public static Hashtable configTable = null;

	public MenuSkinCustomizer()
	{
		// Each new instance runs initialize again, which registers the hooks once more and rereads
		// the config.
		initialize();
	}

	public static void skinCheck( Request request, Object values )
	{

		// Acts only for the "SKIN99" skin and, unlike sessionSkinCheck, has no fallback to the
		// master group. Any exception from building the tabs is reported after a leading marker
		// message.
		if( "SKIN99".equals( values ) )
		{
			try
			{
				Group group = sessionGroup( request );
				buildMenuTabs( request.mLongTerm, group );
			}
			catch( Exception e )
			{
				ExceptionHandler.handleException( new Exception(
					"Customized Menu Exception follows..." ) );
				ExceptionHandler.handleException( e );
			}
		}
	}

	public static void buildMenuTabs( Hashtable longTerm, Group group )
	throws Exception
	{
		boolean noFilters = isNoFilterGroup( group );
		try
		{
			noFilters = ( ( Vector )configTable.get( "NOFILTERS" ) ).contains(
				group.mGroupName );
		}
		catch( Exception e )
		{}
		// No-filter groups get the reduced forms marker and an empty filter definition; every
		// other group gets the filter-definition marker.
		if( noFilters )
		{
			longTerm.put( "SKIN99_FORMS", "<SUB SKIN99_FORMSNOFILTERS>" );
			longTerm.put( "BP_FILTERDEF", "" );
		}
		else
		{
			longTerm.put( "BP_FILTERDEF", "<SUB M_FILTERDEF>" );
		}
		// configTable must be loaded and group must not be null at this point, otherwise this
		// throws to the caller. A group with no entry keeps the default menu and only has its user
		// header swapped.
		String usersTabs = ( String )configTable.get( group.mGroupName );
		String base = "<SUB SKIN99MENU_";
		if( usersTabs != null )
		{
			String menuTabs = "";
			// Each tab is found by a substring test on the configured string, and tabs are added
			// in this fixed order whatever order the config uses. Example: a string naming the
			// new-bug and logout tabs yields base+TAB_NEWBUG+">" followed by base+TAB_LOGOUT+">".
			if( usersTabs.indexOf( ConfigInfo.TAB_MAINMENU ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_MAINMENU + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_NEWBUG ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_NEWBUG + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_EDITPROFILE ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_EDITPROFILE + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_FILTERS ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_FILTERS + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_REPORTS ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_REPORTS + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_CHARTS ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_CHARTS + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_LOGOUT ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_LOGOUT + ">";
			}
			if( usersTabs.indexOf( ConfigInfo.TAB_HELP ) >= 0 )
			{
				menuTabs = menuTabs + base + ConfigInfo.TAB_HELP + ">";
			}
			longTerm.put( "BP_MENUTABS", menuTabs );
		}
		else
		{
			longTerm.put( "SKIN99_USERHEADER2", "<SUB SKIN5_USERHEADER2>" );
		}
	}

	public static String setFilterDefinition( Request request, Object values )
	{
		BugManager bugManager = ContextManager.getBugManager( request );
		Group group = sessionGroup( request );
		// values must be a SetDefinition; its filter is replaced in place, and "1" is returned in
		// every case.
		SetDefinition setDef = ( SetDefinition )values;
		if( group == null )
		{
			group = bugManager.getGroup( Group.MASTERGROUP );
		}
		UserProfile up = ( UserProfile )request.mLongTerm.get( "userProfile" );
		if( isNoFilterGroup( group ) )
		{
			// A no-filter group keeps the user's default filter while that filter still exists and
			// otherwise gets an empty one; its filter-definition text is also cleared. Every other
			// group always gets an empty filter.
			if( bugManager.getFilter( up.mDefFilterId ) != null )
			{
				setDef.mFilterStruct = bugManager.getFilter( up.mDefFilterId );
			}
			else
			{
				setDef.mFilterStruct = new FilterStruct( bugManager.mContextId );
			}
			request.mLongTerm.put( "BP_FILTERDEF", "" );
		}
		else
		{
			setDef.mFilterStruct = new FilterStruct( bugManager.mContextId );
		}
		return "1";
	}

	/**
	 * The session's first group ("group" holds the names of the user's groups), or null. A group
	 * the track holds no group file for (a name given in the user's profile) is a Group of that name.
	 */
	static Group sessionGroup( Request request )
	{
		Vector names = ( Vector )request.mLongTerm.get( "group" );
		if( names == null || names.isEmpty() )
		{
			return null;
		}
		Group g = ContextManager.getBugManager( request ).getGroup( ( String )names.firstElement() );
		if( g == null )
		{
			g = new Group();
			g.mGroupName = ( String )names.firstElement();
		}
		return g;
	}

	public static boolean isNoFilterGroup( Group g )
	{
		// Any failure counts as not being a no-filter group: a null configTable, a missing
		// NOFILTERS entry, an entry that is not a Vector, or a null g.
		boolean noFilters;
		try
		{
			noFilters = ( ( Vector )configTable.get( "NOFILTERS" ) ).contains(
				g.mGroupName );
		}
		catch( Exception e )
		{
			noFilters = false;
		}
		return noFilters;
	}

	public static void addSearchQueryLabel( Request request, Object values )
	{
		Group group = sessionGroup( request );
		if( group == null )
		{
			BugManager bugManager = ContextManager.getBugManager( request );
			group = bugManager.getGroup( Group.MASTERGROUP );
		}
		// Only no-filter groups see this label. A missing searchString becomes the text "null"
		// through String.valueOf and shows as "(null)"; the value is escaped before it goes into
		// the HTML.
		if( isNoFilterGroup( group ) )
		{
			request.mLongTerm.put( "BP_FILTERDEF",
											  "<b>Search Query :</b> (" +
											  htmlEncode( String.valueOf( request.mCurrent.get( "searchString" ) ) ) +
											  ")<br><A HREF=\"<SUB URLADD>&page=com.other.MainMenu&action=clearFilter\">Clear Search Query</a>" );
		}
	}

	/**
	 * Escapes the five HTML-special characters. For example, a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. s must not be null.
	 */
	private static String htmlEncode( String s )
	{
		StringBuffer sb = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	public static void sessionSkinCheck( Request request, Object values )
	{
		try
		{
			Hashtable longTerm = request.mLongTerm;

			// Builds the tabs the same way as skinCheck, but a session without groups falls back
			// to the master group.
			if( "SKIN99".equals( values ) )
			{
				Group group = sessionGroup( request );
				if( group == null )
				{
					BugManager bugManager = ContextManager.getBugManager( request );
					group = bugManager.getGroup( Group.MASTERGROUP );
				}
				buildMenuTabs( longTerm, group );
			}
		}
		catch( Exception e )
		{
			ExceptionHandler.handleException( e );
		}
	}

	public static String addSkinOption( Request request, Object values )
	{
		String s = "";
		Object chosenSkin = values;
		// Example: values "99" gives the selected option. Any other value gives the unselected
		// option only when configTable is not null, and otherwise an empty string, so the skin
		// stays hidden until its config has been loaded.
		if( chosenSkin != null &&
			chosenSkin.equals( "99" ) )
		{
			s += "<option value=99 selected>Sample Company</option>\n";
		}
		else if( configTable != null )
		{
			s += "<option value=99>Sample Company</option>\n";
		}
		return s;
	}

	public static void initialize()
	{
		try
		{
			// A failure to add the jar is reported but does not stop the hook registration below.
			ZipReader.getInstance( "" ).addJar( "bearingpoint.jar" );
		}
		catch( Exception e )
		{
			ExceptionHandler.handleException( e );
		}
		HookupManager hookupManager = HookupManager.getInstance();
		// (Request, Object) matches the handler signatures.
		Class[] hookupTypes = { Request.class, Object.class };
		try
		{
			// Each hook binds to a method found by name. A missing method throws
			// NoSuchMethodException and skips the registrations after it.
			hookupManager.addHookup( "com.other.Login.skinCheck",
							MenuSkinCustomizer.class.getMethod( "skinCheck",
				hookupTypes ) );
			hookupManager.addHookup( "com.other.SessionTable.customizeMenu",
							MenuSkinCustomizer.class.getMethod( "sessionSkinCheck",
				hookupTypes ) );
			hookupManager.addHookup( "com.other.MainMenu.clearFilter",
							MenuSkinCustomizer.class.getMethod( "setFilterDefinition",
				hookupTypes ) );
			hookupManager.addHookup( "com.other.MenuRedirect.searchString",
							MenuSkinCustomizer.class.getMethod( "addSearchQueryLabel",
				hookupTypes ) );
			hookupManager.addHookup( "com.other.AdminServer.addSkin",
							MenuSkinCustomizer.class.getMethod( "addSkinOption",
				hookupTypes ) );
		}
		catch( Exception e )
		{
			ExceptionHandler.handleException( e );
		}
		BufferedReader br = null;
		// configFound becomes true only after the reader has opened, so the block below runs only
		// with a non-null br, which its finally clause closes.
		boolean configFound = false;
		try
		{
			ConfigInfo.getInstance( 0 );
			br = ConfigInfo.getProperBufferedReader( new FileInputStream( new File(
				".", "menuconfig.cfg" ) ) );
			configFound = true;
		}
		catch( Exception e )
		{
		}
		if( configFound )
		{
			try
			{
				// Assigned before decoding, so if decodeCfgInfo throws, configTable stays an empty
				// table rather than null, and addSkinOption still offers the skin.
				configTable = new Hashtable();
				ConfigInfo.getInstance( 0 );
				configTable = ConfigInfo.decodeCfgInfo( br, configTable );
				// NOFILTERS is a comma-separated list of group names
				String groups = ( String )configTable.get( "NOFILTERS" );
				// Example: "groupA,groupB" becomes the Vector [groupA, groupB], and tokens are not
				// trimmed. A value with no tokens, such as ",", stays a String, and
				// isNoFilterGroup then treats every group as not listed.
				if( groups != null )
				{
					Vector allGroups = new Vector();
					StringTokenizer st = new StringTokenizer( groups, "," );
					while( st.hasMoreElements() )
					{
						allGroups.addElement( st.nextToken() );
					}
					if( !allGroups.isEmpty() )
					{
						configTable.put( "NOFILTERS", allGroups );
					}
				}
			}
			catch( Exception e )
			{
				ExceptionHandler.appendMessage( "BP exception:\n" );
				ExceptionHandler.handleException( e );
			}
			finally
			{
				try { br.close(); } catch( IOException e ) {}
			}
		}
	}
}
