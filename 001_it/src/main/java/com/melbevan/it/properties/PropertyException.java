package com.melbevan.it.properties;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>Exception thrown upon some failure associated with the <code>com.melbevan.it.properties</code>
 * package.  The error code is one of the constants of this class; <code>getNestedException()</code>
 * may return another nested exception that can be queried.</p>
 */
public class PropertyException extends RuntimeException
{
	/**
	 * <p>Value 0</p>
	 *
	 * <p>An error occurred while loading.</p>
	 */
	public static final int LOAD_ERROR = 0;
	/**
	 * <p>Value 1</p>
	 *
	 * <p>Child property group not found in the hierarchical tree.</p>
	 */
	public static final int GROUP_NOT_FOUND = 1;
	/**
	 * <p>Value 2</p>
	 *
	 * <p>Child property not found in the hierarchical tree.</p>
	 */
	public static final int PROPERTY_NOT_FOUND = 2;
	/**
	 * <p>Value 3</p>
	 *
	 * <p>Invalid type for property.</p>
	 */
	public static final int PROPERTY_TYPE_ERROR = 3;
	/**
	 * <p>Value 4</p>
	 *
	 * <p>A null name was specified as the name of a
	 * <code>PropertyGroup</code> or a <code>Property</code>.</p>
	 */
	public static final int NULL_PROPERTY_NAME = 4;
	/**
	 * <p>Value 99</p>
	 *
	 * <p>An unknown error has been discovered.  This is the default error code.</p>
	 */
	public static final int UNKNOWN_ERROR = 99;

	/**
	 * Defaults to UNKNOWN_ERROR unless a constructor or setter supplies a code.
	 */
	private int				errorCode;
	/**
	 * Kept separately from Throwable's cause; getMessage and printStackTrace append it by hand.
	 */
	protected Exception		nested;

	/** Constructor */
	public PropertyException()
	{
		super();
		this.errorCode = UNKNOWN_ERROR;
	}

	/**
	 * <p>String Constructor</p>
	 *
	 * @param	msg	Exception description
	 */
	public PropertyException(String msg)
	{
		super(msg);
		this.errorCode = UNKNOWN_ERROR;
	}

	/**
	 * <p>String and cause Constructor</p>
	 *
	 * @param	msg			Exception description
	 * @param	errorCode	one of the LOAD_ERROR, GROUP_NOT_FOUND, PROPERTY_NOT_FOUND, UNKNOWN_ERROR or any
	 *						error code defined by super classes
	 */
	public PropertyException(String msg, int errorCode)
	{
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * <p>String, error code, and nested cause Constructor</p>
	 *
	 * @param	msg			Exception description
	 * @param	errorCode	one of the LOAD_ERROR, GROUP_NOT_FOUND, PROPERTY_NOT_FOUND, UNKNOWN_ERROR or any
	 *						error code defined by super classes
	 * @param	nested		Exception nested within this one.  This may be null.
	 */
	public PropertyException(String msg, int errorCode, Exception nested)
	{
		super(msg);
		this.errorCode = errorCode;
		this.nested = nested;
	}

	/**
	 * Retrieves the code corresponding to the error or exception bubbled up to throw this.  A list of constants
	 * can be found in this object's description.  This code is equivalent to <code>getCause_2()</code>.
	 *
	 * @return	Error code associated with this exception
	 *
	 * @see	#getCause_2()
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Sets the error code associated with this exception
	 *
	 * @param	errorCode	Error code for this exception
	 *
	 * @see	#setCause(int)
	 */
	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * Returns the cause of this exception, which is one of the error code constants.  In reality,
	 * this always returns the same value as <code>getErrorCode()</code>.
	 *
	 * @return the Cause of this exception.
	 *
	 * @see	#getErrorCode()
	 */
	public int getCause_2()
	{
		return this.errorCode;
	}

	/**
	 * Sets the cause for this exception
	 *
	 * @param cause
	 *
	 * @see	#setErrorCode(int)
	 */
	public void setCause(int cause)
	{
		this.errorCode = cause;
	}

	/**
	 * The message is always suffixed with the nested message when one is present; a null super
	 * message appears as "null".
	 */
	public String getMessage()
	{
		StringBuffer msg = new StringBuffer();

		msg.append(super.getMessage());
		if (nested != null)
		{
			msg.append(" :: ");
			msg.append(nested.getMessage());
		}

		return msg.toString();
	}

	/**
	 * <p>Returns the exception nested directly in this one.  To see the nested exceptions as well,
	 * use <code>printStackTrace</code> or <code>getMessage</code>.</p>
	 *
	 * @return Exception nested in this one.  This may be null.
	 */
	public Exception getNestedException()
	{
		return nested;
	}

	/**
	 * The no-argument form writes the nested trace with no separator, unlike the stream and writer
	 * forms.
	 */
	public void printStackTrace()
	{
		super.printStackTrace(System.err);
		if (nested != null)
		{
			nested.printStackTrace();
		}
	}

	public void printStackTrace(PrintStream out)
	{
		super.printStackTrace(out);
		if (nested != null)
		{
			// A marker line that separates the nested trace from this one in the output.
			out.println("--- nested ---");
			nested.printStackTrace(out);
		}
	}

	public void printStackTrace(PrintWriter out)
	{
		super.printStackTrace(out);
		if (nested != null)
		{
			out.println("--- nested ---");
			nested.printStackTrace(out);
		}
	}
}
