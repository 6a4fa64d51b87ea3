package com.melbevan.it.ftp;

/**
 * This class is used to keep track of the FTP results for a specific FTP instruction like put or get.
 * A new FtpResult object should be created for every new FTP request because it keeps track of those
 * results.
 *
 */
public class FtpResult {

    /**
     * Constant indicating that a FTP command completed successfully
     */
    public static final int COMMAND_OK = 200;
    /**
     * Constant indicating that a FTP command is not implemented
     */
    public static final int NOT_IMPLEMENTED = 202;
    /**
     * Constant indicating that an FTP control connection channel has been opened
     */
    public static final int SERVICE_READY = 220;
    /**
     * Constant indicating that a FTP control connection is being closed
     */
    public static final int CLOSING_CONTROL = 221;
    /**
     * Constant indicating that a FTP data connection channel is being closed
     */
    public static final int CLOSING_DATA_CONNECTION = 226;
    /**
     * Constant indicating that the FTP connection is being put into passive mode
     */
    public static final int ENTERING_PASSIVE_MODE = 227;
    /**
     * Constant indicating that the user has been logged in
     *
     * @see com.melbevan.it.ftp.AbstractFTPProxy#isUserPasswordAccepted
     */
    public static final int LOGGED_IN = 230;
    /**
     * Constant indicating that a file action (i.e. delete, rename) completed successfully
     */
    public static final int REQUESTED_FILE_ACTION_OK_COMPLETED = 250;
    /**
     * Constant indicating that the present working directory was returned
     */
    public static final int PWD_OK = 257;
    /**
     * Constant indicating that the user login was accepted but needs a password to complete
     *
     * @see com.melbevan.it.ftp.AbstractFTPProxy#isUserPasswordAccepted
     */
    public static final int USER_OK_NEED_PASSWORD = 331;
    /**
     * Constant indicating that a logon account is required by the server
     */
    public static final int NEED_ACCOUNT_FOR_LOGIN = 332;
    /**
     * Constant indicating that a data connection channel for the request file open has been opened
     */
    public static final int DATA_CONN_OPEN_XFER_STARTING = 125;
    /**
     * Constant indicating that a data connection channel for the request file open has been opened
     */
    public static final int FILE_STATUS_OK_OPENING_DATA_CONN = 150;
    /**
     * Constant indicating that a file action (i.e. delete, rename) did not complete because the file
     * already exists
     */
    public static final int REQUESTED_FILE_EXISTS = 350;
    /**
     * Constant indicating that the service is not currently available
     */
    public static final int SERVICE_NOT_AVAILABLE = 421;
    /**
     * Constant indicating that the command was not recognized
     */
    public static final int COMMAND_NOT_RECOGNIZED = 500;
    /**
     * Constant indicating that there was a syntax error
     */
    public static final int SYNTAX_ERROR = 501;
    /**
     * Constant indicating a bad sequence in the command
     */
    public static final int BAD_SEQUENCE = 503;
    /**
     * Constant indicating that a user name and password has not been accepted
     *
     * @see com.melbevan.it.ftp.AbstractFTPProxy#isUserPasswordAccepted
     */
    public static final int NOT_LOGGED_IN = 530;
    /**
     * Constant indicating that the server has returned an "unavailable" response for the file
     */
    public static final int FILE_UNAVAILABLE = 550;
    /**
     * Defaults to 0 until the public constructor sets it; 0 matches none of the reply constants.
     */
    private int statusCode;
    private String statusMessage;

    /**
     * The constructor for the class is private because this object should only be created internally.
     */
    private FtpResult() {
    }

    /**
     * The constructor for this object
     *
     * @param code The response for this result. See static variables in this class
     * @param msg The reply string for this transaction.
     */
    public FtpResult(int code, String msg) {
        this.statusCode = code;
        this.statusMessage = msg;
    }

    /**
     * A value containing the FTP return code (e.g. 555)
     *
     * @return A value containing the FTP return code (e.g. 555)
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A String containing the reply from an FTP command (e.g. "Login failed.")
     *
     * @return A String containing the reply from an FTP command (e.g. "Login failed.")
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Validates that a reply code for a FTP request matches some possible values passed
     * in.
     *
     * @param expectedReplyCodes An array of integer values to which the
     * reply should match.
     * @return <code>true</code> if the reply received from the FTP server
     * matches one of the expected codes
     */
    boolean validateReply(int[] expectedReplyCodes) {
        // An empty array never matches, so the result is false; a null array throws
        // NullPointerException.
        for (int i = 0; i < expectedReplyCodes.length; i++) {
            if (getStatusCode() == expectedReplyCodes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates that a reply code for a FTP request matches the value passed
     * in.
     *
     * @param expectedReplyCode The integer value to which the
     * reply should match.
     * @return <code>true</code> if the reply received from the FTP server
     * matches the expected code; otherwise <code>false</code>.
     * @throws FtpProxyException Declared for callers; not thrown by this check.
     */
    boolean validateReply(int expectedReplyCode) throws FtpProxyException {
        // Exact match only: 226 does not satisfy an expected 200, even though both are positive
        // completion replies.
        if (getStatusCode() == expectedReplyCode) {
            return true;
        }
        return false;
    }
}
