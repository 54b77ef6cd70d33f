/*
 * Checks that purchase data carries a valid RSA signature from the app's key. verifyPurchase
 * rejects empty inputs, builds a PublicKey from the Base64 key through generatePublicKey, and
 * passes it to verify, which checks a SHA1withRSA signature. verify reports every checked failure
 * as an IabRspCode, while generatePublicKey throws on a bad key.
 */
package com.gartaren.common.iap;

import android.text.TextUtils;

import com.gartaren.common.log.Logger2;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

//--------------------------------------------------------------------------------------------------
class IabSecurity {
    //----------------------------------------------------------------------------------------------
    private static final Logger2 L = new Logger2("IabSecurity").setPrefix("iap");

    //----------------------------------------------------------------------------------------------
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * The key must be an X.509-encoded RSA public key, and signatures are SHA-1 with RSA.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    // Generates a PublicKey instance from a string containing the Base64-encoded public key.
    //----------------------------------------------------------------------------------------------
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        // Decode errors and invalid key specs become IllegalArgumentException, and a missing RSA
        // algorithm becomes RuntimeException. A malformed key therefore throws out of
        // verifyPurchase instead of yielding a response code.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            L.e("Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            L.e("Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    // Verifies that the signature from the server matches the computed signature on the data.
    // Returns SUCCESS if the data is correctly signed.
    //----------------------------------------------------------------------------------------------
    public static IabRspCode verify(PublicKey publicKey, String signedData, String signature) {
        IabRspCode result;
        try {
            java.security.Signature sig = java.security.Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The bytes checked are those of the string in the platform default charset.
            sig.update(signedData.getBytes());
            // The signature string is Base64-decoded before checking; a decode error returns
            // VERIFY_Base64DecoderException instead of throwing.
            if (sig.verify(Base64.decode(signature))) {
                result = IabRspCode.SUCCESS;
            } else {
                L.e("verify Signature verification failed.");
                result = IabRspCode.VERIFY_FAILED;
            }
        } catch (NoSuchAlgorithmException e) {
            L.e("verify NoSuchAlgorithmException.");
            result = IabRspCode.VERIFY_NoSuchAlgorithmException;
        } catch (InvalidKeyException e) {
            L.e("verify Invalid key specification.");
            result = IabRspCode.VERIFY_InvalidKeyException;
        } catch (SignatureException e) {
            L.e("verify Signature exception.");
            result = IabRspCode.VERIFY_SignatureException;
        } catch (Base64DecoderException e) {
            L.e("verify Base64 decoding failed.");
            result = IabRspCode.VERIFY_Base64DecoderException;
        }
        return result;
    }

    //----------------------------------------------------------------------------------------------
    public static IabRspCode verifyPurchase(String base64PublicKey, String signedData, String signature) {
        IabRspCode result;
        // The checks run in order, signed data, then key, then signature, and only the first empty
        // input is reported. For example, empty data with an empty key gives
        // VERIFY_SIGNED_DATA_EMPTY. TextUtils.isEmpty treats null and the empty string alike, and
        // the log line tells them apart.
        if (TextUtils.isEmpty(signedData)) {
            L.e("verifyPurchase signedData fail:", (signedData == null ? "null" : "empty"));
            result = IabRspCode.VERIFY_SIGNED_DATA_EMPTY;
        } else if (TextUtils.isEmpty(base64PublicKey)) {
            L.e("verifyPurchase base64PublicKey fail", (base64PublicKey == null ? "null" : "empty"));
            result = IabRspCode.VERIFY_BASE64_EMPTY;
        } else if (TextUtils.isEmpty(signature)) {
            L.e("verifyPurchase signature fail", ((signature == null ? "null" : "empty")));
            result = IabRspCode.VERIFY_SIGNATURE_EMPTY;
        } else {
            // Reached only when all three strings are non-empty; a malformed key still throws from
            // generatePublicKey.
            PublicKey key = generatePublicKey(base64PublicKey);
            result = verify(key, signedData, signature);
        }
        return result;
    }
}
