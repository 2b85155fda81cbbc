package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface TestSpecObject
{
    public void addChild(String a0, String a1);

    public void clearChildren();

    public void detachChild(String a0, String a1);

    public Vector getChildIds(String a0);

    public Object getCopy() throws Exception;

    public Object getCustomField(int a0);

    public Object getCustomField(CustomField a0);

    public int getId();

    public int getParentId();

    public Object getType();

    public void setCustomField(CustomField a0, String a1);

    public void setId(long a0);

    public void setParentId(int a0);
}
