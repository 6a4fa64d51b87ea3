/*
 * Turns multipart MIME data into this package's multipart classes and writes them back, acting as
 * an activation content handler. getContent chooses the class from words in the data source's
 * content type. getTransferData returns the same result for the three declared flavors. writeTo
 * leaves serialization to the multipart object itself.
 */
package com.melbevan.it.smime.activation;

import com.melbevan.it.smime.ITMultipart;
import com.melbevan.it.smime.RelatedMultipart;
import com.melbevan.it.smime.SignedMultipart;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;

public class ITMultipartContentHandler implements DataContentHandler {
    private static final DataFlavor[] FLAVORS;

    static {
        try {
            // Each flavor is built from a MIME type string. Any exception here is rethrown
            // unchecked, so the class fails to initialize rather than running with a partly filled
            // array.
            FLAVORS    = new DataFlavor[3];
            FLAVORS[0] = new DataFlavor("multipart/related");
            FLAVORS[1] = new DataFlavor("multipart/signed");
            FLAVORS[2] = new DataFlavor("multipart/*");
        } 
        catch (Exception exp) {
            throw new RuntimeException(exp.getMessage());
        }
    }

    public Object getContent(DataSource ds) throws java.io.IOException {
        try {
            // The content type is matched by substring, and the order matters. A type containing
            // both "related" and "signed" gives a RelatedMultipart. A type with neither word, such
            // as "multipart/mixed", falls through to ITMultipart.
            if(isType("related", ds))
                return new RelatedMultipart(ds);
            if(isType("signed", ds))
                return new SignedMultipart(ds);
            return new ITMultipart(ds);
        } 
        catch (MessagingException exp) {
            throw new IOException("Error getting multipart/*: "+exp.getMessage());
        }
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(FLAVORS[0]) || flavor.equals(FLAVORS[1]) || flavor.equals(FLAVORS[2])) 
            return getContent(ds);
        throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        // Returns the shared static array itself, so every caller sees the same instance.
        return FLAVORS;
    }

    public void writeTo(Object obj, String type, OutputStream out) throws IOException {
        try {
            Multipart multi = (Multipart) obj;
            multi.writeTo(out);
        } 
        catch (MessagingException exp) {
            throw new IOException("Error writing multipart/*: "+exp.getMessage());
        }
    }

    private boolean isType(String type, DataSource ds) {
        return ds.getContentType().indexOf(type) != -1;
    }
}
