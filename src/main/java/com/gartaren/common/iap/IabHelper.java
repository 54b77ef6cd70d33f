package com.gartaren.common.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.gartaren.common.log.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Provides access to Google in-app billing api on Google Play
 */
class IabHelper {
  private final static Logger2 L = new Logger2("IabHelper").setPrefix("iap");
  private final String mSignatureBase64;
  /**
   * Every read or write of the service, its connection and the subscription flag goes through this
   * one lock object, so the binder callbacks and callers on other threads see the same state.
   */
  private final MustLock ML = new MustLock();
  private final Context mContext;
  
  /**
   * the completion listener of the setup
   */
  interface OnIabSetupFinishedListener {
    /**
     * setup completed ok
     */
    void onSetup();
    
    /**
     * setup failed
     * 
     * @param iabRspCode
     *          error code
     */
    void onSetupFailed(IabRspCode iabRspCode);
  }
  
  /**
   * the completion listener for purchase()
   */
  public interface OnIabPurchaseFinishedListener {
    /**
     * purchase completed
     * 
     * @param iabRspCode
     *          purchase success/failed
     * @param purchase
     *          purchase or null
     */
    void onIabPurchaseFinished(IabRspCode iabRspCode, IabPurchase purchase);
  }
  
  /**
   * external object.
   * 
   * iabRspCode is success rsp code or the error rsp code
   * 
   * purchase is present in success case, or null in error case
   */
  public static class PurchaseResult {
    
    public static PurchaseResult success(IabPurchase purchase) {
      return new PurchaseResult(IabRspCode.SUCCESS, purchase);
    }
    
    public static PurchaseResult fail(IabRspCode iabRspCode) {
      return new PurchaseResult(iabRspCode, null);
    }
    
    final IabRspCode iabRspCode;
    /**
     * present in success case, or null in error case
     */
    final IabPurchase purchase;
    
    private PurchaseResult(IabRspCode iabRspCode, IabPurchase purchase) {
      super();
      this.iabRspCode = iabRspCode;
      this.purchase = purchase;
    }
    
    @Override
    public String toString() {
      return "PurchaseResult [iabRspCode=" + iabRspCode + ", purchase=" + purchase + "]";
    }
  }
  
  /**
   * must be accessed only if synchronized(ML)
   */
  private static class MustLock {
    ServiceConnection serviceConnection;
    IInAppBillingService service;
    /**
     * feature
     */
    boolean subscriptionsSupported = false;
  }
  
  // from BillingService
  private static final String RESPONSE_CODE = "RESPONSE_CODE";
  private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
  private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
  private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
  private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
  private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
  private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
  private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
  private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
  private static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
  
  /**
   * This codes come from the service
   */
  private static enum RspCode {
    /**
     * unexpected bundle response code
     */
    ERROR_UNKNOWN(-1),
    /**
     * Success
     */
    OK(0),
    /**
     * User pressed back or canceled a dialog
     */
    USER_CANCELED(1),
    /**
     * Billing API version is not supported for the type requested
     */
    UNAVAILABLE(3),
    /**
     * Requested product is not available for purchase
     */
    ITEM_UNAVAILABLE(4),
    /**
     * Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary
     * permissions in its manifest
     */
    DEVELOPER_ERROR(5),
    /**
     * Fatal error during the API action
     */
    ERROR(6),
    /**
     * Failure to purchase since item is already owned
     */
    ITEM_ALREADY_OWNED(7),
    /**
     * Failure to consume since item is not owned
     */
    ITEM_NOT_OWNED(8);
    
    public static RspCode fromBundle(Bundle bundle) {
      // A missing RESPONSE_CODE counts as OK, so callers still check for their own result keys. A
      // code of any type other than Integer or Long throws a RuntimeException, which the callers
      // here do not catch.
      Object responseObj = bundle.get(RESPONSE_CODE);
      if (responseObj == null) {
        L.w("fromBundle null response code, assuming OK (known issue)");
        return OK;
      }
      else if (responseObj instanceof Integer) {
        int code = (Integer) responseObj;
        return fromCode(code);
      }
      else if (responseObj instanceof Long) {
        // The cast keeps only the low 32 bits. For example, 4294967296L becomes 0 and is read as
        // OK.
        int code = (int) ((Long) responseObj).longValue();
        return fromCode(code);
      }
      else {
        String errorMessage = "fromBundle unexpected bundle response code " + responseObj.getClass().getName();
        L.e(errorMessage);
        throw new RuntimeException(errorMessage);
      }
    }
    
