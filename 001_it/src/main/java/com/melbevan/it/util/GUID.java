package com.melbevan.it.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * The class can be used to generate Globaly Unique Identifiers (GUID). The
 * identifier is built from the IP address of the local host, a random number
 * and the current time in milliseconds.
 *  
 */
public class GUID {
	/**
	 * Seeded once per class load from the clock; nextInt is called by all threads on this one
	 * instance.
	 */
	static Random randomNum = null;
	static
	{
		randomNum = new Random(System.currentTimeMillis());
	}
	/**
	 * This method generates a unique identifier
	 * 
	 * @return the uid as a String
	 */
	public static String create() {

		String s = null;

		try {

			// Get the ip address of the current host.
			InetAddress localHost = InetAddress.getLocalHost();
			byte address[] = localHost.getAddress();

			// Concatenate the various pieces of the uid
			s = byteArray2hex(address, 0, address.length) + pad(Integer.toHexString(randomNum.nextInt())) + long2hex(System.currentTimeMillis());
		}

		catch (UnknownHostException e) {

			// The host can't be found for some reason, use any available
			// information.
			s = pad(Integer.toHexString(randomNum.nextInt())) + pad(Integer.toHexString(randomNum.nextInt())) + long2hex(System.currentTimeMillis());
		}

		// Format the output.
		StringBuffer buffer = new StringBuffer(s.toUpperCase());
		// Dashes are inserted in ascending order so each index counts earlier dashes: 8, 12, 16,
		// 20 hex digits gives groups 8-4-4-4-rest.
		buffer.insert(8, '-');
		buffer.insert(13, '-');
		buffer.insert(18, '-');
		buffer.insert(23, '-');

		return buffer.toString();
	}

	/**
	 * Return a hex string representation of a given long value. A leading 0x is not
	 * included.
	 * 
	 * @param l
	 *            is the long to convert to hex
	 * @return the hex string
	 */
	private static String long2hex(long l) {

		// Unsigned shift keeps the sign bit out of the high half; each half is padded so the
		// result is always 16 digits.
		int hi = (int) (l >>> 32);
		int lo = (int) (l & 0xffffffffL);
		return pad(Integer.toHexString(hi)) + pad(Integer.toHexString(lo));
	}

	/**
	 * Return a hex string representation of a given byte array. Only the portion of
	 * the array from byte start for a total of length bytes is converted. A leading
	 * 0x is not included.
	 * 
	 * @param b
	 *            is the byte array to convert to hex
	 * @param start
	 *            is the start index of the byte array
	 * @param length
	 *            is the number of bytes to convert
	 * @return the hex string
	 */
	private static String byteArray2hex(byte b[], int start, int length) {

		StringBuffer str = new StringBuffer();
		int c = 1;
		// Stops at whichever comes first, length bytes or the end of the array, so too large a
		// length is clipped.
		for (int x = start; c <= length && x < b.length; x++, c++) {

			// Masking with 0xFF before the shift stops sign extension, so 0xA5 gives nibbles a and
			// 5 rather than a negative high nibble.
			byte nibble = (byte) ((b[x] & 0xFF) >>> 4);
			str.append((nibble > 9) ? (char) ('a' + (nibble - 10)) : (char) ('0' + nibble));

			nibble = (byte) (b[x] & 0x0F);
			str.append((nibble > 9) ? (char) ('a' + (nibble - 10)) : (char) ('0' + nibble));
		}
		return new String(str);
	}

	/**
	 * Pads a string with enough leading zeros to make the total length of the string
	 * 8 characters. This is used for padding hex digits in generating the uid.
	 * 
	 * @param s
	 *            is the string to pad
	 * @return the padded string
	 */
	private static String pad(String s) {

		// Keeps only the last 8 characters: "1f" becomes "0000001f". Longer input is cut from the
		// left; toHexString of an int never exceeds 8.
		String pad = "00000000";
		String x = pad + s;
		return x.substring(x.length() - 8);
	}
}
