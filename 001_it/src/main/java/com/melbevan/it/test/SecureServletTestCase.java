/*
 * Before each Cactus servlet test request is sent, begin() attaches credentials chosen by the
 * system property unittest.auth.type: basic authentication built from the userid and password
 * properties, or a cookie built from the wsl cookie and domain properties. If the type property is
 * unset, the request goes out with no credentials. An unknown type or a missing companion property
 * throws FordResourceException before the request is sent.
 */
package com.melbevan.it.test;

import com.melbevan.it.exception.FordResourceException;

import org.apache.cactus.ServletTestCase;
import org.apache.cactus.WebRequest;
import org.apache.cactus.client.authentication.BasicAuthentication;

public class SecureServletTestCase extends ServletTestCase
{
	public SecureServletTestCase(String name)
	{
		super(name);
	}
	
	/**
	 * Cactus calls this on the client side before the matching test method; a subclass that
	 * overrides begin must call super.begin or its requests lose the credentials.
	 */
	public void begin(WebRequest request) throws FordResourceException
	{
		authenticate( request );
	}
	
	private void authenticate(WebRequest request) throws FordResourceException
	{
		String authType = System.getProperty("unittest.auth.type");
		
		if ( authType != null )
		{
			if ( authType.equals("basic") )
			{				
				String userid = System.getProperty("unittest.userid");
				String password = System.getProperty("unittest.password");
				
				// Both properties are required; if either is missing, the method throws rather
				// than sending half-configured credentials.
				if( userid != null && password != null )
				{
					request.setAuthentication( new BasicAuthentication(userid, password) );
				}
				else
				{
					String msg = "unittest.userid or unittest.password System property NOT found for unitest.auth.type=basic";
					throw new FordResourceException( msg );
				}	
			}
			else if ( authType.equals("wsl") )
			{
				String wslCookie = System.getProperty("unittest.wsl.cookie");
				String domain = System.getProperty("unittest.domain");
				
				if ( wslCookie != null && domain != null )
				{
					request.addCookie(domain, "Ford-WSL", wslCookie);
				}
				else
				{
					String msg = "unittest.wsl.cookie or unittest.domain System property NOT found for unitest.auth.type=wsl";
					throw new FordResourceException( msg );
				}
			
			}
			else
			{
				// equals is case-sensitive, so a value such as "Basic" lands here and is rejected.
				StringBuffer msg = new StringBuffer();
				msg.append("Invalid value [");
				msg.append( authType );
				msg.append("] found for System property unittest.auth.type");
				throw new FordResourceException( msg.toString() );
			}
		}
	}

}