    public static final RspCode fromCode(int code) {
      for (RspCode raw : values()) {
        if (raw.getCode() == code) {
          return raw;
        }
      }
      // Any code not listed in this enum maps to ERROR_UNKNOWN, so ok() is false for it. Code 2,
      // for example, is not listed.
      return ERROR_UNKNOWN;
    }
    
    public static RspCode fromIntent(Intent intent) {
      // The data intent must be non-null and carry extras, because getExtras() returns null when
      // there are none. The rules for the code value are the same as in fromBundle.
      Object responseObj = intent.getExtras().get(RESPONSE_CODE);
      if (responseObj == null) {
        L.w("fromIntent null response code, assuming OK (known issue)");
        return OK;
      }
      else if (responseObj instanceof Integer) {
        int code = (Integer) responseObj;
        return fromCode(code);
      }
      else if (responseObj instanceof Long) {
        int code = (int) ((Long) responseObj).longValue();
        return fromCode(code);
      }
      else {
        String errorMessage = "fromIntent unexpected bundle response code " + responseObj.getClass().getName();
        L.e(errorMessage);
        throw new RuntimeException(errorMessage);
      }
    }
    
    private RspCode(int code) {
      this.code = code;
    }
    
    public boolean alreadyOwned() {
      return this == ITEM_ALREADY_OWNED;
    }
    
    public int getCode() {
      return code;
    }
    
    public boolean ok() {
      return this == OK;
    }
    
    final int code;
  }
  
  /**
   * Constructor
   * 
   * @param context
   *          the context from application component
   * @param signatureBase64
   *          the developer key for in-app billing
   */
  IabHelper(Context context, String signatureBase64) {
    // make sure we use the app context, and not some other context, to avoid memleaks
    mContext = context.getApplicationContext();
    // This key is passed to IabSecurity.verifyPurchase for every purchase checked here.
    mSignatureBase64 = signatureBase64;
    
    L.i("construct");
  }
  
  /**
   * equivalent call to consume with the internal purchase's token
   * 
   * @param purchase
   *          the purchase to consume
   * @return the purchase consume result
   */
  public IabRspCode consume(IabPurchase purchase) {
    // The purchase must be non-null. A null or empty token is reported by consume(String) as
    // CONSUME_MISSING_TOKEN.
    String token = purchase.getToken();
    return consume(token);
  }
  
  /**
   * Consume
   * 
   * @param token
   *          the token to consume
   * @return the result status code (CONSUME_..., or SUCCESS)
   */
  public IabRspCode consume(String token) {
    L.i("consume", token);
    // This runs before the token check, so a helper that is not set up throws
    // IllegalStateException even when the token is empty.
    IInAppBillingService service = assertSetup();
    
    try {
      if (token == null || token.equals("")) {
        L.e("consume no token");
        return IabRspCode.CONSUME_MISSING_TOKEN;
      }
      // Consume the purchase
      L.i("consume consuming token=" + token);
      // API version 3 is passed to every service call in this class.
      int response = service.consumePurchase(3, mContext.getPackageName(), token);
      RspCode consumePurchaseRspCode = RspCode.fromCode(response);
      if (!consumePurchaseRspCode.ok()) {
        L.e("consume consumePurchase", consumePurchaseRspCode);
        return IabRspCode.CONSUME_PURCHASE_FAILED;
      }
      L.i("consume consumePurchase OK");
    }
    catch (RemoteException e) {
      L.e("consume RemoteException", e.getMessage());
      e.printStackTrace();
      return IabRspCode.CONSUME_REMOTE_EXCEPTION;
    }
    L.i("consume successful consume of sku " + token);
    return IabRspCode.SUCCESS;
  }
  
