package com.other;

import java.io.*;

/**
 * The content of an uploaded file, as HttpHandler puts it into mCurrent under the input's name.
 */
public class MBAOSMarker extends ByteArrayOutputStream
{
	public void write(DataOutputStream out) throws IOException
	{
		writeTo(out);
	}
}
