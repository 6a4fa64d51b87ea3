package com.melbevan.it.ftp;

/**
 * Represents the FTP file/attribute abstraction
 */
public interface IRemoteFile  {

	/**
	 * Retrieves the filename
	 * @return a String representing the file name
	 */
    String getFileName();
    
	/**
	 * Retrieved the current directory
	 * @return an String representing the directory that file exists in
	 */
	String getCurrentDirectory();
    
	/**
	 * Retrieves the file size in bytes
	 * @return a String with the number of bytes
	 */
    String getSize();
    
	/**
	 * Retrieves the date/time of the last modified timestamp
	 * @return a String representing the last modified date/time
	 */
    String getDate();
    
	/**
	 * Determines if this object represents a directory
	 * @return true if directory; otherwise false
	 */
    boolean isDirectory();
    
	/**
	 * Determines if this object represents a file
	 * @return true if a file; otherwise false
	 */
    boolean isFile();
}
