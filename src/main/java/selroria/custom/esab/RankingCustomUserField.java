/*
 * Computes a ranking label for an issue from four of its custom user fields, and offers it as a
 * list column, a display cell, a sort key and a list filter. rankLabel picks four user-field
 * numbers by the field's class formula (1, 2 or 3). It joins the first character of each field
 * into two two-character codes, looks both up in rankingTable through maxLevel, and returns the
 * higher level's name or "&nbsp;". The display, compare and filter methods all go through
 * rankLabel, so they all depend on the levels array and the ranking table.
 */
package selroria.custom.esab;

import com.other.BugStruct;
import com.other.CustomUserField;
import com.other.FilterStruct;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;
import com.other.WorkflowStruct;

import java.util.Hashtable;
import java.util.Vector;

public class RankingCustomUserField
	extends CustomUserField
{

	/**
	 * Class formula values that rankLabel accepts; they are compared with equals against the boxed
	 * mCustomClassFormula, so any other value yields no ranking.
	 */
	public static Integer classOne = new Integer( 1 );

	public static Integer classTwo = new Integer( 2 );

	public static Integer classThree = new Integer( 3 );

	/**
	 * Key under which setupTitles stores the title and the filter name in the inherited maps.
	 */
	public static Integer rankingKey = new Integer( 1 );

	/**
	 * Ordered by severity: levelIndex returns the position, so index 0 ("None") means no ranking
	 * and a higher index ranks higher.
	 */
	String[] levels =
		{
		"None", "Low", "Medium", "High", "Major"};

	/**
	 * Maps a two-character rank code to a level name for the codes "11" to "55". Any other code,
	 * such as a one-character code left when a field is empty, matches no row.
	 */
	String[][] rankingTable =
		{
		{
		"11", "Low"},
		{
		"22", "Low"},
		{
		"33",
		"High"},
		{
		"44",
		"Major"},
		{
		"55", "Major"},
		{
		"12",
		"Low"},
		{
		"13", "Medium"},
		{
		"14",
		"High"},
		{
		"15", "Major"},
		{
		"21",
		"Low"},
		{
		"23", "Medium"},
		{
		"24",
		"High"},
		{
		"25", "Major"},
		{
		"31", "Low"},
		{
		"32",
		"Medium"},
		{
		"34", "High"},
		{
		"35", "Major"},
		{
		"41", "Low"},
		{
		"42",
		"Medium"},
		{
		"43", "High"},
		{
		"45", "Major"},
		{
		"51",
		"Medium"},
		{"52", "High"},
		{"53", "Major"},
		{"54", "Major"},};

	public void setupTitles()
	{
		mTitles.put( rankingKey, "Unused" );
		// customBugPass reads its filter values under this name, both as "Ranking" and as
		// "INTERNALV:Ranking".
		mFilterName.put( rankingKey, "Ranking" );
	}

	public RankingCustomUserField( UserField inUf )
	{
		// mUserField keeps the field, so every method can read its id, name and class formula.
		super( inUf, "esabRanking" );
		mUserField = inUf;
	}

	public String customQuickFormat( Request inRequest,
									 Object inData,
									 UserProfile inUP )
	{
		// Delegates to the inherited overload, using the titles that setupTitles put in place.
		return customQuickFormat( mTitles,
								  inRequest,
								  inData,
								  inUP );
	}

	public int levelIndex( String name )
	{
		// Starts at 1, so both "None" and an unknown name return 0; "Medium" returns 2. name must
		// not be null.
		for( int i = 1; i < levels.length; i++ )
		{
			if( name.equals( levels[ i ] ) )
			{
				return i;
			}
		}
		return 0;
	}

	public String levelName( int index )
	{
		// index must be 0 to 4; the callers pass only results from maxLevel, which come from
		// levelIndex.
		return levels[ index ];
	}

	// Highest level that the ranking table gives either of the two rank codes
	public int maxLevel( String srank, String orank )
	{
		int max = 0;
		// Scans every row rather than stopping at the first match, and keeps the greater of the
		// two codes' levels. Example: srank "13" (Medium, 2) and orank "52" (High, 3) give 3; if
		// neither code is in the table, the result stays 0.
		for( int i = 0; i < rankingTable.length; i++ )
		{
			int srlev = 0;
			int orlev = 0;
			if( srank.equals( rankingTable[ i ][ 0 ] ) )
			{
				srlev = levelIndex( rankingTable[ i ][ 1 ] );
			}
			if( orank.equals( rankingTable[ i ][ 0 ] ) )
			{
				orlev = levelIndex( rankingTable[ i ][ 1 ] );
			}
			int grtr = ( srlev > orlev ) ? srlev : orlev;
			if( grtr > max )
			{
				max = grtr;
			}
		}
		return max;
	}

	public String firstChar( Object content )
	{
		// Null or empty content adds nothing, which shortens the rank code so that it matches no
		// table row.
		if( content == null || content.toString().length() <= 0 )
		{
			return "";
		}
		return "" + content.toString().charAt( 0 );
	}

	public String rankLabel( BugStruct bug, Integer class_ )
	{
		String srank = "";
		String orank = "";
		// Each class reads its own four fields: the first two form srank and the last two form
		// orank. For example, class 1 with field 31 starting "3" and field 32 starting "5" gives
		// srank "35", which is Major.
		if( class_.equals( classOne ) )
		{
			srank += firstChar( bug.getUserField( 31 ) );
			srank += firstChar( bug.getUserField( 32 ) );
			orank += firstChar( bug.getUserField( 33 ) );
			orank += firstChar( bug.getUserField( 34 ) );
		}
		else if( class_.equals( classTwo ) )
		{
			srank += firstChar( bug.getUserField( 58 ) );
			srank += firstChar( bug.getUserField( 59 ) );
			orank += firstChar( bug.getUserField( 60 ) );
			orank += firstChar( bug.getUserField( 61 ) );
		}
		else if( class_.equals( classThree ) )
		{
			srank += firstChar( bug.getUserField( 70 ) );
			srank += firstChar( bug.getUserField( 71 ) );
			orank += firstChar( bug.getUserField( 72 ) );
			orank += firstChar( bug.getUserField( 73 ) );
		}
		// Level 0 (no code matched) is shown as a non-breaking space, so the cells always have
		// content; this value also takes part in sorting and never matches a filter option.
		int level = maxLevel( srank, orank );
		if( level > 0 )
		{
			return levelName( level );
		}
		return "&nbsp;";
	}

	/**
	 * Labels are compared as strings, so the order is "&nbsp;", High, Low, Major, Medium rather
	 * than severity.
	 */
	public int customCompare( BugStruct aBug,
							  BugStruct withAnother,
							  double inColumn )
	{
		// Both labels are computed again on every comparison; no level is cached.
		String a = rankLabel( aBug, new Integer( mUserField.mCustomClassFormula ) );
		String z = rankLabel( withAnother, new Integer( mUserField.mCustomClassFormula ) );
		return ( a.compareTo( z ) );
	}

	public boolean customBugPass( Request inRequest,
								  Object inData,
								  FilterStruct inFs,
								  BugStruct bug )
	{
		// uft holds this field's filter values, stored under the field id followed by "_CustomUF".
		Hashtable uft = ( Hashtable )inFs.mUserFields.get( mUserField.mId + "_CustomUF" );
		String label = rankLabel( bug, new Integer( mUserField.mCustomClassFormula ) );
		// A multi-select list is stored under "INTERNALV:Ranking". Otherwise a single "Ranking"
		// value is wrapped. With neither key present, the list is empty and the ranking is ignored.
		Vector filterVal = ( Vector )uft.get( "INTERNALV:" + mFilterName.get( rankingKey ) );
		if( filterVal == null )
		{
			filterVal = new Vector();
			if( uft.get( mFilterName.get( rankingKey ) ) != null )
			{
				filterVal.addElement( uft.get( mFilterName.get( rankingKey ) ) );
			}
		}
		// A bug passes when no ranking is selected or when its label is one of the selected names.
		// Example: with the selection [High, Major], a Medium bug returns false; an unranked bug
		// ("&nbsp;") fails any selection that is not empty.
		if( !filterVal.isEmpty() && ( !filterVal.contains( label ) ) )
		{
			return false;
		}
		return true;
	}

	public String customColumnHeading( int columnId )
	{
		// Returns the same heading for every columnId.
		return mUserField.mName;
	}

	public String customColumnValue( Request inRequest,
									 Object table,
									 int columnId,
									 BugStruct bug )
	{
		return rankLabel( bug, Integer.valueOf( mUserField.mCustomClassFormula ) );
	}

	public void customForFilter( Request inRequest,
								 boolean filter,
								 boolean bugList,
								 Object inData,
								 int fbtHeight,
								 String fbtWidth,
								 UserProfile inUP,
								 String tableColor,
								 WorkflowStruct ws,
								 StringBuffer rows,
								 StringBuffer links )
	{
		// The select is named mCustomUF<id>_Ranking. inData is the saved filter by column number
		// (CustomUserField.customFilterRows), or null; the options it holds are preselected.
		Hashtable saved = inData == null ? new Hashtable() : ( Hashtable )inData;
		Vector sel = ( Vector )saved.get( "INTERNALV:" + rankingKey );
		// Unlike customBugPass, the saved data here is keyed by the number in rankingKey, as
		// "INTERNALV:1" or "1"; a single saved value becomes a one-element list.
		if( sel == null ) sel = saved.get( "" + rankingKey ) == null ? new Vector() : new Vector( java.util.Collections.singleton( saved.get( "" + rankingKey ) ) );
		rows.append( "<tr id=\"customRow" + mUserField.mId + ".1\">" );
		rows.append( "<td class=label>" + "<!-- options --></td>" );
		rows.append( "<td class=label>" + mUserField.mName + ":</td>" );
		// MULTIPLE lets several levels be chosen. "None" is not offered, so a filter can never
		// select unranked bugs on their own.
		rows.append( "<td><select MULTIPLE size=4 class=formInput NAME=mCustomUF" +
					mUserField.mId + "_Ranking>" );
		rows.append( "<option value=Low " + ( sel.contains( "Low" ) ? "SELECTED" : "" ) +
					">Low" );
		rows.append( "<option value=Medium " +
					( sel.contains( "Medium" ) ? "SELECTED" : "" ) + ">Medium" );
		rows.append( "<option value=High " + ( sel.contains( "High" ) ? "SELECTED" : "" ) +
					">High" );
		rows.append( "<option value=Major " + ( sel.contains( "Major" ) ? "SELECTED" : "" ) +
					">Major" );
		rows.append( "</select></td>" );
		rows.append( "</tr>" );
	}

	public void customFormatting( Request inRequest,
								  BugStruct bug,
								  boolean filter,
								  boolean smallSized,
								  boolean customLabel,
								  Object inData,
								  int fbtHeight,
								  String tableColor,
								  UserProfile inUP,
								  String label,
								  WorkflowStruct ws,
								  StringBuffer rows,
								  StringBuffer links )
	{
		// Shows the label read-only; "&nbsp;" leaves the cell blank when the bug has no ranking.
		rows.append( "<td class=label>" +
					mUserField.mName +
					"</td><td colspan=1 class=in>" +
					"<DIV class=in name=field" + mUserField.mId + ">" +
					rankLabel( bug,
							   Integer.valueOf( mUserField.mCustomClassFormula ) ) +
					"</DIV></td>" );
	}

}
