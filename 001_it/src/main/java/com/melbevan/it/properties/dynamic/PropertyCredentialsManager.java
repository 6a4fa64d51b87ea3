/*
 * Reads and writes a four-line database credentials file whose path comes from the
 * DYNAPROP_FILENAME system property, which is read once when the class loads. getCredentials reads
 * the lines in a fixed order: user ID, password, an encrypted flag, and, only when that flag is
 * true, a certname line. When the flag is true, the password is decrypted through FjfConfig's
 * asymmetric crypto using that cert name. hasValidCredentials compares the file's credentials with
 * the caller's and, if they match, tests a database connection through PropertyDaoFactory.
 * setCredentials works the other way: it encrypts with the current certificate, tests the plain
 * credentials, and only then rewrites the file. Most failures are logged at SEVERE and rethrown as
 * PropertyResourceException.
 */
package com.melbevan.it.properties.dynamic;

import com.melbevan.it.crypt.CryptoException;
import com.melbevan.it.fjfconfig.FjfConfig;
import com.melbevan.it.fjfconfig.FjfConfigAsymmCrypt;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyResourceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Has no instance fields. Every instance works on the one static file path, so the constructor's
 * only job is to reject a run where that path was never set.
 */
public class PropertyCredentialsManager {

    private static final String CLASS_NAME = PropertyCredentialsManager.class.getName();
    
