package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class WriteJob
{
    public WriteJob(StorableObject a0, String a1, String a2) {
    }
}
