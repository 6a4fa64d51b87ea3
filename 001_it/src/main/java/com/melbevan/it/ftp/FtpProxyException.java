package com.melbevan.it.ftp;

import com.melbevan.it.util.NestedException;

/**
 * This exception indicates FTP errors.  Generally, an applications should generate
 * this Exception indicating errors and also use it to determine whether there
 * have been any errors.
 *
 * @see AbstractFTPProxy#isError()
 * @see AbstractFTPProxy#getLastException()
 */
public class FtpProxyException extends NestedException {

  /**
   * The FTP result associated with this exception, if any.
   */
  private FtpResult result;

    public FtpProxyException() {
        super();
    }

    public FtpProxyException(String msg) {
        super(msg);
    }

    public FtpProxyException(String msg, Exception ex) {
        super(msg, ex);
    }

    public FtpProxyException(Exception ex) {
        super(ex);
    }

/**
   * The constructor that identifies the message to be included in the Exception.
   *
   * @param msg String containing the message to be included in the Exception.
   * @param resultCode A code identifying a problem with the FTP call
   * @see FtpResult#getStatusCode()
   */
  public FtpProxyException(String msg, int resultCode) {
    super(msg);
    // The message doubles as the status message, so getFtpResult() returns a result carrying both
    // the code and this text.
    this.result = new FtpResult(resultCode, msg);
  }
    /**
     * The constructor that identifies the message to be included in the Exception and the FTP result.
     *
     * @param msg String containing the message to be included in the Exception.
     * @param result The FTP result values obtained during the last FTP transaction.
     * @see FtpResult
     * @see FtpResult#getStatusCode()
     *
     */
    public FtpProxyException(String msg, FtpResult result) {
        super(msg);
        // Stored as given, so it may be null.
        this.result = result;
    }


  /**
   * Method that returns the result code from the action that caused these errors.
   *
   * @return The result code from the FTP transaction
   */
  public int getResultCode() {
    // Only the constructors taking a result code or an FtpResult set the result; after the other
    // constructors, or with a null FtpResult, this throws NullPointerException.
    return this.result.getStatusCode();
  }


    /**
     * Retrieves the FtpResult object
     * @return the FtpResult object
     */
    public FtpResult getFtpResult() {
        return result;
    }
}
