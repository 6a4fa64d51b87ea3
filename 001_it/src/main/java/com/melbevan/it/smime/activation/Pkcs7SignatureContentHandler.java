/*
 * Reads and writes application/pkcs7-signature data as SignedContent in PKCS7_SIGNATURE mode,
 * acting as an activation content handler. Unlike the pkcs7-mime handler, it never inspects a
 * content type. Every data source passed to getContent is decoded the same way, whichever of the
 * two declared flavors was asked for.
 */
package com.melbevan.it.smime.activation;

import com.melbevan.it.cms.SignedContent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class Pkcs7SignatureContentHandler implements DataContentHandler {
    private static final DataFlavor[] FLAVORS;

    static {
        try {
            FLAVORS    = new DataFlavor[2];
            FLAVORS[0] = new DataFlavor("application/pkcs7-signature");
            FLAVORS[1] = new DataFlavor("application/x-pkcs7-signature");
        } 
        catch (Exception exp) {
            throw new RuntimeException(exp.getMessage());
        }
    }

    public Object getContent(DataSource ds) throws java.io.IOException {
        SignedContent signed = new SignedContent(SignedContent.PKCS7_SIGNATURE);
        signed.decode(ds.getInputStream());
        return signed;
    }

    /**
     * Only the standard and the "x-" prefixed signature flavors are served, and any other flavor
     * is refused.
     */
    public Object getTransferData(DataFlavor flavor, DataSource ds) throws UnsupportedFlavorException, IOException {
        if(flavor.equals(FLAVORS[0]) || flavor.equals(FLAVORS[1]))
            return getContent(ds);
        throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    public void writeTo(Object obj, String type, OutputStream out) throws IOException {
        // The type argument is ignored. Any object that is not a SignedContent fails this cast.
        SignedContent signed = (SignedContent) obj;
        signed.encode(out);
    }
}
