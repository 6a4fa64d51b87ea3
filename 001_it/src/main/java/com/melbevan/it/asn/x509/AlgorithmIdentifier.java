/*
 * Carries an algorithm object identifier plus optional raw parameters as an ASN.1 SEQUENCE. encode
 * writes the OID and, only when parameters is set, the stored ANY bytes unchanged. decode reads
 * the OID and takes one ANY only if the sequence has not yet ended. print shows the parameters as
 * hex.
 */
package com.melbevan.it.asn.x509;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// Generated class for 
// SEQUENCE AlgorithmIdentifier
//******************************************************


public class AlgorithmIdentifier implements ASN1Type
{

public ASN1OID algorithm;
public ASN1Any parameters = null;

// Default constructor
public AlgorithmIdentifier() {
}

// Copy constructor
public AlgorithmIdentifier(AlgorithmIdentifier arg) {
// The OID reference is shared with the source, while parameters is cloned; a null parameters stays
// null.
algorithm = arg.algorithm;
if (arg.parameters != null) {
	parameters = (ASN1Any)(arg.parameters.clone());
}
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_nr = enc.encodeSequence();
	enc.encodeObjectIdentifier(algorithm);
	if (parameters != null) {
		enc.encodeAny(parameters);
	}
	enc.endOf(seq_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	algorithm = dec.decodeObjectIdentifier();
	// endOf serves as an end test here: false means bytes remain, and they are read as the single
	// parameters element. The result of the second endOf call is ignored.
	if (!dec.endOf(seq_nr)) {
		parameters = dec.decodeAny();
		dec.endOf(seq_nr);
	}
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("algorithm = ");
	os.print(algorithm.toString());
	os.println(',');
	if (parameters != null) {
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		os.print("parameters = ");
		ASN1Any p = parameters;
		// Only the slice of data starting at begin and running for length bytes is the parameter
		// encoding, so those three fields bound the hex output.
		os.print(Hex.toString(p.data,p.begin,p.length));
		os.println();
	}
	for (ii=0;ii<indent;ii++) os.print(' ');
	os.print('}');
}
public void print(PrintStream os)
{
	print(os, 0);
}
public String toString()
{
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	PrintStream ps = new PrintStream(baos);
	print(ps);
	ps.close();
	return baos.toString();
}
}
