package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class TestRun implements TestSpecObject
{
    public int mContextId;

    public int mId;

    public Object mName;

    public Vector mTestResults;

    public void addChild(String a0, String a1) {
        
    }

    public void addTestResult(TestResult a0) {
        
    }

    public BugStruct autopopulateBug(BugStruct a0) {
        return null;
    }

    public boolean belongsToTestSet(Request a0, int a1) {
        return false;
    }

    public void clearChildren() {
        
    }

    public void detachChild(String a0, String a1) {
        
    }

    public void editTestResult(TestResult a0) {
        
    }

    public void generateLookup() {
        
    }

    public Object getAutoPopulationSummary(Request a0) {
        return null;
    }

    public Vector getChildIds(String a0) {
        return null;
    }

    public Object getCopy() throws Exception {
        return null;
    }

    public Object getCustomField(int a0) {
        return null;
    }

    public Object getCustomField(CustomField a0) {
        return null;
    }

    public int getId() {
        return 0;
    }

    public int getParentId() {
        return 0;
    }

    public TestResult getTestResult(int a0) {
        return null;
    }

    public Object getTestRunSummary() {
        return null;
    }

    public Object getType() {
        return null;
    }

    public static void populateTestSetOptions(Request a0, int a1, String a2) {
        
    }

    public void setCustomField(CustomField a0, String a1) {
        
    }

    public void setId(long a0) {
        
    }

    public void setParentId(int a0) {
        
    }
}
