package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class SelroriaDataAccessException extends RuntimeException
{
    public SelroriaDataAccessException(String a0) {
    }
}
