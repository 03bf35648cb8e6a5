// Stands in for Play billing (the Play Store's billing service is not here): an owned product. The store here
// signs nothing, so the signature is empty.
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {
    final String productType;
    final JSONObject json;

    Purchase(String productType, JSONObject json) {
        this.productType = productType;
        this.json = json;
    }

    String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getSignature() {
        return "";
    }
}
