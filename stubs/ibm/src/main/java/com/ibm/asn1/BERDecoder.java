// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

import com.ibm.util.BitString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads BER (DER included): definite and indefinite lengths, high tag numbers, and strings sent
 * in constructed chunks.
 */
public class BERDecoder implements ASN1Decoder {
    private static final Pattern UTC = Pattern.compile("(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)?(Z|[+-]\\d{4})");
    private static final Pattern GENERALIZED =
        Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)?(\\d\\d)?(?:[.,](\\d+))?(Z|[+-]\\d{4})?");

    /** Identifier and length of one element starting at start. */
    private static final class Header {
        int tag;
        boolean constructed;
        int length; // -1: indefinite
        int contents; // offset of the contents
    }

    /** An entered element; end is -1 while its length is indefinite. */
    private static final class Entered {
        final int handle;
        final int end;

        Entered(int handle, int end) {
            this.handle = handle;
            this.end = end;
        }
    }

    private final byte[] buf;
    private final int limit;
    private int pos;
    private final List<Entered> entered = new ArrayList<>();
    private int lastHandle;
    private boolean implicit;
    private int implicitTag;

    public BERDecoder(byte[] data) {
        this(data, 0, data.length);
    }

    public BERDecoder(byte[] data, int offset, int length) {
        this.buf = data;
        this.pos = offset;
        this.limit = offset + length;
    }

    /** Reads the whole stream. */
    public BERDecoder(InputStream in) throws IOException {
        this(in.readAllBytes());
    }

    private Header header(int at) throws ASN1Exception {
        Header h = new Header();
        int p = at;
        int b = byteAt(p++);
        h.constructed = (b & 0x20) != 0;
        int number = b & 0x1F;
        if (number == 0x1F) {
            number = 0;
            do {
                b = byteAt(p++);
                number = (number << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        h.tag = ASN1Tag.makeTag((buf[at] & 0xC0) >>> 6, number);
        int len = byteAt(p++);
        if (len == 0x80) {
            if (!h.constructed) {
                throw new ASN1Exception("Indefinite length on a primitive element at " + at);
            }
            len = -1;
        } else if (len > 0x80) {
            int octets = len & 0x7F;
            if (octets > 4) {
                throw new ASN1Exception("Length too long at " + at);
            }
            len = 0;
            for (int i = 0; i < octets; i++) {
                len = (len << 8) | byteAt(p++);
            }
            if (len < 0) {
                throw new ASN1Exception("Length too long at " + at);
            }
        }
        h.length = len;
        h.contents = p;
        if (len >= 0 && (long) p + len > limit) {
            throw new ASN1Exception("Element at " + at + " runs past the end of the input");
        }
        return h;
    }

    private int byteAt(int p) throws ASN1Exception {
        if (p >= limit) {
            throw new ASN1Exception("Unexpected end of input");
        }
        return buf[p] & 0xFF;
    }

    /** Offset just past the element starting at at. */
    private int skip(int at) throws ASN1Exception {
        Header h = header(at);
        if (h.length >= 0) {
            return h.contents + h.length;
        }
        int p = h.contents;
        while (!endOfContents(p)) {
            p = skip(p);
        }
        return p + 2;
    }

    private boolean endOfContents(int p) throws ASN1Exception {
        return byteAt(p) == 0 && byteAt(p + 1) == 0;
    }

    /** True when the innermost entered element (or the input) has no more contents. */
    private boolean atEnd() throws ASN1Exception {
        if (entered.isEmpty()) {
            return pos >= limit;
        }
        int end = entered.get(entered.size() - 1).end;
        return end >= 0 ? pos >= end : endOfContents(pos);
    }

    private int expectedTag(int universal) {
        if (!implicit) {
            return universal;
        }
        implicit = false;
        return implicitTag;
    }

    /** Reads the header of the next element, which must carry the tag. */
    private Header next(int universal) throws ASN1Exception {
        int want = expectedTag(universal);
        if (atEnd()) {
            throw new ASN1Exception("Expected " + ASN1Tag.toString(want) + " but the element has ended at " + pos);
        }
        Header h = header(pos);
        if (h.tag != want) {
            throw new ASN1Exception("Expected " + ASN1Tag.toString(want) + " but found " + ASN1Tag.toString(h.tag)
                + " at " + pos);
        }
        pos = h.contents;
        return h;
    }

    private int enter(int universal) throws ASN1Exception {
        Header h = next(universal);
        if (!h.constructed) {
            throw new ASN1Exception("Expected a constructed element at " + pos);
        }
        entered.add(new Entered(++lastHandle, h.length < 0 ? -1 : h.contents + h.length));
        return lastHandle;
    }

    public int decodeSequence() throws ASN1Exception {
        return enter(16);
    }

    public int decodeSequenceOf() throws ASN1Exception {
        return enter(16);
    }

    public int decodeSetOf() throws ASN1Exception {
        return enter(17);
    }

    public int decodeExplicit(int tag) throws ASN1Exception {
        return enter(tag);
    }

    public boolean endOf(int handle) throws ASN1Exception {
        int at = entered.size() - 1;
        while (at >= 0 && entered.get(at).handle != handle) {
            at--;
        }
        if (at < 0) {
            return true; // already left
        }
        Entered e = entered.get(at);
        if (e.end >= 0) {
            if (pos < e.end) {
                return false;
            }
            if (pos > e.end) {
                throw new ASN1Exception("Contents overrun their element at " + e.end);
            }
        } else {
            if (!endOfContents(pos)) {
                return false;
            }
            pos += 2;
        }
        while (entered.size() > at) {
            entered.remove(entered.size() - 1);
        }
        return true;
    }

    public void nextIsImplicit(int tag) {
        implicit = true;
        implicitTag = tag;
    }

    public boolean nextIsOptional(int tag) throws ASN1Exception {
        return atEnd() || header(pos).tag != tag;
    }

    public boolean nextIsDefault(int tag) throws ASN1Exception {
        return nextIsOptional(tag);
    }

    public int decodeChoice(int[] tags) throws ASN1Exception {
        if (atEnd()) {
            throw new ASN1Exception("Expected a choice but the element has ended at " + pos);
        }
        int tag = header(pos).tag;
        for (int t : tags) {
            if (t == tag) {
                return t;
            }
        }
        throw new ASN1Exception("Tag " + ASN1Tag.toString(tag) + " at " + pos + " is none of the choices");
    }

    /** Contents of a string-like element; constructed chunks are joined. */
    private byte[] contents(Header h) throws ASN1Exception {
        if (!h.constructed) {
            byte[] out = new byte[h.length];
            System.arraycopy(buf, h.contents, out, 0, h.length);
            pos = h.contents + h.length;
            return out;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pos = h.contents;
        while (h.length >= 0 ? pos < h.contents + h.length : !endOfContents(pos)) {
            byte[] chunk = contents(header(pos));
            out.write(chunk, 0, chunk.length);
        }
        if (h.length < 0) {
            pos += 2;
        }
        return out.toByteArray();
    }

    private byte[] primitive(int universal) throws ASN1Exception {
        Header h = next(universal);
        return contents(h);
    }

    public BigInteger decodeInteger() throws ASN1Exception {
        byte[] c = primitive(2);
        if (c.length == 0) {
            throw new ASN1Exception("Empty INTEGER");
        }
        return new BigInteger(c);
    }

    public byte[] decodeOctetString() throws ASN1Exception {
        return primitive(4);
    }

    public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
        return ASN1OID.fromContents(primitive(6));
    }

    public BitString decodeBitString() throws ASN1Exception {
        byte[] c = primitive(3);
        if (c.length == 0 || c[0] < 0 || c[0] > 7) {
            throw new ASN1Exception("Malformed BIT STRING");
        }
        byte[] bits = new byte[c.length - 1];
        System.arraycopy(c, 1, bits, 0, bits.length);
        return new BitString(bits, c[0]);
    }

    public ASN1Any decodeAny() throws ASN1Exception {
        implicit = false;
        if (atEnd()) {
            throw new ASN1Exception("Expected an element but the element has ended at " + pos);
        }
        int start = pos;
        pos = skip(start);
        return new BERAny(buf, start, pos - start);
    }

    public Calendar decodeUTCTime() throws ASN1Exception {
        String s = new String(primitive(23), StandardCharsets.US_ASCII);
        Matcher m = UTC.matcher(s);
        if (!m.matches()) {
            throw new ASN1Exception("Malformed UTCTime " + s);
        }
        int year = Integer.parseInt(m.group(1));
        return calendar(year < 50 ? 2000 + year : 1900 + year, m.group(2), m.group(3), m.group(4), m.group(5),
            m.group(6), null, m.group(7));
    }

    public Calendar decodeGeneralizedTime() throws ASN1Exception {
        String s = new String(primitive(24), StandardCharsets.US_ASCII);
        Matcher m = GENERALIZED.matcher(s);
        if (!m.matches()) {
            throw new ASN1Exception("Malformed GeneralizedTime " + s);
        }
        return calendar(Integer.parseInt(m.group(1)), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6),
            m.group(7), m.group(8));
    }

    private static Calendar calendar(int year, String month, String day, String hour, String minute,
            String second, String fraction, String zone) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone));
        c.clear();
        c.set(year, Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour),
            minute == null ? 0 : Integer.parseInt(minute), second == null ? 0 : Integer.parseInt(second));
        if (fraction != null) {
            c.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        c.getTimeInMillis();
        return c;
    }

    private String string(int universal, Charset cs) throws ASN1Exception {
        return new String(primitive(universal), cs);
    }

    public String decodePrintableString() throws ASN1Exception {
        return string(19, StandardCharsets.US_ASCII);
    }

    public String decodeT61String() throws ASN1Exception {
        return string(20, StandardCharsets.ISO_8859_1);
    }

    public String decodeIA5String() throws ASN1Exception {
        return string(22, StandardCharsets.US_ASCII);
    }

    public String decodeGeneralString() throws ASN1Exception {
        return string(27, StandardCharsets.UTF_8);
    }
}
