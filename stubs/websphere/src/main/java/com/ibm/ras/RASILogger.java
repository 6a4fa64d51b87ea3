// Stand-in for WebSphere's JRAS logger base interface (com.ibm.ras.RASILogger).
package com.ibm.ras;

public interface RASILogger {

	/** @return true when a message or trace point of this type would be written */
	boolean isLoggable(long type);
}
