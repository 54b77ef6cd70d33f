/*
 * Lists the result codes that the billing code passes back instead of throwing, grouped by prefix
 * for the stage that produced them: activity result, consume, LPF, query, setup and signature
 * check. Two helpers classify a code, and IabManager uses them to decide between completion and
 * failure.
 */
package com.gartaren.common.iap;

//----------------------------------------------------------------------------------------------
public enum IabRspCode {
    ACTITIY_RESULT_INVALID_ACTIVITY_RSP_CODE,
    ACTITIY_RESULT_INVALID_IAP_INTENT_RSP_CODE,
    ACTITIY_RESULT_JSON_ERROR,
    ACTITIY_RESULT_NO_DATA,
    ACTITIY_RESULT_PURCHASE_DATA_NULL,
    ACTITIY_RESULT_SIGNATURE_NULL,
    ACTITIY_RESULT_USER_CANCELLED,


    CONSUME_MISSING_TOKEN,
    CONSUME_PURCHASE_FAILED,
    CONSUME_REMOTE_EXCEPTION,

    LPF_ALREADY_OWNED,
    LPF_GET_BUY_INTENT_FAILED,
    LPF_NO_SERVICE,
    LPF_REMOTE_EXCEPTION,
    LPF_SEND_INTENT_FAILED,
    LPF_SUBSCRIPTIONS_NOT_AVAILABLE,

    QUERY_INV_JSON_EXCEP,
    QUERY_INV_REMOTE_EXCEP,
    QUERY_PURCHASES_BAD_RESPONSE,
    QUERY_PURCHASES_GET_PURCHASES_FAILED,
    QUERY_PURCHASES_VERIF_FAILED,
    QUERY_SKU_EMPTY,
    QUERY_SKU_FAILED,
    QUERY_GET_SKU_DETAILS_FAILED,

    START_SETUP_BILLING_SERVICE_NOT_FOUND,
    START_SETUP_IABHELPER_REMOTE_EXCEPTION,
    START_SETUP_INAPP_V3_BILLING_NOT_SUPPORTED,

    SUCCESS,

    ACTITIY_NOT_PURCHASING,
    VERIFY_FAILED,
    VERIFY_NoSuchAlgorithmException,
    VERIFY_InvalidKeyException,
    VERIFY_SignatureException,
    VERIFY_Base64DecoderException, VERIFY_SIGNED_DATA_EMPTY, VERIFY_BASE64_EMPTY, VERIFY_SIGNATURE_EMPTY;

    //----------------------------------------------------------------------------------------------
    public boolean alreadyOwned() {
        // Only LPF_ALREADY_OWNED qualifies; IabManager reports it as a completed purchase.
        return this == LPF_ALREADY_OWNED;
    }

    //----------------------------------------------------------------------------------------------
    public boolean success() {
        // SUCCESS is the only passing value; every other constant counts as a failure to callers
        // that test this.
        return this == SUCCESS;
    }
}
