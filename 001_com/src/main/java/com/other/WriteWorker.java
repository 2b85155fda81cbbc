package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class WriteWorker implements Runnable
{
    public boolean primary;

    public WriteWorker(int a0) {
    }

    public void addJob(WriteJob a0) {
        
    }

    public void run() {
        
    }
}
