/*
 * Two shared instances, SHA1 and MD5, each carry an int type code, and equals compares only that
 * code.
 */
package com.melbevan.it.cms;

/**
 * Class for represent a signature algorithm.
 */
public class SignAlgorithm {
    /**
     * The type codes are declared above the instances, so they are initialized first and the
     * constructors copy 1 and 2.
     */
    public static int SHA1_TYPE = 1;
    public static int MD5_TYPE = 2;
    
    public static final SignAlgorithm SHA1 = new SignAlgorithm( SHA1_TYPE );
    public static final SignAlgorithm MD5 = new SignAlgorithm( MD5_TYPE );
    
    private int type;
    private SignAlgorithm( int type ){
        this.type = type;
    }
    
    public boolean isSHA1(){
        return type == SHA1_TYPE;
    }
    
    public boolean isMD5(){
        return type == MD5_TYPE;
    }
    
    /**
     * Any object that is not a SignAlgorithm, including null, gives false.
     */
    public boolean equals( Object obj ){
        boolean match = false;
        if( obj instanceof SignAlgorithm ){
            match = type == ((SignAlgorithm)obj).type;
        }
        
        return match;
    }
}
