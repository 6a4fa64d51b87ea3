package com.melbevan.it.ftp;

/**
 * Common base functionality for classes that abstract a platform-specific Remote File
 * representations.
 * 
 * @see IRemoteFile
 */
public abstract class AbstractRemoteFile implements IRemoteFile
{
    /**
     * All fields stay null until the four-argument constructor sets them. The default constructor
     * leaves them unset.
     */
    private String fileName, date, currentdir, size;

    /**
     * default constructor
     */
    AbstractRemoteFile()
    {
    }
    
    /**
     * constructor initializing most common fields
     * @param currentdir
     * @param name
     * @param date
     * @param size
     */
    public AbstractRemoteFile(String currentdir, String name, String date, String size)
    {
        // The name, date and size are kept as the raw strings given, with no parsing or null
        // check.
        setFileName(name);
        setDate(date);
        setCurrentDirectory(currentdir);
        setSize(size);
    }
    
    /**
     * 
     * @see IRemoteFile#getFileName()
     */
    public String getFileName()
    {
        return fileName;
    }

    private void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * 
     * @see IRemoteFile#getDate()
     */
    public String getDate()
    {
        return date;
    }

    private void setDate(String date)
    {
        this.date = date;
    }

    /**
     * 
     * @see IRemoteFile#getCurrentDirectory()
     */
    public String getCurrentDirectory()
    {
        return currentdir;
    }

    private void setCurrentDirectory(String dir)
    {
        currentdir = dir;
    }

    /**
     * Default behavior: file is NOT a directory. Subclasses should override this method as necessary.
     * 
     * @see IRemoteFile#isDirectory()
     */
    public boolean isDirectory()
    {
        // Both isDirectory and isFile return false here, so a base entry counts as neither until a
        // subclass says otherwise.
        return false;
    }

    /**
     * Default behavior: file is NOT a regular file. Subclasses should override this method as necessary.
     * 
     * @see IRemoteFile#isFile()
     */
    public boolean isFile()
    {
        return false;
    }

    /**
     * 
     * @see IRemoteFile#getSize()
     */

    public String getSize()
    {
        return size;
    }

    /**
     * Set the file size.
     * 
     * @param size
     */
    void setSize(String size)
    {
        this.size = size;
    }

}
