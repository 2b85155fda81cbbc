/*
 * Plain holder of a BugComparer, a FilterStruct and a Vector as public fields.
 */
package com.other;

import java.util.Vector;

public class SetDefinition
{
    public BugComparer mBugComparer;

    public FilterStruct mFilterStruct;

    public Vector mSecFilterVector;
}
