/*
 * Drives one FTP session over a control socket. Each command goes through transmit, which writes
 * the command with CRLF and reads the reply through nextCode. Each send method then checks the
 * reply code against the codes it accepts and throws FtpProxyException for any other. sendConnect
 * must run first, because it opens the control socket and the in and out streams that later
 * commands use. Transfers and listings call prepareDataSocket, which announces a new DataSocket
 * with a PORT command; they then copy data in the current transfer mode and read the final reply
 * after the data stream is closed. sendDisconnect closes whatever is open.
 */
package com.melbevan.it.ftp;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

/**
 * 
 * An FtpProxy uses the commands of an FTP Client to connect to a FTP Server.
 * 
 */
class FtpProxy
{

	/**
	 * Standard FTP control port, used by the one-argument constructor and by the FtpProxyClient
	 * constructor that takes no port.
	 */
	final static int DEFAULT_PORT = 21;

	/**
	 * Buffer size in bytes for each read in putBinary and getBinary.
	 */
	final static int CHUNKSIZE = 512;

	/**
	 * Line terminator sent after every command and after every line of an ASCII upload.
	 */
	private final static String EOL = "\r\n";

	/**
	 * Argument of the TYPE command for ASCII transfers; sendPut and sendGet compare transferMode
	 * against it to choose line-based copying.
	 */
	final static String ASCII_MODE = "A";

	/**
	 * Argument of the TYPE command for binary (image) transfers; it is the default mode and the
	 * fallback for any unrecognised value.
	 */
	final static String BINARY_MODE = "I";

	private String host;

	private int port;

	/**
	 * Held only locally until sendTransferMode sends it to the server as TYPE.
	 */
	private String transferMode = BINARY_MODE;

	/**
	 * Opened by sendConnect; its streams back in and out.
	 */
	private Socket controlSocket;

	/**
	 * Replaced on each prepareDataSocket call, which first closes the previous one.
	 */
	private DataSocket dataSocket;

	private BufferedWriter out;

	private BufferedReader in;

	private static final String CLASS_NAME = FtpProxy.class.getName();


	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Builds an IRemoteFile from each listing line in getList.
	 */
	private RemoteFileFactory factory;
        /**
         * Applied as the read timeout of the control socket and passed to each new DataSocket.
         */
        private int timeout;

	private FtpProxy()
	{}

    /**
     * Uses port 21 and DataSocket.DEFAULT_TIMEOUT; no connection is made until sendConnect.
     */
    FtpProxy(String remoteMachine)
    {
        setHost(remoteMachine);
        setPort(DEFAULT_PORT);
        setTimeout(DataSocket.DEFAULT_TIMEOUT);
        factory = RemoteFileFactory.getInstance();
    }

    /**
     * Uses DataSocket.DEFAULT_TIMEOUT; no connection is made until sendConnect.
     */
    FtpProxy(String remoteMachine, int remotePort)
    {
        setHost(remoteMachine);
        setPort(remotePort);
        setTimeout(DataSocket.DEFAULT_TIMEOUT);
        factory = RemoteFileFactory.getInstance();
    }

    /**
     * Only stores the values; sendConnect opens the connection.
     */
    FtpProxy(String remoteMachine, int remotePort, int timeout)
    {
        setHost(remoteMachine);
        setPort(remotePort);
        setTimeout(timeout);
        factory = RemoteFileFactory.getInstance();
    }

	String getHost()
	{
		return host;
	}

	private void setHost(String host)
	{
		this.host = host;
	}

	int getPort()
	{
		return port;
	}

	private void setPort(int port)
	{
		this.port = port;
	}

	String getTransferMode()
	{
		return transferMode;
	}

	/**
	 * Any value other than "A" or "I" falls back to binary, so "E" gives "I". A null argument
	 * throws NullPointerException.
	 */
	void setTransferMode(String transferMode)
	{
		if((transferMode.equals(ASCII_MODE)) || (transferMode.equals(BINARY_MODE)))
		{
			this.transferMode = transferMode;
		}
		else
		{
			this.transferMode = BINARY_MODE;
		}
	}

