/*
 * Keeps algorithm identifiers in a hash table and reads or writes them as an ASN.1 SET OF. decode
 * adds each parsed element to whatever the table already holds, encode writes elements in the
 * table's enumeration order, and print lists them one per line.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

// SET OF AlgorithmIdentifier; each element is stored as both key and value
public class DigestAlgorithmIdentifiers
  extends Hashtable
  implements CMS
{
  public DigestAlgorithmIdentifiers()
  {
    super();
  }

  public DigestAlgorithmIdentifiers(DigestAlgorithmIdentifiers other)
  {
    super();
    // The copy holds the same AlgorithmIdentifier objects as the source, not copies of them.
    Enumeration elems = other.elements();
    while(elems.hasMoreElements())
    {
      AlgorithmIdentifier algId = (AlgorithmIdentifier)elems.nextElement();
      put(algId, algId);
    }
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSetOf();
    Enumeration elems = elements();
    while(elems.hasMoreElements())
    {
      AlgorithmIdentifier algId = (AlgorithmIdentifier)elems.nextElement();
      algId.encode(enc);
    }
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSetOf();
    // Here endOf reports whether the SET's content is used up, so the loop reads elements until
    // none remain. An empty SET adds nothing.
    while(!dec.endOf(level1))
    {
      AlgorithmIdentifier algId = new AlgorithmIdentifier();
      algId.decode(dec);
      // An element equal to one already stored, by AlgorithmIdentifier's equals and hashCode,
      // replaces the stored value, so equal elements are kept once.
      put(algId, algId);
    }
  }

  public void print(PrintStream os, int indent)
  {
    boolean nonePrinted = true;
    os.println("{ -- SET OF --");
    Enumeration elems = elements();
    while(elems.hasMoreElements())
    {
      // A comma goes before every element but the first, and a newline follows the last. For
      // example, two elements at indent 0 give the opening line, "  a,", "  b" and "}".
      if(!nonePrinted) os.println(',');
      nonePrinted = false;
      for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
      AlgorithmIdentifier algId = (AlgorithmIdentifier)elems.nextElement();
      algId.print(os, indent + 2);
      if(!elems.hasMoreElements()) os.println();
    }
    for(int loop1 = 0; loop1 < indent; loop1++) os.print(' ');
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
