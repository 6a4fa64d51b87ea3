/*
 * Decodes and encodes application/pkcs7-mime data as enveloped or signed content objects, acting
 * as an activation content handler. In both directions the object is chosen by finding
 * "enveloped-data" or "signed-data" in a content type string. getContent reads that string from
 * the data source, while writeTo uses the type it is passed.
 */
package com.melbevan.it.smime.activation;

import com.melbevan.it.cms.EnvelopedContent;
import com.melbevan.it.cms.SignedContent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class Pkcs7MimeContentHandler implements DataContentHandler {
    private static final DataFlavor[] FLAVORS;

    static {
        try {
            FLAVORS    = new DataFlavor[2];
            FLAVORS[0] = new DataFlavor("application/pkcs7-mime");
            FLAVORS[1] = new DataFlavor("application/x-pkcs7-mime");
        } 
        catch (Exception exp) {
            throw new RuntimeException(exp.getMessage());
        }
    }

    public Object getContent(DataSource ds) throws IOException {
        EnvelopedContent content = null;
        SignedContent   signed = null;
        // Enveloped data is tested first. For example, "application/pkcs7-mime;
        // smime-type=signed-data" contains no "enveloped-data" and goes on to the signed branch.
        if (ds.getContentType().indexOf("enveloped-data") != -1) {
            content = new EnvelopedContent();
            content.decode(ds.getInputStream());
            return content;
        }
        if (ds.getContentType().indexOf("signed-data") != -1) {
            // This is the same PKCS7_MIME mode that SignedBodyPart uses when it builds the content
            // it signs.
            signed = new SignedContent(SignedContent.PKCS7_MIME);
            signed.decode(ds.getInputStream());
            return signed;
        }
        // A type naming neither kind ends here with an IOException.
        throw new IOException("Unsupported application/pkcs7-mime type!");
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(FLAVORS[0]) || flavor.equals(FLAVORS[1])) 
            return getContent(ds);
        throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    public void writeTo(Object obj, String type, OutputStream out) throws IOException {
        EnvelopedContent enveloped = null;
        SignedContent    signed = null;
        // The object is cast to the class that matches the type string, so an object of the other
        // class gives a ClassCastException.
        if (type.indexOf("enveloped-data") != -1) {
            enveloped = (EnvelopedContent) obj;
            enveloped.encode(out);
        } 
        else if(type.indexOf("signed-data") != -1) {
            signed = (SignedContent) obj;
            signed.encode(out);
        }
        else {
            throw new IOException("Unsupported application/pkcs7-mime type!");
        }
    }
}
