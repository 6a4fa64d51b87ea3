// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

import com.ibm.util.BitString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds an encoding in memory with definite lengths. Elements of a SET OF keep the order they
 * were written in.
 */
public class BEREncoder extends BaseBEREncoder {
    private static final class Open {
        final int handle;
        final int tag;
        final boolean setOf;
        final List<byte[]> parts = new ArrayList<>();

        Open(int handle, int tag, boolean setOf) {
            this.handle = handle;
            this.tag = tag;
            this.setOf = setOf;
        }
    }

    private final List<byte[]> top = new ArrayList<>();
    private final List<Open> open = new ArrayList<>();
    private int lastHandle;
    private boolean implicit;
    private int implicitTag;

    public BEREncoder() {
    }

    /** Whether SET OF elements are sorted when the set is closed. */
    protected boolean sortSets() {
        return false;
    }

    private int tagFor(int universal) {
        if (!implicit) {
            return universal;
        }
        implicit = false;
        return implicitTag;
    }

    private void add(byte[] element) {
        (open.isEmpty() ? top : open.get(open.size() - 1).parts).add(element);
    }

    private int begin(int tag, boolean setOf) {
        open.add(new Open(++lastHandle, tag, setOf));
        return lastHandle;
    }

    public int encodeSequence() {
        return begin(tagFor(16), false);
    }

    public int encodeSequenceOf() {
        return begin(tagFor(16), false);
    }

    public int encodeSetOf() {
        return begin(tagFor(17), true);
    }

    public int encodeExplicit(int tag) {
        return begin(tagFor(tag), false);
    }

    public void endOf(int handle) throws ASN1Exception {
        int at = open.size() - 1;
        while (at >= 0 && open.get(at).handle != handle) {
            at--;
        }
        if (at < 0) {
            throw new ASN1Exception("No open element " + handle);
        }
        while (open.size() > at) {
            close();
        }
    }

    private void close() {
        Open o = open.remove(open.size() - 1);
        if (o.setOf && sortSets()) {
            o.parts.sort(java.util.Arrays::compareUnsigned);
        }
        add(tlv(o.tag, true, join(o.parts)));
    }

    private static byte[] join(List<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public void nextIsImplicit(int tag) {
        implicit = true;
        implicitTag = tag;
    }

    public void encodeChoice(int id, int[] tags) throws ASN1Exception {
        for (int t : tags) {
            if (t == id) {
                return;
            }
        }
        throw new ASN1Exception("Choice " + id + " is not one of the alternatives");
    }

    public boolean encodeDefault() {
        return false;
    }

    private void primitive(int universal, byte[] contents) throws ASN1Exception {
        if (contents == null) {
            throw new ASN1Exception("No value for " + ASN1Tag.toString(universal));
        }
        add(tlv(tagFor(universal), false, contents));
    }

    public void encodeInteger(BigInteger value) throws ASN1Exception {
        primitive(2, value == null ? null : value.toByteArray());
    }

    public void encodeInteger(int value) throws ASN1Exception {
        encodeInteger(BigInteger.valueOf(value));
    }

    public void encodeOctetString(byte[] value) throws ASN1Exception {
        primitive(4, value);
    }

    public void encodeObjectIdentifier(ASN1OID value) throws ASN1Exception {
        primitive(6, value == null ? null : ASN1OID.contents(value.dotted()));
    }

    public void encodeBitString(BitString value) throws ASN1Exception {
        if (value == null) {
            primitive(3, null);
            return;
        }
        byte[] bits = value.getValue();
        byte[] contents = new byte[bits.length + 1];
        contents[0] = (byte) value.getUnusedBits();
        System.arraycopy(bits, 0, contents, 1, bits.length);
        primitive(3, contents);
    }

    public void encodeAny(ASN1Any value) throws ASN1Exception {
        if (value == null) {
            throw new ASN1Exception("No value for ANY");
        }
        byte[] copy = new byte[value.length];
        System.arraycopy(value.data, value.begin, copy, 0, value.length);
        encodeAny(copy);
    }

    public void encodeAny(byte[] encoded) throws ASN1Exception {
        if (encoded == null) {
            throw new ASN1Exception("No value for ANY");
        }
        implicit = false;
        add(encoded.clone());
    }

    private void time(int universal, String pattern, Calendar value) throws ASN1Exception {
        if (value == null) {
            primitive(universal, null);
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        primitive(universal, f.format(value.getTime()).getBytes(StandardCharsets.US_ASCII));
    }

    public void encodeUTCTime(Calendar value) throws ASN1Exception {
        time(23, "yyMMddHHmmss'Z'", value);
    }

    public void encodeGeneralizedTime(Calendar value) throws ASN1Exception {
        time(24, "yyyyMMddHHmmss'Z'", value);
    }

    private void string(int universal, String value, Charset cs) throws ASN1Exception {
        primitive(universal, value == null ? null : value.getBytes(cs));
    }

    public void encodePrintableString(String value) throws ASN1Exception {
        string(19, value, StandardCharsets.US_ASCII);
    }

    public void encodeT61String(String value) throws ASN1Exception {
        string(20, value, StandardCharsets.ISO_8859_1);
    }

    public void encodeIA5String(String value) throws ASN1Exception {
        string(22, value, StandardCharsets.US_ASCII);
    }

    public void encodeGeneralString(String value) throws ASN1Exception {
        string(27, value, StandardCharsets.UTF_8);
    }

    /** Closes any element still open. */
    public void finish() {
        while (!open.isEmpty()) {
            close();
        }
    }

    /** The elements written and closed so far. */
    public byte[] toByteArray() {
        return join(top);
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(toByteArray());
    }
}
