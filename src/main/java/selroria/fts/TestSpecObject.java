package selroria.fts;

import java.util.Vector;

/**
 * A node of the test spec: a Project, Module, TestCase (or step) or TestRun. Children are kept
 * as id Strings by type ("module", "testcase").
 */
public interface TestSpecObject
{
    public int getId();

    public void setId(long id);

    public int getParentId();

    public void setParentId(int id);

    /** "project", "module", "testcase" or "testrun". */
    public String getType();

    /** The ids of the children of this type, null for a type that cannot be a child. */
    public Vector getChildIds(String type);

    public void addChild(String id, String type);

    public void detachChild(String id, String type);

    public void clearChildren();

    public TestSpecObject getCopy() throws Exception;

    public Object getCustomField(CustomField cf);

    public Object getCustomField(int id);

    public void setCustomField(CustomField cf, String value);
}
