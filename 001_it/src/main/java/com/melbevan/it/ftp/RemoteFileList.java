package com.melbevan.it.ftp;

import java.util.ArrayList;

public class RemoteFileList extends ArrayList
{
	//Permit access only to the package; null entries are ignored
	boolean add(IRemoteFile o)
	{
		boolean ret=false;
		// A null entry is dropped and reported as false, so createFile's null for short lines
		// never reaches the list.
		if (o != null) ret = super.add(o);
		return ret;
	}
}
