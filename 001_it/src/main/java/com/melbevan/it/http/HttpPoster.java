package com.melbevan.it.http;

import com.melbevan.it.exception.FordResourceException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyManager;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class provides simple post functionality.  In addition to the basic
 * functionality, there are methods for setting up proxy authentication
 * and for sending HTTP cookies.
 * The <B>post</B> method sends the posted data, and returns the result.  Since "/fjf/httpposter-config.xml" is being used to
 * store additional information this class must be added to that file.
 */
public class HttpPoster {

    //Standard logging stuff used by FJF classes
    private static final String CLASS_NAME = HttpPoster.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /**
     * Shared by all instances: the proxy settings are JVM-wide system properties, so connecting is
     * serialized on this one object.
     */
    private static String lock = new String();

    /*
    * A static string that can be used for adding a persistent
    *  WSL cookie using the addWSLCookie method.
    */
    public static final String WSL = "Ford-WSL";

    /*
    * A static string that can be used for adding a persistent
    *  WSLX cookie using the addWSLXCookie method.
    */
    public static final String WSLX = "Ford-WSLx";

    /**
     * The url to post to.
     */
    private URL url;

    /**
     *  The code of the response when posting.
     */
    private int responseCode;


    //The Server Port for the proxy information
    private String proxyPort;

    //The Server IP for the proxy information
    private String proxyIP;

    //The Proxy User ID and password (if needed)
    private String proxyUserID;
    private String proxyPassword;

    //The type that gets sent to the url.  Example: "text/plain"
    private String type;

    //The cookie that gets sent with the posted data.
    private String cookie;

    //Property manager object for the class
    private PropertyManager propMgr;

    //Additional cookies that get sent with the posted data
    private HashMap cookieMap = new HashMap();

    /**
     * Gets the HTTP response code
     *
     * @return the response code
     */
    public int getResponseCode() {
        final String METHOD_NAME = "getResponseCode";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return responseCode;
    }

