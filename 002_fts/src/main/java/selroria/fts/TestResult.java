package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class TestResult
{
    public Vector mBugIds;

    public String mComments;

    public Date mCreateDate;

    public String mCreatedBy;

    public int mId;

    public String mModifiedBy;

    public Date mModifyDate;

    public String mStatus;

    public int mTestCaseId;

    public int mTestRunId;
}
