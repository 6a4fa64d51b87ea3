package com.melbevan.it.ftp;

import java.util.StringTokenizer;

/**
 * This class is responsible for creating file instances from an
 * FTP line using the "LIST" command.
 * It implements the Singleton. <p>
 * Example: 
 *          RemoteFileFactory instance = RemoteFileFactory.getInstance();
 *          IRemoteFile ifile = instance.createFile(dir, line);
 * 
 */
class RemoteFileFactory
{
	private static RemoteFileFactory instance = new RemoteFileFactory();
	
	/** The constructor for this class must be private */
	private RemoteFileFactory()
  	{

  	}
  
	/**
	 * Retrieves the singleton instance
	 * @return the instance of the singleton object
	 */
  	static RemoteFileFactory getInstance()
  	{
    	return instance;
  	}

	/**
	 * Creates an instance of type IRemoteFile, either a RemoteDirectory or RemoteFile.
	 * If there are an insufficient number of tokens, it will return null
	 * @param dir the currently working directory of the file
	 * @param line the line that was retrieved from the FTP server
	 * @return an instance of type IRemoteFile; otherwise null if invalid
	 * 
	 */
	IRemoteFile createFile(String dir, String line)
  	{
  		IRemoteFile ifile = null;
    	String date = null;
    	String size = null;
    	String filename = null;
    	String fileType = null;
    	
    	// Splits on whitespace up to the name, which is the rest of the line and may hold spaces.
    	StringTokenizer stok = new StringTokenizer(line);
    	//must have this many tokens per line otherwise junk
    	if (stok.countTokens() < 9) return null;
    	     	
    	//tokenize the line 
    	for(int i = 0, count = stok.countTokens(); i < count; i++)
    	{      
			String value = stok.nextToken();
		  	
		  	//now let's see what to do with it
      		if (i == 0) { fileType = value.substring(0, 1); }
    		// Token 4 is the size column of a Unix-style LIST line, e.g. "drwxr-xr-x 2 u g 4096
    		// Jan 5 12:30 logs".
    		if (i == 4) { size = value; }
    		if (i == 5) { date = value; }
      		// Joins month, day and time or year, e.g. "Jan" + "5" + "12:30" gives "Jan 5 12:30".
      		if (i == 6 || i == 7) { date = date + " " + value; }
      		// The name runs to the end of the line; a link keeps only the part before " -> ".
      		if (i == 8)
      		{
      			filename = stok.hasMoreTokens() ? value + stok.nextToken("") : value;
      			if (fileType.equals("l") && filename.indexOf(" -> ") > 0) { filename = filename.substring(0, filename.indexOf(" -> ")); }
      			break;
      		}
		}
		
		// Only a leading "d" means a directory; links and any other type become RemoteFile.
		if (fileType.equals("d")) { ifile = new RemoteDirectory(dir, filename, date, size); }
    	else { ifile = new RemoteFile(dir, filename, date, size); }
    		
    	return ifile;      
  	}
}
