package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class TestRunDetail
{
    public static String getBugList(TestResult a0) {
        return null;
    }

    public static void setTestRunDetails(Request a0) {
        
    }
}
