package com.gartaren.common.iap;

//--------------------------------------------------------------------------------------------------
/**
 * Thrown by {@link Base64#decode} for input that is not valid Base64.
 */
class Base64DecoderException extends Exception {
    /**
     * A fixed serial version, so Java does not derive one from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    //----------------------------------------------------------------------------------------------
    public Base64DecoderException(String message) {
        super(message);
    }
}
