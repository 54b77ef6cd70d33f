package com.gartaren.common.iap;

//--------------------------------------------------------------------------------------------------
/**
 * Decodes the Base64 keys and signatures of Google Play.
 */
class Base64 {
    //----------------------------------------------------------------------------------------------
    /**
     * @throws Base64DecoderException
     *           if s is not valid Base64
     */
    static byte[] decode(String s) throws Base64DecoderException {
        // Android signals malformed input with an unchecked IllegalArgumentException. It is
        // rethrown as the checked exception that callers of decode handle.
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