    /**
     * Shared by all instances. Each method brackets its work with entering and exiting calls under
     * CLASS_NAME, and on error paths calls throwing before it throws.
     */
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);
    
    /** Constant for the value of the attribute key used to indicate if a password has been encrypted or not */
    private static final String ENCRYPTED = "encrypted";
    
    /** Constant for the value of the attribute key used to indicate the name of the certificate used during encryption if applicable */
    private static final String CERTNAME = "certname";

    /** The name of the system property which points to the Dynaprops credentials file location */
    private static final String DYNAPROP_FILENAME = "DYNAPROP_FILENAME";

    /** The system property value */
    private static final String dynapropCredsFileName = System.getProperty(DYNAPROP_FILENAME);

    /**
     * @throws PropertyResourceException Thrown if the DYNAPROP_FILENAME System Property is not defined.
     */
    public PropertyCredentialsManager() throws PropertyResourceException {
        final String METHOD_NAME = "PropertyCredentialsManager";
        log.entering(CLASS_NAME, METHOD_NAME);
        // The property is captured in a static final field at class initialization, so defining
        // DYNAPROP_FILENAME after this class has loaded has no effect. A missing value fails every
        // construction here, rather than later with a null path in openBootstrapFile or
        // saveCredentialsFile.
        if (dynapropCredsFileName == null) {
            StringBuffer msg = new StringBuffer();
            msg.append("DynaProp Credentials file location is not defined! ");
            msg.append("Ensure that a System Property named ");
            msg.append(DYNAPROP_FILENAME);
            msg.append(" is defined.");
            PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Provides access to the name of the DynaProp Credentials file.   The property
     * used to access this property is DYNAPROP_FILENAME.
     * 
     * @return The expected DynaProp Credentials file.
     */
    public static String getDynaPropCredsFileName() {
        final String METHOD_NAME = "getBootstrapFileName";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        // This static accessor bypasses the constructor's check and returns null when the property
        // was not defined.
        return dynapropCredsFileName;
    }

    /**
     * Determine if the credentials in the file on this server match the credentials
     * sent from the launching server and if so, make sure that they actually connect to
     * the database. 
     * 
     * @param compareCredentials The user ID and password of the launching server.
     * @return True if credentials match and can connect to the DB.
     * @throws PropertyResourceException Thrown if unable to connect to the database or another error occurs.
     */
    public boolean hasValidCredentials(CredentialsDTO compareCredentials)
            throws PropertyResourceException {
        final String METHOD_NAME = "hasValidCredentials";
        log.entering(CLASS_NAME, METHOD_NAME);

        boolean isValid = false;

        // getCredentials throws on a missing file or a malformed line. So this method returns
        // false only for a credential mismatch or a failed connection test, and every other
        // problem reaches the caller as an exception.
        CredentialsDTO thisServerCreds = getCredentials();
        if (isFileCredentialsEqual(compareCredentials,thisServerCreds)) {
            // The probe uses this server's already decrypted password, which after the equality
            // check matches what the caller sent.
            if (isConnectionSuccessful(thisServerCreds.getUserId(), thisServerCreds.getPassword())) {
                isValid = true;
            }
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
        return isValid;
    }

    /**
     * @param userId The database user ID.
     * @param decryptedPassword The plain text database password.
     * @return True if a database connection could be made with the given credentials.
     */
    private boolean isConnectionSuccessful(String userId, String decryptedPassword)
            throws PropertyResourceException {
        final String METHOD_NAME = "isConnectionSuccessful";        
        log.entering(CLASS_NAME, METHOD_NAME, userId);

        boolean isSuccessful = false;
        PropertyDaoFactory propDaoFactory = PropertyDaoFactory.getInstance();
        PropertyDAO pDAO = propDaoFactory.getPropertyDAO(userId,decryptedPassword);
        // Opens a DAO with the given plaintext credentials and asks it whether its connection
        // works.
        isSuccessful =  pDAO.isConnectionSuccessful();
        // The DAO is committed and closed before the probe result is returned, whether that result
        // was true or false.
        pDAO.commitAndClose();
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        return isSuccessful;
        
    }

    /**
     * @param compareCredentials The credentials of the originating server.
     * @param thisServersCredentials The credentials read from this server's file.
     * @return True if both credentials are equal.
     */
    private boolean isFileCredentialsEqual(CredentialsDTO compareCredentials, CredentialsDTO thisServersCredentials) throws PropertyResourceException {
        final String METHOD_NAME = "isFileCredentialsEqual";
        log.entering(CLASS_NAME, METHOD_NAME);

        boolean isEqual = false; 
        // A null on either side is an error rather than a mismatch, so the caller gets an
        // exception instead of false. getCredentials always builds a new DTO, so from
        // hasValidCredentials only a null compareCredentials reaches this branch.
        if(thisServersCredentials == null || compareCredentials == null){
            String msg = "Bootstrap credentials do not equal originating servers credentials!";
            PropertyResourceException exp = new PropertyResourceException(msg);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;        	
        }
        else{
        	// The comparison relies on CredentialsDTO.equals. It runs after decryption, so the
        	// caller must supply the plaintext password, not the encrypted text stored in the
        	// file.
        	isEqual = thisServersCredentials.equals(compareCredentials);
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        return isEqual;
    }

    
    /**
     * Get credentials from the DynaProp Credentials file.
     * 
     * @return The user ID and the decrypted password.
     * @throws PropertyResourceException
     */
    public CredentialsDTO getCredentials() throws PropertyResourceException {
        final String METHOD_NAME = "getCredentials";
        log.entering(CLASS_NAME, METHOD_NAME);
        BufferedReader reader = null;
        // The file is opened before the try, so a missing file throws its own not-found exception
        // and the finally block never runs against a reader that was not created.
        reader = openBootstrapFile();
        String userId, password;
        try {
            // UserId
            userId = processUserid(reader);

            // Password
            password = processPassword(reader);

            // Encrypted
            boolean encrypted = processEncryptedLine(reader);

            // If encrypted decrypt the password
            if (encrypted) {
                String certName = processCertLine(reader);
                // A decryption failure is a PropertyResourceException rather than an IOException,
                // so it bypasses the catch below unchanged, but the finally block still closes the
                // reader.
                password = decryptPassword(password, certName);
            }
        } catch (IOException exp) {
            // Only IOExceptions from readLine are wrapped here. Validation errors from the process
            // methods propagate as they were thrown.
            String msg = "Bootstrap file exists but an IOException occurred when reading it!  ";
            PropertyResourceException e = new PropertyResourceException(msg, exp);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getAllMessages());
            log.throwing(CLASS_NAME, METHOD_NAME, e);
            throw e;
        }finally{
        	// Runs on success and on every exception path, including validation failures partway
        	// through the file.
        	closeBootstrapFile(reader);
        }

        // The DTO always carries the plaintext password, whether or not the file stored it
        // encrypted.
        CredentialsDTO credentialsDTO = new CredentialsDTO(userId, password);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return credentialsDTO;
    }

    private BufferedReader openBootstrapFile() throws PropertyResourceException {
        final String METHOD_NAME = "openBootstrapFile";
        log.entering(CLASS_NAME, METHOD_NAME);

        BufferedReader reader = null;
        File file;
        FileReader fileReader;

        try {
            file = new File(dynapropCredsFileName);
            // FileReader also throws FileNotFoundException when the path names a directory or
            // cannot be opened for reading, so those cases produce the same not-found message.
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
        } catch (FileNotFoundException exp) {
            String msg = new StringBuffer()
                .append("Bootstrap file [")
                .append(dynapropCredsFileName)
                .append("] not found!")
                .toString();
            PropertyResourceException e = new PropertyResourceException(msg, exp);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getAllMessages());
            log.throwing(CLASS_NAME, METHOD_NAME, e);
            throw e;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
        return reader;
    }

    private void closeBootstrapFile(BufferedReader reader) {
        final String METHOD_NAME = "closeBootstrapFile";
        log.entering(CLASS_NAME, METHOD_NAME);

        try{
            // openBootstrapFile either returns a reader or throws, so from getCredentials this
            // guard always passes.
            if(reader !=null){
                reader.close();
                log.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Successfully closed reader");
            }
        }catch(IOException exp){
            String msg = "IOException thrown when trying to close the reader of the bootstrap file!";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, new StringBuffer()
                        	.append(msg).append(exp.getMessage()).toString());
        }

        
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     * Read the first line of the file, which should be the Userid.
     */
    private String processUserid(BufferedReader reader) throws IOException, PropertyResourceException {
        final String METHOD_NAME = "processUserid";
        log.entering(CLASS_NAME, METHOD_NAME);

        // A null here means the file is empty.
        String userid = reader.readLine(); // Line 1
        // The length is checked before trimming. For example, a line of three spaces passes this
        // check and becomes an empty user ID after the trim.
        if (userid != null && userid.length() > 0) {
            userid = userid.trim();
            // The guard avoids building the message string when FINE logging is off.
            if(log.isLoggable(Level.FINE)){
	            log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, new StringBuffer()
	                .append("Successfully read User ID [")
	                .append(userid)
	                .append("] from file")
	                .toString());
            }
            log.exiting(CLASS_NAME, METHOD_NAME);
            return userid;
        } else {
            StringBuffer msg = new StringBuffer();
            msg.append("Error: The database userid is required to be the ");
            msg.append("first line of the DynaProp Credentials file. ");
            msg.append("It must be be a non-null String with a length greater than 0");
            PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

    }

    private String processPassword(BufferedReader reader) throws IOException, PropertyResourceException {
        final String METHOD_NAME = "processPassword";
        log.entering(CLASS_NAME, METHOD_NAME);

        String password = reader.readLine(); // Line 2
        if (password != null && password.length() > 0) {
            password = password.trim();
            if(log.isLoggable(Level.FINE)){
            	// Only the fact that the password was read is logged, never its value.
            	log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Successfully read Password from file");
            }
            log.exiting(CLASS_NAME, METHOD_NAME);
            return password;
        } else {
            StringBuffer msg = new StringBuffer();
            msg.append("Error: The database password is required to be the ");
            msg.append("second line of the DynaProp Credentials file. ");
            msg.append("It must be be a non-null String with a length greater than 0");
            PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

    }

    private boolean processEncryptedLine(BufferedReader reader) throws IOException, PropertyResourceException {
        final String METHOD_NAME = "processEncryptedLine";
        log.entering(CLASS_NAME, METHOD_NAME);

        // Null means the file has fewer than three lines. It falls through to the else branch and
        // gets the same error message as a badly formed line.
        String encryptedLine = reader.readLine(); // Line 3
        // Trimming and lowercasing make the flag case-insensitive. For example, "Encrypted = TRUE"
        // becomes "encrypted = true", which is read as true.
        if (encryptedLine != null)
            encryptedLine = encryptedLine.trim().toLowerCase();

        boolean encrypted = false;
        // Only the prefix and suffix are checked, not an equals sign. For example, "encryptedtrue"
        // is accepted as true, while "encrypted=yes" reaches the error below.
        if (encryptedLine != null && encryptedLine.startsWith(ENCRYPTED)) {

            // The suffix decides the value. A line that starts with "encrypted" but ends in
            // neither "true" nor "false" throws instead of defaulting to false.
            if (encryptedLine.endsWith("true"))
                encrypted = true;
            else if (encryptedLine.endsWith("false"))
                encrypted = false;
            else {
                // Bad line in the bootstrap file
                StringBuffer msg = new StringBuffer();
                msg.append("The third line of the bootstrap file must ");
                msg.append("contain either \"");
                msg.append(ENCRYPTED);
                msg.append("=true\" or \"");
                msg.append(ENCRYPTED);
                msg.append("=false\"");
                PropertyResourceException exp = new PropertyResourceException(msg.toString());
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
                log.throwing(CLASS_NAME, METHOD_NAME, exp);
                throw exp;
            }
            if(log.isLoggable(Level.FINE)){
	            log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, new StringBuffer()
	                .append("Successfully read encrypted flag [")
	                .append(encryptedLine)
	                .append("] from file")
	                .toString());
            }
            log.exiting(CLASS_NAME, METHOD_NAME);
            return encrypted;
        } else {
            StringBuffer msg = new StringBuffer();
            msg.append("The third line of the bootstrap file must ");
            msg.append("contain either \"");
            msg.append(ENCRYPTED);
            msg.append("=true\" or \"");
            msg.append(ENCRYPTED);
            msg.append("=false\"");
            PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

    }

    private String processCertLine(BufferedReader reader) throws IOException, PropertyResourceException {
        final String METHOD_NAME = "processCertLine";
        log.entering(CLASS_NAME, METHOD_NAME);

        // Null means the file has only three lines even though the flag said encrypted.
        String certLine = reader.readLine(); // Line 4
        if (certLine != null)
            certLine = certLine.trim();

        String certName = null;
        // Unlike the flag line, this line is not lowercased, so "Certname=x" fails the prefix
        // check and throws.
        if (certLine != null && certLine.startsWith(CERTNAME)) {
            // Without an equals sign, indexOf returns -1 and substring(0) keeps the whole line.
            // For example, "certnameabc" yields the cert name "certnameabc".
            int index = certLine.indexOf("=");
            // Surrounding spaces are dropped, so "certname = main " yields "main". Quotes are kept
            // as written, so certname="abc" yields the name with its quote characters.
            certName = certLine.substring(index + 1).trim();
            if(log.isLoggable(Level.FINE)){
	            log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, new StringBuffer()
	                .append("Successfully read cert name [")
	                .append(certLine)
	                .append("] from file").toString());
            }
            log.exiting(CLASS_NAME, METHOD_NAME);
            return certName;
        } else {
            StringBuffer msg = new StringBuffer();
            msg.append("The fourth line of the bootstrap file must ");
            msg.append("contain the name of the certificate used to encrypt ");
            msg.append("the password.  The format of the line is: ");
            msg.append(CERTNAME);
            msg.append("=\"thecertnameused\"");
            PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

    }

    private String decryptPassword(String password, String certName) throws PropertyResourceException {
        final String METHOD_NAME =  "decryptPassword";        
        log.entering(CLASS_NAME, METHOD_NAME);

        String decryptedPassword = null;

        FjfConfig config = FjfConfig.getInstance();
        FjfConfigAsymmCrypt fjfCrypt = config.getFjfAsymmCrypt();

        try {
            // The cert name recorded in the file is passed here, not the crypto config's current
            // one. setCredentials writes the name it encrypted with, so each stored password stays
            // paired with its certificate.
            decryptedPassword = fjfCrypt.decrypt(password, certName);

        } catch (CryptoException exp) {
            String msg = "Decryption failed for the DynaProp Credentials password!";
            // The CryptoException is kept as the cause. Only the fixed message is logged, so
            // neither password form appears in the log.
            PropertyResourceException e = new PropertyResourceException(msg, exp);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
            log.throwing(CLASS_NAME, METHOD_NAME, e);
            throw e;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
        return decryptedPassword;
    }

    public void setCredentials(CredentialsDTO cred) throws PropertyResourceException {
        final String METHOD_NAME = "setCredentials(CredentialsDTO)";
        log.entering(CLASS_NAME, METHOD_NAME);

        String userId = cred.getUserId();
        String decryptedPassword = cred.getPassword();
        String encryptedPassword = null;

        FjfConfig config = FjfConfig.getInstance();
        FjfConfigAsymmCrypt asymmCrypt = config.getFjfAsymmCrypt();
        String currentCert = asymmCrypt.getCurrentCertName();

        try {
            // Encryption runs before the connection test, so a crypto failure aborts before any
            // database access or file write. This path logs only the throwing call, not a SEVERE
            // message.
            encryptedPassword = asymmCrypt.encrypt(decryptedPassword, currentCert);
        } catch (CryptoException exp) {
            String msg = "Encryption failed for the DynaProp Credentials password!";
            PropertyResourceException e = new PropertyResourceException(msg, exp);
            log.throwing(CLASS_NAME, METHOD_NAME, e);
            throw e;
        }

        // The connection is tested with the plaintext password. The file is rewritten only if the
        // test succeeds, so credentials that cannot connect never replace the existing file.
        if (isConnectionSuccessful(userId, decryptedPassword)) {
            saveCredentialsFile(userId, encryptedPassword, currentCert);
        } else {
            // Reaching here leaves the current credentials file untouched.
            String msg = "Database Connection Failed!";
            PropertyResourceException exp = new PropertyResourceException(msg);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    private void saveCredentialsFile(String userId, String encryptedPassword, String certName)
            throws PropertyResourceException {
        final String METHOD_NAME = "saveCredentialsFile";
        log.entering(CLASS_NAME, METHOD_NAME);

        File file = null;
        FileWriter fileWriter = null;
        BufferedWriter writer = null;

        try {
            file = new File(dynapropCredsFileName);
            // Returns null for a bare file name, which is then written relative to the working
            // directory and skips both directory checks.
            File parentDirectory = file.getParentFile();
            boolean parentDirExists = true;

            // A file name without a directory part has no parent and is written to the working directory
            if (parentDirectory != null && !parentDirectory.exists()) {
                // Parent dir doesn't exist, create it
                if(log.isLoggable(Level.FINEST)){
	                log.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, new StringBuffer()
	                    .append("Bootstrap directory: [")
	                    .append(parentDirectory.getAbsolutePath())
	                    .append("] does not exist. Attempting to create...")
	                    .toString());
                }
                // mkdirs creates any missing ancestors too. A false result is reported below as a
                // creation error.
                parentDirExists = parentDirectory.mkdirs();
            } else {
                // Parent Directory exists. Verify that it's a directory.
                if (parentDirectory != null && !parentDirectory.isDirectory()) {
                    String dirPath = parentDirectory.getAbsolutePath();
                    StringBuffer msg = new StringBuffer();
                    msg.append("The expected parent directory name [");
                    msg.append(dirPath);
                    msg.append("] that needs to contain the bootstrap file ");
                    msg.append("is already defined as a file!  Please ");
                    msg.append("redefine the [");
                    msg.append(DYNAPROP_FILENAME);
                    msg.append("] System Property or delete the file [");
                    msg.append(dirPath);
                    msg.append("]");
                    PropertyResourceException e = new PropertyResourceException(msg.toString());
                    log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
                    log.throwing(CLASS_NAME, METHOD_NAME, e);
                    throw e;
                }
            }

            // Remains true when the parent already existed or was null, so only a failed mkdirs
            // gets here.
            if (!parentDirExists) {
                // Bootstrap directory does not exist & can't create it.
                String msg = "Error creating directory for bootstrap file!";
                PropertyResourceException e = new PropertyResourceException(msg);
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
                log.throwing(CLASS_NAME, METHOD_NAME, e);
                throw e;
            } else {
                // Bootstrap directory exists, create the file.
                fileWriter = new FileWriter(file);
                // FileWriter(file) truncates an existing file, so the previous credentials are
                // replaced, not appended to.
                writer = new BufferedWriter(fileWriter);
                // Write Username
                writer.write(userId + '\n');
                // Write encrypted password
                writer.write(encryptedPassword + '\n');
                // Label the password as being encrypted
                writer.write("encrypted=true\n");
                // Indicate the name of the cert used for the encryption
                writer.write("certname=" + certName);
            }

        } catch (IOException exp) {
            String msg = "Error creating bootstrap file.";
            PropertyResourceException e = new PropertyResourceException(msg, exp);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, new StringBuffer()
            	.append(msg)
            	.append(e.getAllMessages())
            	.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, e);
            throw e;
        } finally {
            try {
                // Closing the BufferedWriter flushes the buffered lines and also closes the
                // FileWriter. The second close then has no effect on an already closed stream.
                if (writer != null)
                    writer.close();
                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException exp) {
                String msg = "Error closing bootstrap file resources.";
                PropertyResourceException e = new PropertyResourceException(msg, exp);
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getAllMessages());
                log.throwing(CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
    }
}
