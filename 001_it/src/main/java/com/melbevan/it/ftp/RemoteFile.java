package com.melbevan.it.ftp;

/**
 * This class represents an FTP file.
 */
public class RemoteFile extends AbstractRemoteFile  {

	//no defaults
  	private RemoteFile() { }

	/**
	 * Creates and initializes a RemoteFile object
	 * @param currentdir the directory of the file
	 * @param name the name of the file
	 * @param date the last modified date/timestamp of the file
	 * @param size the file size in bytes
	 */
  	public RemoteFile(String currentdir, String name, String date, String size) {
  		// Arguments are passed through unchanged; size and date stay text as parsed from the
  		// listing line.
  		super(currentdir, name, date, size);    		
  	}
  
	/**
	 * Indicates whether this RemoteFile represents a file, which must be true
	 * @return true of this is a file
	 * 
	 */
  	public boolean isFile() {	return true; }  		    
}
