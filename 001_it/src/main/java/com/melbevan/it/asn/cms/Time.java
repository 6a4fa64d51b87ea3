/*
 * Models a CHOICE between a UTCTime and a GeneralizedTime value, each held as a Calendar. choiceId
 * picks the branch, and the copy constructor, encode, decode and print switch on it and touch only
 * that branch's field. The ids 23 and 24 are the ASN.1 universal tag numbers of those two time
 * types.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

//
// Time Class
//
public class Time implements CMS {
	
	public static final int UTCTIME_CID = 23;
	public static final int GENERALTIME_CID = 24;
	public int choiceId;
	int[] tag_list = {UTCTIME_CID, GENERALTIME_CID};
	public Calendar utcTime = null;
	public Calendar generalTime = null;
	
	public Time() {
		super();
	}
	
	public Time(Time other) {
		super();
		this.choiceId = other.choiceId;
		switch (choiceId) {
			// Calendar.clone gives the copy its own calendar, so later changes to one calendar do
			// not affect the other.
			case UTCTIME_CID: this.utcTime = (Calendar)other.utcTime.clone();
			break;
			case GENERALTIME_CID: this.generalTime = (Calendar)other.generalTime.clone();
			break;
		}
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		enc.encodeChoice(choiceId, tag_list);
		switch (choiceId) {
			case UTCTIME_CID: enc.encodeUTCTime(utcTime);
			break;
			case GENERALTIME_CID: enc.encodeGeneralizedTime(generalTime);
			break;
		}
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		choiceId = dec.decodeChoice(tag_list);
		switch (choiceId) {
			case UTCTIME_CID:
			utcTime = new GregorianCalendar();
			// The Calendar returned by the decoder replaces the one just created, so the field
			// ends up holding the decoded value.
			utcTime = dec.decodeUTCTime();
			break;
			case GENERALTIME_CID:
			generalTime = new GregorianCalendar();
			generalTime = dec.decodeGeneralizedTime();
			break;
		}
	}
	
	public void print(PrintStream os, int indent) {
		os.println("{ -- CHOICE --");
		switch (this.choiceId) {
			case Time.UTCTIME_CID:
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("utcTime = ");
			// Date.toString renders the instant in the JVM's default time zone.
			os.print(utcTime.getTime().toString());
			break;
			case Time.GENERALTIME_CID:
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("generalTime = ");
			os.print(generalTime.getTime().toString());
			break;
		}
		for (int ii=0; ii<indent; ii++)
			os.print(' ');
		os.print("}");
	}
	
	public void print(PrintStream os) {
		print(os, 0);
	}
	
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		print(ps);
		ps.close();		
		return baos.toString();
	}
	
}
