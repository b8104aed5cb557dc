package com.obrovia.billing;

import com.amazon.device.iap.model.Receipt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: from Google Play's purchase data (its JSON and signature), or from an Amazon receipt.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mToken;
    String mOriginalJson;
    String mSignature;

    // Google Play: item type ("inapp" or "subs"), INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    // Amazon Appstore: the receipt id is the token and the Amazon user id the signature
    public Purchase(Receipt receipt, String userId) {
        mItemType = receipt.getProductType().toString();
        mSku = receipt.getSku();
        mToken = receipt.getReceiptId();
        mSignature = userId;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