  public void dispose() {
    L.i("dispose");
    ServiceConnection serviceConnection;
    // State is cleared under the lock, but unbindService runs outside it. Calling this again is
    // harmless: the connection is already null, so nothing is unbound.
    synchronized (ML) {
      ML.service = null;
      serviceConnection = ML.serviceConnection;
      ML.serviceConnection = null;
    }
    if (serviceConnection != null) {
      L.i("dispose unbinding from service.");
      mContext.unbindService(serviceConnection);
    }
  }
  
  /**
   * Handles an activity result that's part of the purchase flow in in-app billing. If you are calling {@link #purchase}, then you must call this method from your Activity's
   * {@link Activity#onActivityResult} method.
   * 
   * @param itemType
   *          the item type
   * @param data
   *          the parsed intent data
   * @return the purchase result
   */
  public PurchaseResult onActivityResult(IabItemType itemType, Intent data) {
    L.i("onActivityResult");
    // Any response code other than OK, including USER_CANCELED, gives
    // ACTITIY_RESULT_INVALID_IAP_INTENT_RSP_CODE.
    RspCode intentRspCode = RspCode.fromIntent(data);
    PurchaseResult result;
    if (intentRspCode.ok()) {
      L.i("onActivityResult intent rspCode OK");
      String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
      String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
      if (purchaseData == null) {
        L.e("onActivityResult purchaseData == null");
        result = PurchaseResult.fail(IabRspCode.ACTITIY_RESULT_PURCHASE_DATA_NULL);
      }
      else if (dataSignature == null) {
        L.e("onActivityResult dataSignature == null");
        result = PurchaseResult.fail(IabRspCode.ACTITIY_RESULT_SIGNATURE_NULL);
      }
      else {
        // The purchase is parsed before verification because the check below needs its sku. A
        // parse failure becomes ACTITIY_RESULT_JSON_ERROR.
        try {
          // create the purchase
          IabPurchase purchase = new IabPurchase(itemType, purchaseData, dataSignature);
          // verify signature
          IabRspCode verifyIabRspCode = IabSecurity.verifyPurchase(mSignatureBase64, purchaseData, dataSignature);
          // Only the VERIFY_SIGNATURE_EMPTY result is turned into SUCCESS, and only for skus
          // starting with "android.test". Every other verification failure stays a failure.
          if (verifyIabRspCode == IabRspCode.VERIFY_SIGNATURE_EMPTY) {
            if (purchase.getSku().startsWith("android.test")) {
              L.w("onActivityResult", itemType, "workaround for", verifyIabRspCode);
              verifyIabRspCode = IabRspCode.SUCCESS;
            }
          }
          if (verifyIabRspCode.success()) {
            // signature is ok
            L.i("onActivityResult verifyPurchase() OK");
            result = PurchaseResult.success(purchase);
          }
          else {
            L.e("onActivityResult verifyPurchase() FAILED", verifyIabRspCode);
            result = PurchaseResult.fail(verifyIabRspCode);
          }
        }
        catch (JSONException e) {
          L.e("onActivityResult JSONException", e.getMessage());
          e.printStackTrace();
          result = PurchaseResult.fail(IabRspCode.ACTITIY_RESULT_JSON_ERROR);
        }
      }
    }
    // if purchase was not successful
    else {
      L.e("onActivityResult invalid intent rspCode", intentRspCode);
      result = PurchaseResult.fail(IabRspCode.ACTITIY_RESULT_INVALID_IAP_INTENT_RSP_CODE);
    }
    return result;   
  }
  
