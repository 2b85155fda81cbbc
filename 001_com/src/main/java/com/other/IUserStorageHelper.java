package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IUserStorageHelper
{
    public void deleteUser(long a0) throws Exception;

    public long getUserIdNoIncrement() throws IOException;

    public void init();

    public UserProfile loadUser(long a0);

    public void setUserId(long a0) throws IOException;

    public void storeUser(UserProfile a0);
}
