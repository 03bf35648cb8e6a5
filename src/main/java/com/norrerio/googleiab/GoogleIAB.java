/*
 * Bridges Google Play Billing to a Unity game object by turning JSON requests from Unity into
 * billing-client calls and sending results back as JSON strings through UnitySendMessage. init
 * must run first, since it builds the client and starts the connection that every other method
 * depends on. querySkuDetail fills _productDetailsList through asynchronous responses, and buy can
 * launch only products found in that list. Purchase results from the purchase flow or from
 * purchase queries go to Unity as PurchaseUpdate messages. Unity then hands purchase tokens back
 * to comsume or acknowledgePurchase.
 */
package com.norrerio.googleiab;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB extends GoogleIABBase {

    /**
     * Created lazily by instance(); every later call returns this same object.
     */
    private static GoogleIAB _instance = null;

    static public GoogleIAB instance() {

        if (_instance == null) {
            _instance = new GoogleIAB();
        }

        return _instance;
    }

    /**
     * Null until init runs; the query, consume, acknowledge and buy methods all dereference it, so
     * init must come first.
     */
    BillingClient billingClient;

    /**
     * Tracks the connection: true after a successful setup, false after a disconnect until the
     * retry succeeds.
     */
    boolean billingServiceConnected = false;

    /**
     * Set only after a successful setup, from isFeatureSupported(SUBSCRIPTIONS); stays false if
     * setup never returns OK.
     */
    public boolean subscriptionsSupport = false;

    /**
     * Cleared at the start of each querySkuDetail call and appended to by every OK product-details
     * response; buy searches it for the product to launch.
     */
    List<ProductDetails> _productDetailsList = new ArrayList<ProductDetails>();

    /**
     * The listener registered here receives the result of every later purchase flow, and pending
     * one-time purchases are allowed; the connection is started at once.
     */
    public void init(String managerName) {

        Log.i(TAG, "init " + managerName);

        MANAGER_NAME  = managerName;

        billingClient =  BillingClient.newBuilder(getActivity())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();

        startConnection();

    }

    /**
     * Each call registers a fresh state listener. On an OK setup it records subscription support
     * and sends BillingSetupFinished with an empty payload; a non-OK setup result is only logged,
     * sends nothing and is not retried.
     */
    void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished :" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    billingServiceConnected = true;

                    subscriptionsSupport = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;

                    UnitySendMessage("BillingSetupFinished", null);

                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
                billingServiceConnected = false;
                // On disconnect the client reconnects at once by calling startConnection again,
                // which registers another listener.
                startConnection();
            }
        });
    }

    /**
     * Expects a JSON object with optional "inapp" and "subs" arrays of product id strings, e.g.
     * {"inapp":["a","b"],"subs":["s"]}, which issues two separate asynchronous queries. A
     * malformed document is caught and printed, and a query already issued before the exception
     * still runs.
     */
    public void querySkuDetail(String data) {
        try {

            Log.i(TAG, "querySkuDetail" + data);

            // Clearing here rather than in the listener lets both responses of one call
            // accumulate; responses still in flight from an earlier call are added too.
            _productDetailsList.clear();

            JSONObject skuListJSON = new JSONObject(data);



            if (skuListJSON.has("inapp")) {

                final JSONArray skuList = skuListJSON.getJSONArray("inapp");
                final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                for(int i = 0; i<skuList.length(); i++)
                {
                    String _sku = skuList.getString(i);
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(_sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());

                }

                // An empty array asks for nothing: the params builder refuses an empty list.
                if (!productList.isEmpty()) {
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    Log.i(TAG, "query productList -> " + productList.size());
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,productDetailsResponseListener);
                }
            }

            if (skuListJSON.has("subs")) {
                final JSONArray skuList = skuListJSON.getJSONArray("subs");
                final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                for(int i = 0; i<skuList.length(); i++)
                {
                    String _sku = skuList.getString(i);
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(_sku)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());


                }

                // Same empty-list guard as for the in-app ids.
                if (!productList.isEmpty()) {
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            Log.i(TAG, "onProductDetailsResponse  -> result " + billingResult.toString());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The list is cumulative. With two in-app ids and one subscription id, the first
                // response sends a ProductUpdate with its own one or two items, and the second
                // sends another with all three.
                _productDetailsList.addAll(list);

                Log.i(TAG, "onProductDetailsResponse " + list.size() + " , " + _productDetailsList.size());

                // An OK response that matched no products, with the list still empty, sends
                // nothing to Unity.
                if (_productDetailsList.size() > 0) {
                    UnitySendMessage("ProductUpdate", GoogleIAB.parseProductDetails(_productDetailsList));
                }

            } else {
                Log.e(TAG, "queryProductDetailsAsync : " + billingResult.getResponseCode());
            }

        }
    };

    /**
     * Consume
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            Log.i(TAG, "onConsumeResponse : "  + billingResult.getResponseCode());
        }
    };

    /**
     * AcknowledgePurchase
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.i(TAG, "onAcknowledgePurchaseResponse : "  + billingResult.getResponseCode());
        }
    };





    /**
     * Produces a JSON array whose elements are strings, each holding one product's serialized JSON
     * object. A product that fails with a JSONException is logged and left out, and the remaining
     * products are still processed.
     */
    public static String parseProductDetails(List<ProductDetails> productDetailsList) {

            JSONArray productDetailList = new JSONArray();

            Log.i(TAG, "parseProductDetails -> size =>>>>>>>>>>>>>>>> " + productDetailsList.size());

            for (ProductDetails productDetails : productDetailsList) {
                try {
                    JSONObject productDetail = new JSONObject();

                    productDetail.put("productId", productDetails.getProductId());
                    productDetail.put("type", productDetails.getProductType());
                    productDetail.put("name", productDetails.getName());
                    productDetail.put("title", productDetails.getTitle());
                    productDetail.put("description", productDetails.getDescription());

                    if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {

                        // INAPP products take price and currency from the one-time offer and get
                        // no introductoryPrice key.
                        productDetail.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        productDetail.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());

                    } else {

                        // Only the first offer is read: its last pricing phase is the recurring
                        // price, its first one the introductory price (the same phase when the offer
                        // has no trial or introductory phase). If either list is empty, get throws
                        // IndexOutOfBoundsException, which the JSONException catch below does not handle.
                        ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
                        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                        ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                        ProductDetails.PricingPhase recurringPhase = pricingPhases.get(pricingPhases.size() - 1);

                        productDetail.put("price", recurringPhase.getFormattedPrice());
                        productDetail.put("price_currency_code", recurringPhase.getPriceCurrencyCode());
                        productDetail.put("introductoryPrice", pricingPhase.getFormattedPrice());
                    }

                    // Calling toString here is what makes each array element a string rather than
                    // a nested object.
                    productDetailList.put(productDetail.toString());

                } catch (JSONException e) {
                    Log.e(TAG,e.toString());
                }
            }

        return productDetailList.toString();
    }

    /**
     * type goes straight to setProductType, so it must be a billing-library product type string
     * such as "inapp" or "subs". PurchaseHistoryUpdate is sent only for an OK result with at least
     * one purchase; an empty result sends nothing.
     */
    public void queryPurchaseHistory(String type) {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(type)
                        .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                    UnitySendMessage("PurchaseHistoryUpdate", parsePurchaseHistoryRecord(list));
                }
            }
        });
    }

    /**
     * Issues two independent queries, in-app and subscriptions, and each answers with its own
     * PurchaseUpdate, in no fixed order. Unlike queryPurchaseHistory, an OK empty list still sends
     * "[]", so Unity learns that it owns no purchases of that type.
     */
    public void queryPurchase() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    UnitySendMessage("PurchaseUpdate", parsePurchases(list));
                }
            }
        });

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    UnitySendMessage("PurchaseUpdate", parsePurchases(list));
                }
            }
        });
    }

    /**
     * Consuming lets a one-time product be bought again; the outcome is only logged by
     * consumeResponseListener, so Unity gets no confirmation.
     */
    public void comsume(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, consumeResponseListener);

    }

    /**
     * Takes the token of a purchase Unity received in a PurchaseUpdate; as with consuming, the
     * result is only logged.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }


    /**
     * Each purchase becomes an object with its raw originalJson and signature strings, so Unity
     * receives what it needs to check the signature itself. Any JSONException discards the partial
     * array and yields "[]".
     */
    public static String parsePurchaseHistoryRecord(List<Purchase> purchaseHistoryList) {

        try {
            JSONArray purchases = new JSONArray();


            for (Purchase history : purchaseHistoryList)  {

                JSONObject purchase = new JSONObject();

                purchase.put("originalJson", history.getOriginalJson());
                purchase.put("signature", history.getSignature());

                purchases.put(purchase);

            }

            return purchases.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
       }

    }

    /**
     * An id not loaded by querySkuDetail shows a Toast and sends nothing to Unity. accountId and
     * profileId must be non-null; an empty string leaves that field unset.
     */
    public void buy(String productId, String accountId, String profileId) {

        ProductDetails productDetails = null;

        // The first product with a matching id wins; if the list holds the same id twice, the
        // earlier entry is used.
        for(ProductDetails p : _productDetailsList) {
            if ( p.getProductId().equals(productId) ) {
                productDetails = p;
                break;
            }
        }


        if ( productDetails != null) {


            Log.i(TAG,"buy : productId => " + productId + " , " + productDetails.toString());

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            BillingFlowParams.ProductDetailsParams.Builder productDetailParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);



            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                // A subscription needs an offer token. The first offer's token is used, which is
                // the same offer whose prices parseProductDetails reported.
                productDetailParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
            }

            productDetailsParamsList.add(productDetailParams.build());
            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();

            billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);

            if (accountId.isEmpty() == false) {
                billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
            }

            if (profileId.isEmpty() == false) {
                billingFlowParamsBuilder.setObfuscatedProfileId(profileId);

            }

            // Launch the billing flow
            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

            // launchBillingFlow only opens the purchase screen; the outcome arrives later through
            // purchasesUpdatedListener. A non-OK launch code is logged, and nothing reaches Unity.
            int responseCode = billingClient.launchBillingFlow(getActivity(), billingFlowParams).getResponseCode();

            if (responseCode != BillingClient.BillingResponseCode.OK ) {
                Log.e(TAG,"launchBillingFlow : " + responseCode);

            }



        } else {
            Toast.makeText(getActivity(),productId + " not found ",Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Purchases response
     */

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // New purchases reach Unity in the same PurchaseUpdate shape as queryPurchase results,
            // and acknowledging or consuming them is left to Unity. An OK result with a null list
            // falls through to the last branch and shows "Purchase Failed 0".
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                UnitySendMessage("PurchaseUpdate", parsePurchases(purchases));

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                // Cancel and error cases only show a Toast; Unity receives no message for them.
                Toast.makeText(getActivity(),"User Canceled",Toast.LENGTH_LONG).show();

            } else {
                // Handle any other error codes.
                Toast.makeText(getActivity(),"Purchase Failed " + billingResult.getResponseCode(),Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same output as parsePurchaseHistoryRecord: an array of {originalJson, signature} objects, or
     * "[]" if any element fails.
     */
    String parsePurchases(List<Purchase> purchases) {

        try {
            JSONArray array = new JSONArray();

            for (Purchase p : purchases) {

                JSONObject purchase = new JSONObject();

                purchase.put("originalJson", p.getOriginalJson());
                purchase.put("signature", p.getSignature());

                array.put(purchase);
            }

            return array.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
        }

    }


}
