package com.melbevan.it.ftp;

/**
 * This class represents an FTP directory.
 */
public class RemoteDirectory extends AbstractRemoteFile {

    /**
     * Hidden so a directory is always built with its directory, name, date and size.
     */
    private RemoteDirectory() {

    }
    
	/** 
	 * Creates and initializes the RemoteDirectory object
	 * @param currentdir the directory of the file
	 * @param name the name of the file
	 * @param date the last modified date/timestamp of the file
	 * @param size the file size in bytes
	 */
    public RemoteDirectory(String currentdir, String name, String date, String size) {
    	super(currentdir, name, date, size);
    }

	/**
	 * Indicates whether a file is a directory. It must return true.
	 * @return true indicating that it is a directory
	 * 
	 */
    public boolean isDirectory() {
    	// Only isDirectory is overridden here, so isFile is left to AbstractRemoteFile.
    	return true;
    }    
        
}
