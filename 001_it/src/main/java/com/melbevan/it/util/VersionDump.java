/*
 * Command-line tool that prints text resources from the classpath root: BuildVersion.txt always,
 * readme.txt with -r, BeanInfo.txt with -b, or both extra files with -all. Flags match
 * case-insensitively and other arguments are ignored. A missing resource throws, which stops the
 * remaining output, and main prints only the exception's message.
 */
package com.melbevan.it.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class VersionDump {
    public static void main(String[] args) {
	try{
	    new VersionDump(args);
	} catch (Exception e) {
	    System.out.println("Error: "+e.getMessage());
	}
    }
    public VersionDump(String[] args) throws Exception {
        boolean dumpHistory = false;
        boolean dumpBeanInfo = false;

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-r")) {
                dumpHistory = true;
            }
            if (args[i].equalsIgnoreCase("-b")) {
                dumpBeanInfo = true;
            }
            if (args[i].equalsIgnoreCase("-all")) {
                dumpHistory = true;
                dumpBeanInfo = true;
            }
        }

	// The leading slash resolves the name from the classpath root rather than from this class's
	// package.
	InputStream in = this.getClass().getResourceAsStream("/BuildVersion.txt");
	if (in == null) {
	    throw new Exception("This JAR contains no version information...");
	}
	// Each resource is printed in full and then followed by a blank line.
	dumpStream(in);
	in.close();
	System.out.println("");
        if (dumpHistory) {
            in = this.getClass().getResourceAsStream("/readme.txt");
	    if (in == null) {
		throw new Exception("This JAR contains no history information...");
	    }
	    dumpStream(in);
	    in.close();
	    System.out.println("");
        }
        if (dumpBeanInfo) {
            in = this.getClass().getResourceAsStream("/BeanInfo.txt");
	    if (in == null) {
		throw new Exception("This JAR contains no Bean information...");
	    }
	    dumpStream(in);
	    in.close();
	    System.out.println("");
        }
    }
    public void dumpStream(InputStream in) throws Exception {
	int length = 0;
	byte[] buffer = new byte[1024];
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	// read returns -1 at end of stream, which ends the loop.
	while ((length = in.read(buffer)) > 0) {
	    // The chunks of up to 1024 bytes are gathered and decoded together with the platform
	    // charset, so a character split across chunks stays whole and one line break ends the text.
	    output.write(buffer, 0, length);
	}
	System.out.println(output.toString());
    }
}