  /**
   * Launch the google play purchase flow
   * 
   * @param activity
   *          the activity that serves as the parent for the purchase flow
   * @param product
   *          the product to purchase
   * @param itemType
   *          the type of purchase
   * @param requestCode
   *          request code to identify the response activity (onIabPurchase) result
   * @param developerPayload
   *          arbitrary string that will be sent back with the response
   */
  public IabRspCode purchase(Activity activity, IabManager.IabProduct product, IabItemType itemType, int requestCode,
      String developerPayload) {
    L.i("purchase product=", product, "itemType=", itemType, "requestCode=", requestCode);
    // assertSetup throws if setup has not completed, so the null check below never takes its else
    // branch.
    IInAppBillingService service = assertSetup();
    
    boolean subscriptionsSupported;
    synchronized (ML) {
      subscriptionsSupported = ML.subscriptionsSupported;
    }
    
    // An unsupported subscription is rejected before any service call is made.
    if (itemType == IabItemType.SUBS && !subscriptionsSupported) {
      L.e("purchase subscriptions are not supported");
      return IabRspCode.LPF_SUBSCRIPTIONS_NOT_AVAILABLE;
    }
    
    IabRspCode resultIabRspCode;
    if (service != null) {
      try {
        Bundle buyIntentBundle = service.getBuyIntent(3, mContext.getPackageName(),
            product.id(), itemType.getCode(), developerPayload);
        RspCode purchaseRspCode = RspCode.fromBundle(buyIntentBundle);
        if (purchaseRspCode.ok()) {
          L.i("purchase getBuyIntent OK");
          // The pending intent is read only when the response code is OK.
          PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
          L.i("purchase startIntentSenderForResult");
          // The fill-in intent is empty and all flag arguments are 0. SUCCESS here only means the
          // flow was started. The purchase itself arrives later through onActivityResult with the
          // same requestCode.
          activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
              Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
          resultIabRspCode = IabRspCode.SUCCESS;
        }
        else {
          // An already-owned item gets its own code, so callers can tell it apart from other
          // getBuyIntent failures.
          if (purchaseRspCode.alreadyOwned()) {
            L.i("purchase getBuyIntent ALREADY_OWNED done");
            resultIabRspCode = IabRspCode.LPF_ALREADY_OWNED;
          }
          else {
            L.e("purchase getBuyIntent FAILED", purchaseRspCode);
            resultIabRspCode = IabRspCode.LPF_GET_BUY_INTENT_FAILED;
          }
        }
      }
      catch (IntentSender.SendIntentException e) {
        L.e("purchase SendIntentException", e.getMessage());
        e.printStackTrace();
        resultIabRspCode = IabRspCode.LPF_SEND_INTENT_FAILED;
      }
      catch (RemoteException e) {
        L.e("purchase RemoteException", e.getMessage());
        e.printStackTrace();
        resultIabRspCode = IabRspCode.LPF_REMOTE_EXCEPTION;
      }
    }
    else {
      L.e("purchase service not found");
      resultIabRspCode = IabRspCode.LPF_NO_SERVICE;
    }
    return resultIabRspCode;
  }
  
  /**
   * compose inventory for available products and get info about feature subscriptions
   * 
   * @param products
   *          products from the store
   * @param inventory
   *          the composed inventory
   * @return query inventory rsp code (SUCCESS on success)
   */
  public IabRspCode query(List<IabManager.IabProduct> products, IabInventory inventory) {
    L.i("query");
    IInAppBillingService service = assertSetup();
    boolean subscriptionsSupported;
    synchronized (ML) {
      // The flag is read once. Every step of this query uses that snapshot, even if setup state
      // changes meanwhile.
      subscriptionsSupported = ML.subscriptionsSupported;
    }
    
    IabRspCode resultIabRspCode;
    // The order is in-app purchases, in-app details, subscription purchases, then subscription
    // details. The first failure returns at once, and anything already added to the inventory
    // stays there.
    try {
      // check for in-app purchases
      resultIabRspCode = queryPurchases(service, inventory, IabItemType.INAPP);
      L.ie(resultIabRspCode.success(), "queryInventory queryPurchases inapp", resultIabRspCode);
      if (resultIabRspCode.success()) {
        // check details for skus and in app
        resultIabRspCode = querySkuDetails(service, IabItemType.INAPP, inventory, products);
        L.ie(resultIabRspCode.success(), "queryInventory querySkuDetails inapp", resultIabRspCode);
        if (resultIabRspCode.success()) {
          // if subscriptions are supported then also query for subscriptions
          if (subscriptionsSupported) {
            // check for subs
            resultIabRspCode = queryPurchases(service, inventory, IabItemType.SUBS);
            L.ie(resultIabRspCode.success(), "queryInventory queryPurchases subs", resultIabRspCode);
            if (resultIabRspCode.success()) {
              // ok. check for details for available subs
              resultIabRspCode = querySkuDetails(service, IabItemType.SUBS, inventory, products);
              L.ie(resultIabRspCode.success(), "queryInventory querySkuDetails subs", resultIabRspCode);
              if (!resultIabRspCode.success()) {
                return resultIabRspCode;
              }
            }
            else {
              return resultIabRspCode;
            }
          }
          // This is reached only when every step that ran succeeded. If subscriptions are
          // unsupported, success covers the in-app steps alone.
          resultIabRspCode = IabRspCode.SUCCESS; 
        }
      }
    }
    catch (RemoteException e) {
      L.e("queryInventory RemoteException", e.getMessage());
      e.printStackTrace();
      resultIabRspCode = IabRspCode.QUERY_INV_REMOTE_EXCEP;
    }
    catch (JSONException e) {
      L.e("queryInventory JSONException", e.getMessage());
      e.printStackTrace();
      resultIabRspCode = IabRspCode.QUERY_INV_JSON_EXCEP;
    }
    return resultIabRspCode;
  }
  
