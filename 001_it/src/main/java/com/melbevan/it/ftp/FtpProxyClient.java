/*
 * Public front end that builds an FtpProxy in its constructor and runs connect, USER, PASS and
 * TYPE with the default binary mode, then forwards each operation to it. If any setup step fails,
 * cleanup sends QUIT and disconnects, and the failure is wrapped in FtpProxyException. Callers end
 * the session with cleanup.
 */
package com.melbevan.it.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * FtpProxyClient is a simple proxy to the FTP client application.  This class
 * provides methods for basic operations needed when using the ftp client.
 *
 *
 */
public class FtpProxyClient
{

	/**
	 * Assigned before any network call in each constructor, so cleanup can use it after a failed
	 * setup.
	 */
	private FtpProxy ftp = null;

	private FtpProxyClient()
	{}

	public FtpProxyClient(String remoteMachine, String user, String password) throws FtpProxyException
	{
		try
		{
			// Port 21 with DataSocket.DEFAULT_TIMEOUT.
			ftp = new FtpProxy(remoteMachine, FtpProxy.DEFAULT_PORT);
			ftp.sendConnect();
			ftp.sendUser(user);
			ftp.sendPassword(password);
			ftp.sendTransferMode();
		}
		catch(Exception ex)
		{
			cleanup();
			throw new FtpProxyException("Error in setting up ftp session.", ex);
		}
	}

	public FtpProxyClient(String remoteMachine, int remotePort, String user, String password) throws FtpProxyException
	{
		try
		{
			ftp = new FtpProxy(remoteMachine, remotePort);
			ftp.sendConnect();
			ftp.sendUser(user);
			ftp.sendPassword(password);
			ftp.sendTransferMode();
		}
		catch(Exception ex)
		{
			cleanup();
			throw new FtpProxyException("Error in setting up ftp session.", ex);
		}
	}

	public FtpProxyClient(String remoteMachine, int remotePort, String user, String password,
                        int timeout ) throws FtpProxyException
	{
		try
		{
			ftp = new FtpProxy(remoteMachine, remotePort, timeout);
			ftp.sendConnect();
			ftp.sendUser(user);
			ftp.sendPassword(password);
			ftp.sendTransferMode();
		}
		catch(Exception ex)
		{
			cleanup();
			throw new FtpProxyException("Error in setting up ftp session.", ex);
		}
	}

	/**
	 * Changes the local mode and sends TYPE so the server matches later transfers.
	 */
	public FtpResult setBinaryMode() throws FtpProxyException
	{
		ftp.setTransferMode(FtpProxy.BINARY_MODE);
		return ftp.sendTransferMode();
	}

	/**
	 * Later gets and puts copy line by line and rewrite line endings.
	 */
	public FtpResult setAsciiMode() throws FtpProxyException
	{
		ftp.setTransferMode(FtpProxy.ASCII_MODE);
		return ftp.sendTransferMode();
	}

	public FtpResult putFile(InputStream inStream, String remoteFilename) throws FtpProxyException
	{
		return ftp.sendPut(inStream, remoteFilename);
	}

	public FtpResult renameFile(String originalFile, String newFilename) throws FtpProxyException
	{
		return ftp.sendRename(originalFile, newFilename);
	}

	public FtpResult getFile(OutputStream outStream, String remoteFilename) throws FtpProxyException
	{
		return ftp.sendGet(outStream, remoteFilename);
	}

	public FtpResult changeDirectory(String dir) throws FtpProxyException
	{
		return ftp.sendCwd(dir);
	}

	public RemoteFileList getDirectoryListing() throws FtpProxyException
	{

		return ftp.sendList();
	}

	/**
	 * QUIT errors are ignored and the disconnect in finally still runs, so this works on a
	 * half-opened session and can be called again.
	 */
	public void cleanup()
	{
		try
		{
			ftp.sendQuit();
		}
		catch(Exception ignore)
		{	}
		finally
		{
			ftp.sendDisconnect();
		}
	}

	public FtpResult deleteFile(String fileName) throws FtpProxyException
	{
		return ftp.sendDelete(fileName);
	}

	/**
	 * Only a COMMAND_OK reply succeeds.
	 */
	public FtpResult sendCommand(String commandString) throws FtpProxyException
	{
		return ftp.sendCommand(commandString);
	}

}