	/**
	 * Opens the control socket and reads the server greeting, which must be SERVICE_READY. On any
	 * failure it tears down the partly opened session through sendDisconnect before rethrowing,
	 * and wraps causes that are not FtpProxyException.
	 */
	FtpResult sendConnect() throws FtpProxyException
	{
		FtpResult res = null;
		if(host == null)
		{
			throw new FtpProxyException("Host name not set.");
		}
		try
		{
			controlSocket = new Socket(host, port);
			// With a non-zero timeout, a silent server makes readLine throw
			// SocketTimeoutException, which nextCode turns into FtpProxyException instead of
			// blocking.
			controlSocket.setSoTimeout( getTimeout() );
			Writer writer = new OutputStreamWriter(controlSocket.getOutputStream());
			Reader reader = new InputStreamReader(controlSocket.getInputStream());
			out = new BufferedWriter(writer);
			in = new BufferedReader(reader);
			// The server speaks first, so the greeting is read without sending a command.
			res = nextCode();
			if(!res.validateReply(FtpResult.SERVICE_READY))
			{
				throw new FtpProxyException("Could not connect to server " + getHost() + ".  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}
		}
		catch(FtpProxyException fe)
		{
			log.logp(Level.WARNING, CLASS_NAME, "sendConnect", "FtpProxyException: ", fe);
			sendDisconnect();
			throw fe;
		}
		catch(IOException ioe)
		{
			log.logp(Level.WARNING, CLASS_NAME, "sendConnect", "IOException: ", ioe);
			sendDisconnect();
			throw new FtpProxyException("I/O problem encountered.", ioe);
		}
		catch(Exception ex)
		{
			log.logp(Level.WARNING, CLASS_NAME, "sendConnect", "UnexpectedException: ", ex);
			sendDisconnect();
			throw new FtpProxyException("Unexpected error occured in FtpProxy.sendConnect", ex);

		}
		return res;
	}

	/**
	 * Binds a new data socket on the control socket's local address and announces it with
	 * DataSocket's PORT command. If the reply is not COMMAND_OK, the new socket is closed before
	 * the exception.
	 */
	FtpResult prepareDataSocket() throws FtpProxyException
	{
		try
		{
			// A socket left open (by a failed transfer, or announced for a rename or delete that never
			// used it) is closed before it is replaced.
			if(dataSocket != null)
			{
				try
				{
					dataSocket.close();
				}
				catch(FtpProxyException ignore)
				{	}
			}
			dataSocket = new DataSocket(controlSocket.getLocalAddress(), getTimeout());
			FtpResult res = transmit(dataSocket.getPortCommand());
			if(!res.validateReply(FtpResult.COMMAND_OK))
			{
				if(dataSocket != null)
				{
					try
					{
						dataSocket.close();
					}
					catch(FtpProxyException ignore)
					{	}
				}
				throw new FtpProxyException("Error preparing communication layer.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}
			return res;
		}
		catch(IOException ioe)
		{
			throw new FtpProxyException("Error creating data socket.", ioe);
		}
	}

	void sendDisconnect()
	{
		if(controlSocket != null)
		{
			try
			{
				controlSocket.close();
			}
			catch(IOException ignore)
			{	}
		}
		if(in != null)
		{
			try
			{
				in.close();
			}
			catch(IOException ignore)
			{	}
		}
		if(out != null)
		{
			try
			{
				out.close();
			}
			catch(IOException ignore)
			{	}
		}
		if(dataSocket != null)
		{
			try
			{
				dataSocket.close();
			}
			catch(FtpProxyException ignore)
			{	}
		}
	}

	/**
	 * Reads one reply. The code is the first three characters and the message starts after the
	 * fourth. In a multi-line reply such as "230-Welcome" ... "230 Done", lines are skipped up to
	 * one that starts with the same code and a space, and the result keeps only the first line's
	 * message. End of stream at either point becomes FtpProxyException.
	 */
	private FtpResult nextCode() throws FtpProxyException
	{
        FtpResult result = null;
		try
		{
			String line = in.readLine();
			if(line == null)
				throw new IOException("Control connection closed.");
            String codeStr = line.substring(0, 3);
			int code = Integer.parseInt(codeStr);
			String msg = line.substring(4);
			log.logp(Level.FINE, CLASS_NAME, "nextCode", "Received [" + line + "]");
			if(line.charAt(3) == '-')		// If the line is start of a multi-line reply
			{
				String matchStr = codeStr + ' ';
				line = in.readLine();
				if( log.isLoggable( Level.FINE ) )
					log.logp(Level.FINE, CLASS_NAME, "nextCode", line);
				// The lines in between are consumed without being logged.
				while(line != null && !line.startsWith(matchStr))
				{
					line = in.readLine();
				}
				if(line == null)
					throw new IOException("Control connection closed.");
			}
			result = new FtpResult(code,  msg);
		}
		catch(IOException ioe)
		{
			throw new FtpProxyException("Cannot process return codes.", ioe);
		}
		return result;
	}

	/**
	 * Sent after sendUser; only LOGGED_IN is accepted.
	 */
	FtpResult sendPassword(String password) throws FtpProxyException
	{
		FtpResult res = transmit("PASS " + password);
		if(!res.validateReply(FtpResult.LOGGED_IN))
		{
			throw new FtpProxyException("Error sending PASS.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Either closing code counts as success. The sockets stay open afterwards until sendDisconnect
	 * closes them.
	 */
	FtpResult sendQuit() throws FtpProxyException
	{
		FtpResult res = transmit("QUIT");
		int[] validCodes = {FtpResult.CLOSING_CONTROL, FtpResult.CLOSING_DATA_CONNECTION};
		if(!res.validateReply(validCodes))
		{
			throw new FtpProxyException("Error sending QUIT.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Only USER_OK_NEED_PASSWORD is accepted, so a server that logs the user in without a password
	 * makes this throw.
	 */
	FtpResult sendUser(String user) throws FtpProxyException
	{
		FtpResult res = transmit("USER " + user);
		if(!res.validateReply(FtpResult.USER_OK_NEED_PASSWORD))
		{
			throw new FtpProxyException("Error sending USER:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}


	/**
	 * Sends the mode currently held in transferMode; setTransferMode alone changes nothing on the
	 * server.
	 */
	FtpResult sendTransferMode() throws FtpProxyException
	{
		FtpResult res = transmit("TYPE " + getTransferMode());
		if(!res.validateReply(FtpResult.COMMAND_OK))
		{
			throw new FtpProxyException("Error sending TYPE.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Prepares the data socket, sends STOR and accepts either data-opening code. putAscii or
	 * putBinary then copies the stream and reads the final reply, and the data socket is closed
	 * last.
	 */
	FtpResult sendPut(InputStream inStream, String remoteFilename) throws FtpProxyException
	{
		prepareDataSocket();
		FtpResult res = transmit("STOR " + remoteFilename);
		int[] validCodes = {FtpResult.DATA_CONN_OPEN_XFER_STARTING, FtpResult.FILE_STATUS_OK_OPENING_DATA_CONN};
		if(!res.validateReply(validCodes))
		{
			throw new FtpProxyException("Error sending STOR.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		if(transferMode.equals(ASCII_MODE))
		{
			 res = putAscii(inStream);
		}
		else
		{
			res = putBinary(inStream);
		}

		// Reached only after a valid final reply. If the copy throws, the socket stays open until
		// the next prepareDataSocket or sendDisconnect closes it.
		try
		{
			dataSocket.close();
		}
		catch(FtpProxyException ignore)
		{   }
		return res;
	}

	/**
	 * RNFR must come before RNTO on the same connection. Each step accepts REQUESTED_FILE_EXISTS
	 * or REQUESTED_FILE_ACTION_OK_COMPLETED, and the RNTO reply is returned.
	 */
	FtpResult sendRename(String originalFilename, String newFilename) throws FtpProxyException
	{
		int[] validCodes = {FtpResult.REQUESTED_FILE_EXISTS, FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED};
		prepareDataSocket();
		FtpResult res = transmit("RNFR " + originalFilename);
		if(!res.validateReply(validCodes))
		{
			throw new FtpProxyException("Error sending RNFR.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		res = transmit("RNTO " + newFilename);
		if(!res.validateReply(validCodes))
		{
			throw new FtpProxyException("Error sending RNTO.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Only REQUESTED_FILE_ACTION_OK_COMPLETED counts as success.
	 */
	FtpResult sendDelete(String fileName) throws FtpProxyException
	{
		int[] validCodes = {FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED};
		prepareDataSocket();
		FtpResult res = transmit("DELE " + fileName);
		if(!res.validateReply(validCodes))
		{
			throw new FtpProxyException("Error sending DELE.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Mirrors sendPut. It sends RETR, getAscii or getBinary reads until the server ends the data
	 * stream and then reads the final reply, and the data socket is closed last.
	 */
	FtpResult sendGet(OutputStream destStream, String remoteFilename) throws FtpProxyException
	{
		prepareDataSocket();
		FtpResult res = transmit("RETR " + remoteFilename);
		int[] validCodes = {FtpResult.DATA_CONN_OPEN_XFER_STARTING, FtpResult.FILE_STATUS_OK_OPENING_DATA_CONN};
		if(!res.validateReply(validCodes))
		{
			throw new FtpProxyException("Error sending RETR.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		if(transferMode.equals(ASCII_MODE))
		{
			 res = getAscii(destStream);
		}
		else
		{
			res = getBinary(destStream);
		}

		try
		{
			dataSocket.close();
		}
		catch(FtpProxyException ignore)
		{   }
		return res;
	}

	/**
	 * Copies the caller's stream to the data socket and closes both streams so the server sees the
	 * end of the upload, then reads the completion reply. The reply is read in finally, so it also
	 * runs after a failed copy, and an exception thrown there replaces the copy error.
	 */
	private FtpResult putBinary(InputStream inStream) throws FtpProxyException
	{
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		FtpResult res = null;
		try
		{
			byte[] buf = new byte[CHUNKSIZE];
			bin = new BufferedInputStream(inStream);
			bout = new BufferedOutputStream(new DataOutputStream(dataSocket.getOutputStream()));
			int count = 0;
			// Ends when read returns -1. Closing bin later also closes the caller's stream.
			while((count = bin.read(buf)) > 0)   // While there are bytes in the InputStream to read
			{
				bout.write(buf, 0, count);
			}
		}
		catch(IOException ex)
		{
			throw new FtpProxyException("Error completing put.", ex);
		}
		finally
		{
			try
			{
				bin.close();
			}
			catch(IOException ignore)
			{	}

			try
			{
				if(bout != null)
				{
					// Flushing writes the last partial buffer before close ends the upload stream.
					bout.flush();
					bout.close();
				}
			}
			catch(IOException ignore)
			{	}

			// The server sends its final reply only after the data stream closes, so this read
			// must stay after the closes above.
			res = nextCode();
			int[] validResults = {FtpResult.CLOSING_DATA_CONNECTION, FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED};
			if(!res.validateReply(validResults))
			{
				throw new FtpProxyException("Unexpected error in processing binary file transmission.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}

		}
		return res;
	}

	/**
	 * Decodes the input with the platform default charset and rewrites each line with CRLF,
	 * whatever ending it had, so "a\nb" is sent as "a\r\nb\r\n". A last line without a terminator
	 * still gets one.
	 */
	private FtpResult putAscii(InputStream inStream) throws FtpProxyException
	{
		LineNumberReader lin = null;
		BufferedWriter bout = null;
		FtpResult res = null;
		try
		{
			lin = new LineNumberReader(new InputStreamReader(inStream));
			bout = new BufferedWriter(new OutputStreamWriter(dataSocket.getOutputStream()));
			String line = null;
			while((line = lin.readLine()) != null)   // While there are lines in the InputStream to read
			{
				bout.write(line, 0, line.length());
				bout.write(EOL, 0, EOL.length());
			}
		}
		catch(IOException ex)
		{
			throw new FtpProxyException("Error completing put.", ex);
		}
		finally
		{
			try
			{
				lin.close();
			}
			catch(IOException ignore)
			{	}

			try
			{
				if(bout != null)
				{
					bout.flush();
					bout.close();
				}
			}
			catch(IOException ignore)
			{	}

			// Read after the data stream is closed, for the same reason as in putBinary.
			res = nextCode();
			int[] validResults = {FtpResult.CLOSING_DATA_CONNECTION, FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED};
			if(!res.validateReply(validResults))
			{
				throw new FtpProxyException("Unexpected error in processing ascii file transmission.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}

		}
		return res;
	}

	/**
	 * Copies the data socket to the caller's stream until end of stream, then closes both streams,
	 * which also closes the caller's stream. Only after that does it read the completion reply.
	 */
	private FtpResult getBinary(OutputStream destStream) throws FtpProxyException
	{
		BufferedOutputStream bout = null;
		BufferedInputStream bin = null;
		FtpResult res = null;
		try
		{
			bout = new BufferedOutputStream(destStream);
			bin = new BufferedInputStream(new DataInputStream(dataSocket.getInputStream()));
			byte[] chunk = new byte[CHUNKSIZE];
			int read;
			while((read = bin.read(chunk, 0, CHUNKSIZE)) >= 0)
			{
				bout.write(chunk, 0, read);
			}
		}
		catch(IOException ex)
		{
			throw new FtpProxyException("Error completing get.", ex);
		}
		finally
		{
			try
			{
				if(bin != null)
					bin.close();
			}
			catch(IOException ignore)
			{	}

			try
			{
				bout.flush();
				bout.close();
			}
			catch(IOException ignore)
			{	}

			// Reading this reply before closing the data stream could block, since the server only
			// reports completion after the transfer ends.
			res = nextCode();
			int[] validResults = {FtpResult.CLOSING_DATA_CONNECTION, FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED};
			if(!res.validateReply(validResults))
			{
				throw new FtpProxyException("Unexpected error in processing binary file retrieval.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}

		}
		return res;
	}

	/**
	 * Replaces each line ending from the server with the platform separator via newLine. Bytes are
	 * decoded and re-encoded with the default charset, so binary content can change.
	 */
	private FtpResult getAscii(OutputStream destStream) throws FtpProxyException
	{
		String line = null;
		BufferedWriter bout = null;
		LineNumberReader lin = null;
		FtpResult res = null;
		try
		{
			bout = new BufferedWriter(new OutputStreamWriter(destStream));
			lin = new LineNumberReader(new InputStreamReader(dataSocket.getInputStream()));
			while((line = lin.readLine()) != null)
			{
				bout.write(line, 0, line.length());
				bout.newLine();
			}
		}
		catch(IOException ex)
		{
			throw new FtpProxyException("Error completing get.", ex);
		}
		finally
		{
			try
			{
				if(lin != null)
					lin.close();
			}
			catch(IOException ignore)
			{	}

			try
			{
				bout.flush();
				bout.close();
			}
			catch(IOException ignore)
			{	}

			res = nextCode();
			int[] validResults = {FtpResult.CLOSING_DATA_CONNECTION, FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED};
			if(!res.validateReply(validResults))
			{
				throw new FtpProxyException("Unexpected error in processing ascii file retrieval.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}

		}
		return res;
	}

	/**
	 * PWD runs before LIST so every entry can be built with the directory prefix. A 550 or 226
	 * reply is accepted as an empty listing, with no data connection. After 125 or 150 the final
	 * reply is read only after the whole list has been read.
	 */
	RemoteFileList sendList() throws FtpProxyException
	{
		RemoteFileList fileList = new RemoteFileList();
		FtpResult res = null;
        try
		{
			String dir = getCurrentDirectory();
			prepareDataSocket();
			res = transmit("LIST");
			int[] validResults = {FtpResult.DATA_CONN_OPEN_XFER_STARTING, FtpResult.FILE_UNAVAILABLE, FtpResult.CLOSING_DATA_CONNECTION, FtpResult.FILE_STATUS_OK_OPENING_DATA_CONN};
			if(!res.validateReply(validResults))
			{
				throw new FtpProxyException("Error sending LIST.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
			}
			int[] dataResults = {FtpResult.DATA_CONN_OPEN_XFER_STARTING, FtpResult.FILE_STATUS_OK_OPENING_DATA_CONN};
			// Only the two data-opening codes bring a listing on the data socket and then a
			// second, final reply. That reply is read so it is not taken as the answer to the next
			// command.
			if(res.validateReply(dataResults))
			{
				fileList = getList(dir);
				res = nextCode();
			}
		}
		finally
		{
			// Runs on every path, including when the data socket was announced but never used.
			try
			{
				dataSocket.close();
			}
			catch(Exception ignore)
			{	}
		}
		return fileList;
	}

	/**
	 * Passes each listing line, with the directory prefix, to the factory. An FtpProxyException
	 * from createFile is rethrown as is, while I/O errors are wrapped.
	 */
	private RemoteFileList getList(String dir) throws FtpProxyException
	{
		String line = null;
		LineNumberReader lin = null;
		RemoteFileList fileList = new RemoteFileList();
		try
		{
			lin = new LineNumberReader(new InputStreamReader(dataSocket.getInputStream()));
			while((line = lin.readLine()) != null)
			{
				IRemoteFile remoteFile = factory.createFile(dir, line);
				fileList.add(remoteFile);
			}
			return fileList;
		}
		catch(IOException ex)
		{
			throw new FtpProxyException("Error processing LIST.", ex);
		}
		catch(FtpProxyException fex)
		{
			throw fex;
		}
		finally
		{
			try
			{
				if(lin != null)
					lin.close();
			}
			catch(IOException ignore)
			{	}

		}
	}

	FtpResult sendCwd(String remoteDir) throws FtpProxyException
	{
		FtpResult res = transmit("CWD " + remoteDir);
		if(!res.validateReply(FtpResult.REQUESTED_FILE_ACTION_OK_COMPLETED))
		{
			throw new FtpProxyException("Error sending CWD.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Takes the text between the first character and the last double quote of the PWD message and
	 * appends a slash. For the message "\"/pub\" is current directory", lastquote is 5,
	 * substring(1, 5) is "/pub", and the result is "/pub/".
	 */
	private String getCurrentDirectory() throws FtpProxyException
	{
		FtpResult res = transmit("PWD");
		if(!res.validateReply(FtpResult.PWD_OK))
		{
			throw new FtpProxyException("Error sending PWD.  CODE:  " + res.getStatusCode() + " " + res.getStatusMessage());
		}
		int lastquote = res.getStatusMessage().lastIndexOf('"');
		return res.getStatusMessage().substring(1, lastquote) + "/";
	}

	/**
	 * Sends the string unchanged; only COMMAND_OK counts as success, so a command answered with
	 * any other success code throws.
	 */
	FtpResult sendCommand(String commandString) throws FtpProxyException
	{
		FtpResult res = transmit(commandString);
		if(!res.validateReply(FtpResult.COMMAND_OK))
		{
			throw new FtpProxyException("Error sending command: " + commandString + " CODE:  " + res.getStatusCode() + " " + res.getStatusMessage(), res);
		}
		return res;
	}

	/**
	 * Writes the command plus CRLF and flushes so the server sees it at once, then returns the
	 * parsed reply. A PASS command is masked in the log.
	 */
	private FtpResult transmit(String command) throws FtpProxyException
	{
		// Keep the password out of the log
		String logged = command.startsWith("PASS ") ? "PASS ****" : command;
		log.logp(Level.FINE, CLASS_NAME, "transmit", "Sending [" + logged + "]");
		try
		{
			out.write(command + EOL);
			out.flush();
			return nextCode();
		}
		catch(IOException ioe)
		{
			log.logp(Level.INFO, CLASS_NAME, "transmit", "I/O Exception: ", ioe);
			throw new FtpProxyException("Transmission problem.", ioe);
		}
	}

    int getTimeout() {
        return timeout;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
