/*
 * Keeps a Hashtable of dropdown entries together with a Vector of its keys in display order, and
 * renders them as HTML option tags. The put, remove, move and custom methods keep that load order
 * in step with the table. keys() is overridden to walk the load order, so code that needs the raw
 * table keys calls super.keys(). The sortOrder field, set directly or by a put with the key
 * "SORTORDER", picks whether getList and getDropdown walk the load order, sorted keys or sorted
 * values. valuesHidden makes the key itself the shown label.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DropdownHashtable extends Hashtable implements Cloneable
{
	/**
	 * Values for sortOrder; getList and getDropdown compare against them, and a "SORTORDER" put
	 * stores one of them parsed from a String or Integer.
	 */
	public  static int VALUE = 0; //sort dropdown by entry value
	public  static int KEY   = 1; //sort dropdown by key
	public  static int LOAD  = 2; //sort dropdown by loading order

	/**
	 * Keys in display order; put strips every copy of a key before inserting it, and getLoadOrder
	 * hands out this same Vector, so edits through it reorder the dropdown.
	 */
	private Vector     loadOrder;
	private int        sortOrder;
	/**
	 * When true the key is shown as the label and, in getList, returned in place of the value.
	 */
	private boolean    valuesHidden;

	public void hideVals(boolean hidden)
	{
		valuesHidden = hidden;
	}

	public DropdownHashtable()
	{
		super();
		this.loadOrder   = new Vector();
		this.sortOrder   = KEY;
		this.valuesHidden = false;
	}

	public Object put(Object key, Object value)
	{
		return put(key, value, null); //position is null
	}

   //optional parameter determines where this should be placed in the list
	public Object put(Object key, Object value, Object position)
	{
		Object ret = null;

		// An existing key keeps its old slot unless a position key found in the load order is
		// given, whose slot then wins. Slots are taken before removal, so for [A,B,C], put(A,v,C)
		// takes slot 2, removal leaves [B,C] and A lands after C as [B,C,A], while put(C,v,A)
		// gives [C,A,B].
		int index = loadOrder.indexOf(key);

		if(position != null)
		{
			int posIndex = loadOrder.indexOf(position);

			if(posIndex >= 0) index = posIndex;
		}

		while(loadOrder.removeElement(key)); //remove all occurrences of this element
		// Because the old entry is cleared first, the value returned is null even for a key that
		// was already present, as the table no longer holds it when super.put runs.
		super.remove(key);

		if(!"SORTORDER".equals(key)) //SORTORDER sets the sort order instead of adding an entry
		{
		   if(index >= 0) loadOrder.insertElementAt(key, index);
			else loadOrder.addElement(key);
			ret = super.put(key, value);
		}

		// A "SORTORDER" value that is neither a numeric String nor an Integer throws here and goes
		// to ExceptionHandler, leaving sortOrder unchanged.
		try {
			if("SORTORDER".equals(key))
			{
				if(value instanceof String) sortOrder = Integer.parseInt((String)value);
				else 	sortOrder = (Integer) value;
			}
		}
		catch (Exception e) {ExceptionHandler.handleException(e); }
		return ret;
	}

	/**
	 * Dropping the key from the load order as well means a later put of the same key appends it at
	 * the end rather than at its old slot.
	 */
	public Object remove(Object key)
	{
		while(loadOrder.removeElement(key)); //remove all occurrences of this element
		return super.remove(key);
	}

	/**
	 * Swaps the first occurrence of key with its predecessor; nothing changes when key is first or
	 * not in the load order.
	 */
	public void moveup(Object key)
	{
		for(int i=1; i<loadOrder.size(); i++)
		{
			if(loadOrder.elementAt(i).equals(key))
			{
				Object   keyabove = loadOrder.elementAt(i-1);

				loadOrder.setElementAt(loadOrder.elementAt(i), i-1);

				loadOrder.setElementAt(keyabove, i);
				return;
			}
		}
	}

	/**
	 * Swaps the first occurrence of key with its successor; nothing changes when key is last or
	 * absent.
	 */
	public void movedown(Object key)
	{
		for(int i=0; i<loadOrder.size()-1; i++)
		{
			if(loadOrder.elementAt(i).equals(key))
			{
				Object   keybelow = loadOrder.elementAt(i+1);
				loadOrder.setElementAt(loadOrder.elementAt(i), i+1);
				loadOrder.setElementAt(keybelow, i);
				return;
			}
		}
	}

	/**
	 * Moves the key to the front, keeping the relative order of the rest; an absent key is
	 * ignored.
	 */
	public void movetop(Object key)
	{
		int      index   = loadOrder.indexOf(key);
		Object   element = null;

		if(index >= 0)
		{
			element = loadOrder.elementAt(index);
			loadOrder.removeElementAt(index);
			loadOrder.insertElementAt(element, 0);
		}
	}

	/**
	 * Moves the key to the end, keeping the relative order of the rest; an absent key is ignored.
	 */
	public void movebottom(Object key)
	{
		int      index   = loadOrder.indexOf(key);
		Object   element = null;

		if(index >= 0)
		{
			element = loadOrder.elementAt(index);
			loadOrder.removeElementAt(index);
			loadOrder.addElement(element);
		}
	}

	public void movepos(Object key, int pos)
	{
		// A position below 0 moves the key to the top, one at or past the last moves it to the end.
		if(pos < 0) pos = 0;
		// On an empty load order pos becomes -1, but indexOf then fails and nothing is inserted.
		if(pos > loadOrder.size() - 1) pos = loadOrder.size() - 1;

		int      index   = loadOrder.indexOf(key);
		Object   element = null;

		if(index >= 0)
		{
			element = loadOrder.elementAt(index);
			loadOrder.removeElementAt(index);
			loadOrder.insertElementAt(element, pos);
		}
	}

	/**
	 * Moves key upward to the slot just below the nearest key whose text starts with "SECTION". If
	 * the key right above is already such a header, key first hops over it and so climbs into the
	 * previous section: [SECTION1,a,b,SECTION2,key] becomes [SECTION1,key,a,b,SECTION2]. Reaching
	 * slot 0 throws inside a try and ends the move there. Keys moved past are written back as
	 * their String form.
	 */
	public void moveupSection(Object key)
	{
		for(int i=1; i<loadOrder.size(); i++)
		{
			if(loadOrder.elementAt(i).equals(key))
			{
				String  keyabove = "" + loadOrder.elementAt(i-1);

				if(keyabove.indexOf("SECTION")==0)
				{
					loadOrder.setElementAt(loadOrder.elementAt(i), i-1);
					loadOrder.setElementAt(keyabove, i);
					i--;
				}

				String  current;

				try {
					current = "" + loadOrder.elementAt(i-1);
				}
				catch (Exception ignore) { return; }

				while((current.indexOf("SECTION")!=0))
				{
					loadOrder.setElementAt(loadOrder.elementAt(i), i-1);
					loadOrder.setElementAt(current, i);
					try {
						current = "" + loadOrder.elementAt(--i-1);
					}
					catch (Exception ignore) { return; }
				}

				return;
			}
		}
	}

	/**
	 * Moves key downward past every key until the next one whose text starts with "SECTION", then
	 * past that header too: [key,a,b,SECTION2,c] becomes [a,b,SECTION2,key,c]. If the key right
	 * below is itself a header, the first swap already lands key below it. Running off the end
	 * throws inside a try and leaves key last.
	 */
	public void movedownSection(Object key)
	{
		for(int i=0; i<loadOrder.size()-1; i++)
		{
			if(loadOrder.elementAt(i).equals(key))
			{
				String  keybelow = "" + loadOrder.elementAt(i+1);
				loadOrder.setElementAt(loadOrder.elementAt(i), i+1);
				loadOrder.setElementAt(keybelow, i);
				if(keybelow.indexOf("SECTION")==0) return;

				String  current;

				try {
					current = "" + loadOrder.elementAt(++i+1);
				}
				catch (Exception ignore) { return; }

				while((current.indexOf("SECTION")!=0))
				{
					loadOrder.setElementAt(loadOrder.elementAt(i), i+1);
					loadOrder.setElementAt(current, i);

					try {
						current = "" + loadOrder.elementAt(++i+1);
					}
					catch (Exception ignore) { return; }
				}

				// The loop only ends on a header, so this last swap always carries key past it.
				if(current.indexOf("SECTION")==0)
				{
					loadOrder.setElementAt(loadOrder.elementAt(i), i+1);
					loadOrder.setElementAt(current, i);
				}

				return;
			}
		}
	}

	/**
	 * Swaps key with the entry above it unless that entry is the NUMBLANKS or NUMSECTIONS marker,
	 * or key is first or absent; then nothing moves and false is returned. After a swap the passed
	 * entry is read as a numeric field id. The result is true only when that field is hidden, by a
	 * HIDDEN control for a non-admin or by AdminFieldOrder. A non-numeric entry or any failure
	 * keeps the swap but returns false.
	 */
	public boolean moveupNoHidden(Vector requiredFields, Hashtable fieldValues,
		Object key, boolean isAdmin, Request request)
	{
		for(int i=1; i<loadOrder.size(); i++)
		{
			if(loadOrder.elementAt(i).equals(key))
			{
				Object   prev = loadOrder.elementAt(i-1);
				if(("" + prev).equals("NUMBLANKS")) return false;
				if(("" + prev).equals("NUMSECTIONS")) return false;

				loadOrder.setElementAt(loadOrder.elementAt(i), i-1);
				loadOrder.setElementAt(prev,                   i);

				Integer  fieldId;
				String   control;

				try {
					fieldId = new Integer("" + prev);
					control = NewBug.controlVal(request, fieldId.intValue(), requiredFields, fieldValues, null, false);

					// Put the other way round, true needs a non-admin with a control equal to
					// HIDDEN, or a field hidden in the global properties.
					if(((isAdmin==true)||(control==null)||(!control.equals(AdminFieldControl.HIDDEN)))&&
						(!AdminFieldOrder.isFieldHidden(ContextManager.getGlobalProperties(request), fieldId)))
							return false;

					return true;
				}
				catch (Exception silent) { return false; }
			}
		}

		/* This field is not in the load order, so treat as if has no control */

		return false;
	}

	/**
	 * Works like moveupNoHidden but on the entry below key, with the same markers, hidden test and
	 * false results.
	 */
	public boolean movedownNoHidden(Vector requiredFields, Hashtable fieldValues,
		Object key, boolean isAdmin, Request request)
	{
		for(int i=0; i<loadOrder.size()-1; i++)
		{
			if(loadOrder.elementAt(i).equals(key))
			{
				Object   next = loadOrder.elementAt(i+1);
				if(("" + next).equals("NUMBLANKS")) return false;
				if(("" + next).equals("NUMSECTIONS")) return false;

				loadOrder.setElementAt(loadOrder.elementAt(i), i+1);
				loadOrder.setElementAt(next,                   i);

				Integer  fieldId;
				String   control;

				try {
					fieldId = new Integer("" + next);
					control = NewBug.controlVal(request, fieldId.intValue(), requiredFields, fieldValues, null, false);

					if(((isAdmin==true)||(control==null)||(!control.equals(AdminFieldControl.HIDDEN)))&&
						(!AdminFieldOrder.isFieldHidden(ContextManager.getGlobalProperties(request), fieldId)))
							return false;

					return true;
				}
				catch (Exception silent) { return false; }
			}
		}

		/* This field is not in the load order, so treat as if has no control */

		return false;
	}

	/**
	 * Adds a custom entry just in front of the "CUSTOM" marker, so custom keys gather above it in
	 * the order added; a key already in the load order is left as is.
	 */
	public void putCustom(String key, String field)
	{
		if(loadOrder.indexOf(key)>=0) return; //got already

		super.put(key, field);
		int      index    = loadOrder.indexOf("CUSTOM");
		loadOrder.insertElementAt(key, index);
	}

	/**
	 * Renames a key in place: newkey takes oldkey's slot with the new field text, and an oldkey
	 * not in the load order makes this a no-op.
	 */
	public void replaceCustom(String oldkey, String newkey, String field)
	{
		int      index    = loadOrder.indexOf(oldkey);
		if(index==-1) return;
		super.remove(oldkey);
		super.put(newkey, field);
		loadOrder.insertElementAt(newkey, index);
		loadOrder.removeElementAt(index+1);
	}

	public Vector getLoadOrder()
	{
		return loadOrder;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * Each listed key is removed and put back, and put appends a key missing from the load order,
	 * so the listed keys end up at the end in list order; [A,B,C] with list {A} becomes [B,C,A].
	 */
	public void reorder(Object [] list)
	{
		for(int i=0; i<list.length; i++)
		{
			Object key      = list[i];
			Object value    = remove(key);
			put(key, value);
		}
	}

	/**
	 * Builds one option tag with key and value HTML-escaped, marked selected when key equals
	 * selected or is in selections; an empty string comes back for a key outside a non-null
	 * allowedList.
	 */
	public String getString(Object key, Object value, String selected,
		Vector selections, Vector allowedList)
	{
		if(key.equals("SORTORDER")) return ""; //SORTORDER is never rendered as an option
		if((allowedList!=null)&&(!allowedList.contains(key))) return ""; //not an allowed column

		StringBuffer  all = new StringBuffer();
		all.append("");

		all.append((new StringBuffer()).append("<option value=\"").append(escapeHtml(key)).append("\"").toString());

		if(key.equals(selected)||
				((selections!=null)&&(selections.contains(key)))) all.append(" selected");

		all.append((new StringBuffer()).append(">").append(escapeHtml(value)).append("</option>\n").toString());
		return all.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<b"c becomes a&lt;b&quot;c;
	 * null becomes the text null via String.valueOf.
	 */
	private static String escapeHtml(Object o)
	{
		String        s   = String.valueOf(o);
		StringBuffer  out = new StringBuffer(s.length());

		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&#39;");  break;
				default:   out.append(c);
			}
		}

		return out.toString();
	}

	public String firstElement()
	{
		String    first = null;

		if((loadOrder!=null)&&(loadOrder.size()>0)) first = (String)loadOrder.firstElement();

		return first;
	}

	/**
	 * Callers that enumerate keys therefore see them in load order, not table order.
	 */
	public Enumeration keys()
	{
		return loadOrder.elements();
	}

	/* keys for some list of values */

	public Enumeration getKeysForList(Vector allowedList)
	{
		return getKeysForList(allowedList, false);
	}

	/**
	 * Maps each item from getList back to a key by scanning the load order for the first key whose
	 * value equals it, or the key itself when valuesHidden. An item with no match adds null, and
	 * two keys sharing a value both map to the first.
	 */
	public Enumeration getKeysForList(Vector allowedList, boolean firstOnly)
	{
		Enumeration   valuesE = getList(allowedList, firstOnly);
		Vector        keys    = new Vector();

		while(valuesE.hasMoreElements())
		{
			Object   value   = valuesE.nextElement();
			Object   key     = null;

			Enumeration   keysE   = keys();

			while(keysE.hasMoreElements())
			{
				Object   nextKey = keysE.nextElement();

				if( (valuesHidden && nextKey.equals(value)) ||
					 (!valuesHidden && get(nextKey).equals(value)) )
				{
					key = nextKey;
					break;
				}
			}

			keys.addElement(key);
		}

		return keys.elements();
	}

	/* Enumeration of all values, in order */

	public Enumeration getList(Vector allowedList)
	{
		return getList(allowedList, false);
	}

	/**
	 * LOAD walks the load order, KEY without firstOnly walks the table keys through
	 * SortedEnumeration, and any other case walks the table values through it. allowedList is
	 * matched against whatever item is walked, key or value. Items are added raw when firstOnly or
	 * valuesHidden is set; otherwise each becomes the value stored under its key.
	 */
	public Enumeration getList(Vector allowedList, boolean firstOnly)
	{
		Enumeration   listE;
		Vector        list  = new Vector();

		if(sortOrder == LOAD) listE = loadOrder.elements();
		else
			if((sortOrder == KEY)&&(firstOnly==false)) listE = new SortedEnumeration(super.keys());
			else listE = new SortedEnumeration(super.elements());

		while(listE.hasMoreElements())
		{
			Object  keyVal = listE.nextElement();

			if((allowedList!=null)&&(!allowedList.contains(keyVal))) continue; //not an allowed column

			if(firstOnly)
			{
				list.addElement(keyVal);
				continue;
			}

			if(valuesHidden)
			{
				list.addElement(keyVal);
				continue;
			}

			// Under VALUE the walked item is a value, so it is turned back into the first table
			// key holding it before the lookup below fetches that value again.
			if(sortOrder == VALUE)
			{
				Enumeration e = super.keys();
				while(e.hasMoreElements())
				{
					Object nextKey = e.nextElement();
					if(super.get(nextKey).equals(keyVal))
					{
						keyVal = nextKey;
						break;
					}
				}
			}

			/* An empty key is always placed first */

			if(keyVal.toString().length()==0) list.insertElementAt(get(keyVal), 0);
				else list.addElement(get(keyVal));
		}

		return list.elements();
	}

	public String getDropdown(String selected)
	{
		return getDropdown(selected, null, null, true);
	}

	public String getDropdown(String selected, Vector selections, Vector allowedList)
	{
		return getDropdown(selected, selections, allowedList, true);
	}

	public String getDropdown(String selected, Vector selections, Vector allowedList, boolean addSelected)
	{ 
		return getDropdown(selected, selections, allowedList, addSelected, false);
	}

	/**
	 * Renders the whole dropdown in the mode picked by sortOrder; bySearch forces the
	 * sorted-values branch even under KEY.
	 */
	public String getDropdown(String selected, Vector selections,
		Vector allowedList, boolean addSelected, boolean bySearch)
	{
		StringBuffer all = new StringBuffer();
		all.append("");
		boolean      didAdd = false;

		// A non-empty selected value other than gdhOverride is appended to the caller's
		// allowedList and, when missing from the table, put in under its own text so it still
		// shows. Under LOAD it then appears last.
		if((addSelected)&&(selected!=null)&&(!selected.equals(""))&&
			(!selected.equals("gdhOverride")))
		{
			if(allowedList!=null) allowedList.addElement(selected); //Make sure we include the first selected even if not among allowed

			Object   has   = get(selected);
			if(has==null)
			{
				put( selected,
					  selected);
				didAdd = true;
			}
		}

		if(sortOrder == LOAD)
		{
			Enumeration listE = loadOrder.elements();

			while(listE.hasMoreElements())
			{
				Object envalue;
				Object keyVal = listE.nextElement();

				if(valuesHidden) envalue = keyVal;
					else envalue = get(keyVal);

				all.append(getString(keyVal, envalue, selected, selections, allowedList));
			}
		} //LOAD
		else if((sortOrder == KEY)&&(bySearch==false))
		{
			Enumeration listE = new SortedEnumeration(super.keys());

			while(listE.hasMoreElements())
			{
				Object   envalue;
				Object   keyVal = listE.nextElement();

				if(valuesHidden) envalue = keyVal;
					else envalue = get(keyVal);

				all.append(getString(keyVal, envalue, selected, selections, allowedList));
			} //more elements
		} //KEY
		else
		{
			// Each value is mapped back to a key by a full scan of the table that never breaks, so
			// the last matching key in table order wins.
			Enumeration listE = new SortedEnumeration(super.elements());

			while(listE.hasMoreElements())
			{
				Object value = listE.nextElement();
				Object key   = null;

				Enumeration   keysE   = super.keys();

				while(keysE.hasMoreElements())
				{
					Object   nextKey = keysE.nextElement();
					if(super.get(nextKey).equals(value))
						key = nextKey;
				} //more keys

				Object envalue;

				if(valuesHidden) envalue = key;
					else  envalue = value;

				all.append(getString(key, envalue, selected, selections, allowedList));
			} //more elements
		} //else

		if(didAdd==true) remove(selected); //drop the entry that was added only for this dropdown

		return all.toString();
	}

	/**
	 * super.clone copies the table but shares loadOrder, so the Vector is cloned too and moves on
	 * the copy leave this instance's order alone.
	 */
	public Object clone()
	{
		DropdownHashtable tab = (DropdownHashtable)super.clone();
		tab.loadOrder  = (Vector)this.loadOrder.clone();

		return tab;
	}
}
