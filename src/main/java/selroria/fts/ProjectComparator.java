/*
 * Orders projects by name ignoring case, for sorted listings such as the test-set checkboxes.
 */
package selroria.fts;

import com.other.Comparer;

/**
 * Orders projects by name, ignoring case.
 */
public class ProjectComparator implements Comparer
{
    public int compare(Object aObj1, Object aObj2)
    {
        return String.valueOf(((Project)aObj1).mProjectName).compareToIgnoreCase(String.valueOf(((Project)aObj2).mProjectName));
    }
}
