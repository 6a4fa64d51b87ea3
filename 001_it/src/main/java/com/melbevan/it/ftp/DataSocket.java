/*
 * Opens a listening ServerSocket on an ephemeral port and builds the FTP PORT command text that
 * tells the server where to connect for a data transfer. Construction sets the timeout first, then
 * creates the socket, since createDataSocket reads getTimeout for the accept timeout. After the
 * PORT command is sent, getInputStream or getOutputStream blocks in accept until the server
 * connects, then applies the same timeout to the accepted socket; close releases both sockets.
 */
package com.melbevan.it.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The DataSocket class interacts with the FTP data port.  The FTP data
 * server socket is created on an ephemeral port number.  This class handles
 * the messy details with regards to the formatting of data port information
 * (local IP address and port) for the PORT command.
 */
public class DataSocket
{
    /**
     * Milliseconds, used by the one-argument constructor both for waiting in accept and for reads
     * on the accepted socket.
     */
    static int DEFAULT_TIMEOUT = 5000;
    private ServerSocket dataSocket;
    private Socket activeSocket;
    private String portCommand;
    private int timeout;

    private DataSocket()
    {
    }

    /**
     * constructor that creates a ServerSocket and inits the parameters
     * @param localAddress local InetAddress
     * @throws IOException -
     */
    DataSocket(InetAddress localAddress) throws IOException
    {
    	// Must come before socket creation, because createDataSocket passes getTimeout to
    	// setSoTimeout; in the other order the timeout would still be 0, so accept would wait
    	// without limit.
    	setTimeout(DEFAULT_TIMEOUT);
    	setDataSocket(createDataSocket(localAddress));
    }

    DataSocket(InetAddress localAddress, int timeout) throws IOException
    {
        setTimeout(timeout);
        setDataSocket(createDataSocket(localAddress));
    }

    private ServerSocket createDataSocket(InetAddress localAddress) throws IOException
    {
        // Port 0 asks the operating system for any free port; the chosen number is read back below
        // for the PORT command.
        dataSocket = new ServerSocket(0);
        dataSocket.setSoTimeout(getTimeout());
        // Ports above 32767 turn negative in the short cast, but toByteArray still yields the
        // right bytes: 50000 is 0xC350, giving fields 195 and 80.
        setDataPort(localAddress, (short) dataSocket.getLocalPort());
        return dataSocket;
    }

    private short toUnsignedShort(byte value)
    {
        // Java bytes are signed, so adding 256 maps a value such as -64 back to 192, keeping each
        // PORT field in 0..255.
        return (value < 0) ? (short) (value + 256) : (short) value;
    }

    protected byte[] toByteArray(short value)
    {
        byte[] ret = new byte[2];
        // High byte first, matching the PORT order p1,p2 where the port equals p1*256+p2.
        ret[0] = (byte) (value >> 8);
        ret[1] = (byte) (value & 0xFF);
        return ret;
    }

    // Builds "PORT h1,h2,h3,h4,p1,p2" from the host address and port bytes
    private void setDataPort(InetAddress host, short portNo)
    {
        // Only the first four address bytes are read, so the local address is expected to be IPv4.
        byte[] hostBytes = host.getAddress();
        byte[] portBytes = toByteArray(portNo);
        setPortCommand(new StringBuffer("PORT ")
            .append(toUnsignedShort(hostBytes[0])).append(",")
            .append(toUnsignedShort(hostBytes[1])).append(",")
            .append(toUnsignedShort(hostBytes[2])).append(",")
            .append(toUnsignedShort(hostBytes[3])).append(",")
            .append(toUnsignedShort(portBytes[0])).append(",")
            .append(toUnsignedShort(portBytes[1])).toString());
    }

    ServerSocket getDataSocket()
    {
        return dataSocket;
    }

    private void setDataSocket(ServerSocket dataSocket)
    {
        this.dataSocket = dataSocket;
    }

    void close() throws FtpProxyException
    {
        try
        {
            dataSocket.close();
            // activeSocket stays null until a stream has been requested, so only the listening
            // socket may need closing.
            if (activeSocket != null)
            {
                activeSocket.close();
            }
        }
        catch (IOException exp)
        {
            throw new FtpProxyException("Socket close failed.", exp);
        }
        catch (Exception ex)
        {
            throw new FtpProxyException("Unexpected exception in DataSocket.close().", ex);
        }
    }

    String getPortCommand()
    {
        return portCommand;
    }

    void setPortCommand(String portCommand)
    {
        this.portCommand = portCommand;
    }

    InputStream getInputStream() throws FtpProxyException
    {
        try
        {
            // The read path accepts at most one connection per DataSocket; a second call throws
            // instead of accepting again.
            if (activeSocket == null)
            {
                // Blocks until the server connects or the timeout expires; a timeout arrives as an
                // IOException and is wrapped below.
                activeSocket = dataSocket.accept();
                activeSocket.setSoTimeout(getTimeout());
                return activeSocket.getInputStream();
            }
            else
            {
                throw new FtpProxyException("ActiveSocket appears to be already bound.");
            }
        }
        catch (IOException ex)
        {
            throw new FtpProxyException("Could not access socket inputstream.", ex);
        }
        catch(Exception ex)
        {
            throw new FtpProxyException("Unexpected exception in DataSocket.getInputStream().", ex);
        }

    }

    OutputStream getOutputStream() throws FtpProxyException
    {
        try
        {
            // There is no check for an existing connection here, so each call accepts anew and
            // replaces activeSocket.
            activeSocket = dataSocket.accept();
            activeSocket.setSoTimeout(getTimeout());
            return activeSocket.getOutputStream();
        }
        catch (IOException ex)
        {
            throw new FtpProxyException("Could not access socket outputstream.", ex);
        }
        catch(Exception ex)
        {
            throw new FtpProxyException("Unexpected exception in DataSocket.getOutputStream().", ex);
        }
    }

    int getTimeout()
    {
        return timeout;
    }

    private void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

}