  /**
   * <p>
   * Starts the setup process as async. Execution will continue in listener callback
   * 
   * <p>
   * Note: this method must not be called while another long-running operation is in progress
   * 
   * @param listener
   *          callback to notify when setup is done
   * @throws IllegalStateException
   *           if already set up
   */
  public void setup(final OnIabSetupFinishedListener listener) {
    // confirm that the setup() does not get called when the service is already set
    synchronized (ML) {
      // Only a finished setup blocks a new call. A binding that is still pending has a connection
      // stored but no service yet.
      if (ML.service != null) {
        String errorMessage = "setup already setup";
        throw new IllegalStateException(errorMessage);
      }
    }
    
    ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        L.i("setup onServiceConnected");
        IInAppBillingService service;
        boolean subscriptionsSupported = false;
        // The service is kept in a local variable until in-app billing is confirmed. That way a
        // failed check never leaves a service in the shared state.
        service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = mContext.getPackageName();
        
        try {
          // check in-app supported
          RspCode rspCode = RspCode.fromCode(service.isBillingSupported(3, packageName, IabItemType.INAPP.getCode()));
          if (rspCode.ok()) {
            L.i("setup onServiceConnected isBillingSupported in-app OK");
            // check subs supported
            rspCode = RspCode.fromCode(service.isBillingSupported(3, packageName, IabItemType.SUBS.getCode()));
            if (rspCode.ok()) {
              L.i("setup onServiceConnected isBillingSupported subs OK");
              subscriptionsSupported = true;
            }
            else {
              L.i("setup onServiceConnected isBillingSupported subs FAILED", rspCode);
              subscriptionsSupported = false;
            }
            // all is ok
            L.i("setup onServiceConnected setup successful");
            synchronized (ML) {
              // The check is repeated here because the state may have changed between setup() and
              // this callback.
              if (ML.service != null) {
                String errorMessage = "setup onServiceConnected already setup";
                throw new IllegalStateException(errorMessage);
              }
              ML.service = service;
              ML.subscriptionsSupported = subscriptionsSupported;
            }
            // The listener is called outside the lock.
            listener.onSetup();
          }
          else {
            L.i("setup onServiceConnected isBillingSupported in-app FAILED", rspCode);
            listener.onSetupFailed(IabRspCode.START_SETUP_INAPP_V3_BILLING_NOT_SUPPORTED);
            // The listener hears about the failure first. dispose() then unbinds using the
            // connection stored before bindService.
            dispose();
          }
        }
        catch (RemoteException e) {
          L.e("setup onServiceConnected", e.getMessage());
          e.printStackTrace();
          listener.onSetupFailed(IabRspCode.START_SETUP_IABHELPER_REMOTE_EXCEPTION);
          dispose();
        }
      }
      