    /**
     * Gets the HTTP response code from connection
     *
     * @param connection the connection whose status line is read
     * @return status
     */
    private int getResponseCode(HttpURLConnection connection) {
        final String METHOD_NAME = "getResponseCode";
        log.entering(CLASS_NAME, METHOD_NAME);
        // Stays "0" when there is no status line, so the code reported is then 0.
        String status = "0";
        String header = connection.getHeaderField(0);
        if (header != null && !header.equals("")) {
            StringTokenizer st = new StringTokenizer(header, " ");
            if (st.hasMoreTokens()) {
                st.nextToken();
                if (st.hasMoreTokens()) {
                    // The second token of a line such as "HTTP/1.1 200 OK" is 200.
                    status = st.nextToken();
                }
            }
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        // Throws NumberFormatException if the second token is not numeric.
        return Integer.parseInt(status);
    }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public URL getUrl() {
        final String METHOD_NAME = "getUrl";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return url;
    }

    /**
     * Set the url to send the posted data
     *
     * @param url the url for the data being posted
     */
    public void setUrl(URL url) {
        final String METHOD_NAME = "setUrl";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.url = url;
    }

    /**
     * Gets the data type.  The posted data in the post method is sent using this type.
     *
     * @return the data type
     */
    public String getType() {
        final String METHOD_NAME = "getType";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return type;
    }

    /**
     * Sets the data type.  This type gets set as the Content-Type when sending
     * the data.  If no type is set, no Content-Type is sent.
     *
     * @param type the content type of the posted data
     */
    public void setType(String type) {
        final String METHOD_NAME = "setType";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.type = type;
    }

    /**
     * Gets the cookie that gets sent with the data.
     *
     * @return the cookie
     */
    public String getCookie() {
        final String METHOD_NAME = "getCookie";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return cookie;
    }

    /**
     * Sets the cookie that gets sent along with the data.
     * This cookie gets sent if it happens to be needed for the application that
     * responds.
     *
     * @param cookie the cookie sent along with the data.
     */
    public void setCookie(String cookie) {
        final String METHOD_NAME = "setCookie";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.cookie = cookie;
    }

    /**
     * Add a cookie to the current cookie list.  This adds an cookie to
     * the sent cookie list.  This allows extra HTTP cookies to be sent with
     * the posted data.
     *
     * @param cookieName name of the cookie
     * @param cookieValue value of the cookie
     */
    public void addCookie(String cookieName, String cookieValue) {
        final String METHOD_NAME = "addCookie";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        cookieMap.put(cookieName, cookieValue);
    }


    /**
     * Remove a cookie from the current cookie list.
     *
     * @param cookieName name of the cookie
     * @return the removed cookie value, or null if there was none
     */
    public Object removeCookie(String cookieName) {
        final String METHOD_NAME = "removeCookie";
        log.entering(CLASS_NAME, METHOD_NAME);
        Object removedObj = cookieMap.remove(cookieName);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return removedObj;
    }

    /**
     * Gets the additional cookies that get sent with the data.
     *
     * @return the HashMap of cookies sent with the posted data
     */
    public HashMap getCookies() {
        final String METHOD_NAME = "getCookies";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        // Returns the live map, so changes made by the caller affect the cookies sent.
        return cookieMap;
    }

    /**
     * Gets the cookies that get sent with the data.
     *
     * @return a String representation of the posted data's cookie(s)
     */
    public String getCookieString() {
        final String METHOD_NAME = "getCookieString";
        log.entering(CLASS_NAME, METHOD_NAME);
        String cookieString = null;

        //If we have extra cookies get them
        if (!cookieMap.isEmpty()) {
            Set cookieSet = cookieMap.entrySet();
            Iterator cookieIterator = cookieSet.iterator();
            while (cookieIterator.hasNext()) {
                Object cookieObject = cookieIterator.next();
                if (cookieString != null) {
                    // Each entry's toString is taken as the name=value pair, e.g. "a=1;b=2".
                    cookieString = cookieString + ";" + cookieObject.toString();
                } else {
                    cookieString = cookieObject.toString();
                }
            }
        }

        //If the original cookie property is there use it
        if (cookie != null) {
            if (cookieString != null) {
                // The single cookie always goes last, after any added cookies.
                cookieString = cookieString + ";" + cookie;
            } else {
                cookieString = cookie;
            }
        }

        //return the cookieString
        log.exiting(CLASS_NAME, METHOD_NAME);
        return cookieString;
    }

    /**
     * Gets the proxy IP
     *
     * @return the proxy IP server address
     */
    public String getProxyIP() {
        final String METHOD_NAME = "getProxyIP";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.proxyIP;
    }

    /**
     * Sets the proxy server IP address
     *
     * @param proxyIP the IP of the proxy server
     */
    public void setProxyIP(String proxyIP) {
        final String METHOD_NAME = "setProxyIP";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.proxyIP = proxyIP;
    }

    /**
     * Gets the proxy port
     *
     * @return the proxy server port
     */
    public String getProxyPort() {
        final String METHOD_NAME = "getProxyPort";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.proxyPort;
    }

    /**
     * Sets the proxy server port
     *
     * @param proxyPort the port of the proxy server
     */
    public void setProxyPort(String proxyPort) {
        final String METHOD_NAME = "setProxyPort";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.proxyPort = proxyPort;
    }

    /**
     * Gets the proxy password (if needed)
     *
     * @return the proxy server password
     */
    public String getProxyPassword() {
        final String METHOD_NAME = "getProxyPassword";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.proxyPassword;
    }

    /**
     * Sets the proxy server password (if needed)
     *
     * @param proxyPassword the password to the proxy server
     */
    public void setProxyPassword(String proxyPassword) {
        final String METHOD_NAME = "setProxyPassword";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.proxyPassword = proxyPassword;
    }

    /**
     * Gets the proxy user id (if needed)
     *
     * @return the user id to the proxy server
     */
    public String getProxyUserID() {
        final String METHOD_NAME = "getProxyUserID";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.proxyUserID;
    }

    /**
     * Sets the proxy server user id (if needed)
     *
     * @param proxyUserID the user id for the proxy server
     */
    public void setProxyUserID(String proxyUserID) {
        final String METHOD_NAME = "setProxyUserID";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        this.proxyUserID = proxyUserID;
    }

    
    /**
     * Method to add the WSL cookie to this object using the
     *  persistent cookie.
     *
     * @throws FordResourceException if the persistent cookie could not be added.
     */
    public void addWSLCookie() throws FordResourceException {
        final String METHOD_NAME = "addWSLCookie";
        log.entering(CLASS_NAME, METHOD_NAME);
        addWSLCookie(WSL);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }


    /**
     * Method to add the WSLX cookie to this object using the
     *  persistent cookie.
     *
     * @throws FordResourceException if the persistent cookie could not be added.
     */
    public void addWSLXCookie() throws FordResourceException {
        final String METHOD_NAME = "addWSLXCookie";
        log.entering(CLASS_NAME, METHOD_NAME);
        addWSLCookie(WSLX);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Method to add the WSL cookie to this object using the
     *  persistent cookie.
     *
     * @param cookieType string containing type of cookie being added.  This is either WSL or WSLX
     * @throws FordResourceException if the persistent cookie could not be added.
     */
    private void addWSLCookie(String cookieType) throws FordResourceException {
        //if WSL is passed in, we want to make sure a persistent cookie gets added
        final String METHOD_NAME = "addWSLCookie";
        log.entering(CLASS_NAME, METHOD_NAME);

        // The property file is loaded only when no "httpposter" key exists yet, so it is read once
        // per process.
        propMgr = PropertyManager.getInstance();
        try {

            //Make sure the file gets loaded
            if (!propMgr.containsKey("httpposter")) {
                propMgr.load("/fjf/httpposter-config.xml");
            }

            InetAddress serverName = InetAddress.getLocalHost();
            //Get the name of the machine to see if it is defined
            String propertyName = "httpposter.";
            if (cookieType.equals(WSL)) {
                propertyName = propertyName + "wsl.";
            } else if (cookieType.equals(WSLX)) {
                propertyName = propertyName + "wslx.";
            }

            // Keyed by local host name, e.g. "httpposter.wsl.myhost"; an unknown cookieType leaves
            // "httpposter.myhost".
            propertyName = propertyName + serverName.getHostName();

            //Get the value of the persistent cookie
            String cookieContents = propMgr.getString(propertyName, null);

            // A missing or empty value falls through to the exception below.
            if (cookieContents != null && cookieContents.length() != 0 && cookieContents != "") {

                 //special case for our two cookies
                if (cookieType.equals(WSL)){
                    // Stored under the same name, so a later call overwrites the previous value.
                    addCookie(WSL, cookieContents);
                }else if (cookieType.equals(WSLX)){
                    addCookie(WSLX,cookieContents);
                }

                //If the property is not there we are stuck, so throw an exception.
            } else {
                StringBuffer msg = new StringBuffer();
                msg.append("Persistent cookie property named [");
                msg.append(propertyName);
                msg.append("] not found in /fjf/httpposter-config.xml file.");
                FordResourceException exp = new FordResourceException(msg.toString());
                log.throwing(CLASS_NAME, METHOD_NAME, exp);
                log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg.toString());
                throw exp;
            }
        } catch (UnknownHostException e) {
            String msg = "Could not determine host name for persistent cookie";
            FordResourceException exp = new FordResourceException(msg, e);
            log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;

        } catch (PropertyException ex) {
            String msg = "Could not open /fjf/httpposter-config.xml";
            FordResourceException exp = new FordResourceException(msg, ex);
            log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Posts the data. Returns the data posted back from the url.
     *
     * @param data the data that needs to be posted
     * @return the data returned from the call
     * @throws java.io.IOException if an IO Exception occured
     */
    public byte[] post(byte[] data) throws IOException {

        final String METHOD_NAME = "post";

        log.entering(CLASS_NAME, METHOD_NAME);

        HttpURLConnection conn = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            //Open the connection and allow data to be sent and received
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            //Set the type on the HTTP call if the type is set
            if (type != null) {
                conn.setRequestProperty("Content-Type", type);
            }

            //Set the cookie on the HTTP call if one is set
            String cookieString = this.getCookieString();
            if (cookieString != null) {
                conn.setRequestProperty("Cookie", cookieString);
            }

            // If there is a proxy to be used, need to provide additional information
            // and turn on authentication.
            synchronized (lock) {
                // With no proxy IP, the proxy properties and Authenticator that an earlier post
                // set are cleared, so this post goes direct.
                if (proxyIP != null) {
                    System.getProperties().put("proxySet", "true");
                    System.setProperty("http.proxyHost", this.getProxyIP());
                    // setProperty rejects null, so a proxy IP set without a port throws
                    // NullPointerException here.
                    System.setProperty("http.proxyPort", this.getProxyPort());
                    // The default Authenticator is JVM-wide; it reads this poster's user and
                    // password when a proxy asks for them.
                    Authenticator.setDefault(new IBMAuthenticator(this));
                } else if (Authenticator.getDefault() instanceof IBMAuthenticator) {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                    Authenticator.setDefault(null);
                }
                // Connecting inside the lock keeps another thread from changing the proxy
                // properties between setting them and opening the socket.
                conn.connect();
                System.getProperties().put("proxySet", "false");
            }

            //Write the output data to the output stream
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();

            //Read the return data
            InputStream in = conn.getInputStream();
            String streamClassName = in.getClass().getName();
            log.finest("Using Stream Class: " + streamClassName);

            int length = conn.getContentLength();
            log.finest("The response from the HTTP post had a ContentLength = " + length);
            if (length >= 0) {
                // Reads exactly Content-Length bytes; a stream that ends early is an error.
                for (int index = 0; index < length; index++) {
                    int c = in.read();
                    if (c == -1) {
                        throw new EOFException("Response ended after " + index + " of " + length + " bytes");
                    }
                    bytes.write(c);
                }
            } else {
                // get the data with unknown content length
                int c = 0;
                // Without a Content-Length, reads until end of stream.
                for (c = in.read(); c != -1; c = in.read()) {
                    bytes.write(c);
                }
            }

        } catch (IOException e) {
            log.throwing(CLASS_NAME, METHOD_NAME, e);
            throw e;
        } finally {
            if (conn != null) {
                // Read even when the post fails, so getResponseCode reflects the last attempt; 0
                // if there was no status line.
                responseCode = getResponseCode(conn);
                conn.disconnect();
            }
        }

        // Convert to a byte array and return
        byte[] returnArray = bytes.toByteArray();

        log.exiting(CLASS_NAME, METHOD_NAME);

        return returnArray;
    }

    /**
     * IBMAuthenticator
     *
     * Supplies the proxy user id and password for proxy authentication
     */
    static class IBMAuthenticator
            extends Authenticator {
        private final HttpPoster poster;

        IBMAuthenticator(HttpPoster poster) {
            this.poster = poster;
        }

        protected PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY || !getRequestingHost().equalsIgnoreCase(poster.getProxyIP())) {
                return null;
            }
            // Throws NullPointerException if the proxy password was never set.
            return new PasswordAuthentication(poster.getProxyUserID(), poster.getProxyPassword().toCharArray());
        }
    }


}
