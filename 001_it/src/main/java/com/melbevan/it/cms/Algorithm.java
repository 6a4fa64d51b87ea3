package com.melbevan.it.cms;

import java.security.InvalidAlgorithmParameterException;

/**
 * Enumeration class for algorithm.
 */
public class Algorithm{
    public static final int RC2 = 1;
    public static final int TRIPLE_DES = 2;
    
    private int type;
    private int keySize;
    
    /**
     * Constructs a new algorithm with the given type.  Defaut key size will
     * be used.
     * @param type
     */
    public Algorithm( int type )throws InvalidAlgorithmParameterException{
        // Default sizes are 128 bits for RC2 and 168 for triple DES. The type is checked after the
        // fields are set, so an unknown type still throws.
        this.type = type;
        
        //Set default key sizes.
        switch( type ){
        case RC2:  this.keySize =  128; break;
        case TRIPLE_DES: this.keySize = 168; break;
        }
        
        checkType( type );
    }
    
    /**
     * Constructs a new algorithm with the specified values.
     * @param type
     * @param keySize
     * @throws InvalidAlgorithmParameterException
     */
    public Algorithm( int type, int keySize )throws InvalidAlgorithmParameterException{
        this.type = type;
        
        //Triple-DES key size must be 168-bits, so it is forced here.
        switch( type ){
        case RC2:  this.keySize =  keySize; break;
        case TRIPLE_DES: this.keySize = 168; break;
        // Unknown types keep the given size but are then rejected by checkType.
        default: this.keySize = keySize;
        }

        checkType( type );
    }

    /**
     * Returns the key size.
     * @return
     */
    public int getKeySize() {
        return keySize;
    }

    /**
     * Sets the key size.
     * @param keySize
     */
    public void setKeySize(int keySize) {
        // Setters skip the type check and the fixed triple DES size.
        this.keySize = keySize;
    }

    /**
     * Returns the agorithm type.
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the algorithm type.
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Based on the algorithm type, this method will return the corresponding
     * JCE algorithm name.
     * @return
     */
    public String getJCEAlgorithm(){
        // These are the JCE names passed to KeyGenerator and Cipher. An unknown type gives null,
        // so toString can return null.
        switch( type ){
        case RC2: return "RC2";
        case TRIPLE_DES: return "DESede";
        default: return null;
        }
    }

    public String toString(){
        return getJCEAlgorithm();
    }
    
    private void checkType( int type )throws InvalidAlgorithmParameterException{
        if ( ( type != TRIPLE_DES ) && ( type != RC2 ) ) {
            throw new InvalidAlgorithmParameterException( "type not support: " + type );
        }
    }
}