      @Override
      public void onServiceDisconnected(ComponentName name) {
        L.i("setup onServiceDisconnected");
        // Losing the connection clears the service, so later calls throw in assertSetup until
        // setup runs again.
        dispose();
      }
    };
    
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // bindService rejects implicit service intents on Android 5.0 and later, so the package must
    // be set explicitly.
    intent.setPackage("com.android.vending");
    // An empty result means the billing service is not installed, and setup fails without binding.
    List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(intent, 0);
    if (list != null && !list.isEmpty()) {
      L.i("setup binding to billing service...");
      // store service connection
      // we need it before binding call for onServiceDisconnected be working
      synchronized (ML) {
        // dispose() needs the stored connection to unbind on the failure paths inside
        // onServiceConnected.
        ML.serviceConnection = serviceConnection;
      }
      // perform the binding
      mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    else {
      L.e("setup billing service not found");
      // billing service not available
      listener.onSetupFailed(IabRspCode.START_SETUP_BILLING_SERVICE_NOT_FOUND);
      // No connection was stored on this path, so dispose() only clears the service.
      dispose();
    }
  }
  
  /**
   * @throws IllegalStateException
   *           if the service is not set up
   * @return the ready service
   */
  private IInAppBillingService assertSetup() {
    synchronized (ML) {
      if (ML.service == null) {
        String errorMessage = "assertSetup not setup";
        throw new IllegalStateException(errorMessage);
      }
      // The caller keeps this reference even if dispose() runs later.
      return ML.service;
    }
  }
  
  /**
   * fill inventory with all items purchased by user, NOT including details about items
   * 
   * @param service
   *          the billing service
   * @param inventory
   *          the inventory to put items in
   * @param itemType
   *          item type
   * @return the query purchases rsp code (success if pass verification)
   * @throws JSONException
   * @throws RemoteException
   */
  private IabRspCode queryPurchases(IInAppBillingService service, IabInventory inventory, IabItemType itemType)
      throws JSONException, RemoteException {
    L.i("queryPurchases", itemType);
    // if continueToken exists then continue query
    String continueToken = null;
    boolean verificationFailed = false;
    
    do {
      // check the bundle responseCode
      Bundle purchases = service.getPurchases(3, mContext.getPackageName(), itemType.getCode(), continueToken);
      RspCode purchaseRspCode = RspCode.fromBundle(purchases);
      if (!purchaseRspCode.ok()) {
        L.e("queryPurchases", itemType, "getPurchases FAILED", purchaseRspCode);
        // If a later page fails, the purchases from earlier pages are still in the inventory.
        return IabRspCode.QUERY_PURCHASES_GET_PURCHASES_FAILED;
      }
      L.i("queryPurchases", itemType, "getPurchases OK");
      if (!purchases.containsKey(RESPONSE_INAPP_ITEM_LIST) || !purchases.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
          || !purchases.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
        String errorMessage = "getPurchases() doesn't contain required fields";
        L.e("queryPurchases", itemType, errorMessage);
        return IabRspCode.QUERY_PURCHASES_BAD_RESPONSE;
      }
      
      // if SUCCESS code and contains required fields
      ArrayList<String> skuList = purchases.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
      ArrayList<String> purchaseDataList = purchases.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
      ArrayList<String> signatureList = purchases.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
      L.i("queryPurchases", itemType, "sizes", skuList.size(), purchaseDataList.size(), signatureList.size());
      
      // loop over each item
      for (int i = 0; i < purchaseDataList.size(); i++) {
        String purchaseData = purchaseDataList.get(i);
        String signature = signatureList.get(i);
        String sku = skuList.get(i);
        L.i("queryPurchases", itemType, "purchaseJson", purchaseData);
        L.i("queryPurchases", itemType, "signature", signature);
        L.i("queryPurchases", itemType, "sku", sku);
        
        // create the purchase
        IabPurchase purchase = new IabPurchase(itemType, purchaseData, signature);
        
        // verify signature
        IabRspCode verifyIabRspCode = IabSecurity.verifyPurchase(mSignatureBase64, purchaseData, signature);
        if (verifyIabRspCode == IabRspCode.VERIFY_SIGNATURE_EMPTY) {
          if (purchase.getSku().startsWith("android.test")) {
            L.w("queryPurchases", itemType, "workaround for", verifyIabRspCode);
            verifyIabRspCode = IabRspCode.SUCCESS;
          }
        }
        
        if (verifyIabRspCode.success()) {
          L.i("queryPurchases", itemType, "verifyPurchase OK", sku);
          // An empty token is only logged. The purchase is still added, so a later consume of it
          // returns CONSUME_MISSING_TOKEN.
          if (TextUtils.isEmpty(purchase.getToken())) {
            L.e("queryPurchases", itemType, "empty/null token sku=", sku, "purchaseData=", purchaseData);
          }
          inventory.addPurchase(purchase);
          L.i("queryPurchases", itemType, "adding purchase", purchase);
        }
        else {
          // remember if some of purchases is not verified
          verificationFailed = true;
          L.e("queryPurchases", itemType, "verifyPurchase FAILED", verifyIabRspCode);
        }
      }
      
      continueToken = purchases.getString(INAPP_CONTINUATION_TOKEN);
      L.i("queryPurchases", itemType, "continueToken=", continueToken);
      
      // should we continue because there is more pages of data to be fetched?
    }
    while (!TextUtils.isEmpty(continueToken));
    
    // fails if some purchase was not verified
    return verificationFailed ? IabRspCode.QUERY_PURCHASES_VERIF_FAILED : IabRspCode.SUCCESS; 
  }
  
  /**
   * query info about the skus owned by user and the extra products
   * 
   * @param service
   *          the billing service
   * @param itemType
   *          item type
   * @param inventory
   *          the inventory to put skus to
   * @param moreSkus
   *          optional extra list of products to query
   * @return SUCCESS on success
   * @throws RemoteException
   * @throws JSONException
   */
  private IabRspCode querySkuDetails(IInAppBillingService service, 
      IabItemType itemType, IabInventory inventory, List<IabManager.IabProduct> moreSkus)
      throws RemoteException, JSONException {
    L.i("querySkuDetails", itemType);
    ArrayList<String> skuList = new ArrayList<String>();
    // add skus with purchases promoted while creating inventory
    skuList.addAll(inventory.getAllOwnedSkus(itemType));
    // add skus from our list
    if (moreSkus != null) {
      for (IabManager.IabProduct moreSku : moreSkus) {
        // A product id is added only if not already present. For example, owned [a] plus products
        // [a, b] gives [a, b].
        if (!skuList.contains(moreSku.id())) {
          skuList.add(moreSku.id());
        }
      }
    }
    // With nothing to ask about, the service is not called and the result is SUCCESS.
    if (skuList.size() == 0) {
      L.i("querySkuDetails", itemType, "skuList empty");
      return IabRspCode.SUCCESS;
    }
    
    Bundle query = new Bundle();
    query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
    Bundle skuDetails = service.getSkuDetails(3, mContext.getPackageName(), itemType.getCode(), query);
    // The response code is checked only when the details list is missing. An OK code with no list
    // gives QUERY_SKU_EMPTY.
    if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
      RspCode skuDetailsRspCode = RspCode.fromBundle(skuDetails);
      if (!skuDetailsRspCode.ok()) {
        L.i("querySkuDetails", itemType, "getSkuDetails FAILED", skuDetailsRspCode);
        return IabRspCode.QUERY_SKU_FAILED;
      }
      else {
        L.e("querySkuDetails", itemType, "getSkuDetails EMPTY");
        return IabRspCode.QUERY_SKU_EMPTY;
      }
    }
    
    // if success
    ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
    L.i("querySkuDetails", itemType, responseList.size(), "skus found");
    for (String response : responseList) {
      // A JSONException here propagates to query(). Details added before the failing entry stay in
      // the inventory.
      IabSkuData iabSkuData = new IabSkuData(response);
      L.i("querySkuDetails", itemType, "adding", iabSkuData);
      inventory.addSkuDetails(iabSkuData);
    }
    return IabRspCode.SUCCESS;
  }
  
}
