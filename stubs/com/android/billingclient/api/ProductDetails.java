// Stands in for Play billing (the Play Store's billing service is not here): a product of the store. Its data
// come from whoever plays the store (the host example, the tests) through this constructor and
// BillingClient.addProduct: a one-time product has its price, a subscription one offer whose pricing phases are
// an introductory one, when given, and then the recurring price.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** offerToken is the subscription offer's token, null for a one-time product. */
    public ProductDetails(String productId, String productType, String name, String title, String description,
                          String formattedPrice, String priceCurrencyCode, String offerToken) {
        this(productId, productType, name, title, description, formattedPrice, priceCurrencyCode, offerToken, null);
    }

    /** introductoryPrice, when not null, is the subscription offer's first pricing phase, before formattedPrice. */
    public ProductDetails(String productId, String productType, String name, String title, String description,
                          String formattedPrice, String priceCurrencyCode, String offerToken, String introductoryPrice) {
        // Play's ProductDetails has no public constructor and is read from the store's own data.
        // Here the caller sets every field.
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.title = title;
        this.description = description;
        PricingPhase price = new PricingPhase(formattedPrice, priceCurrencyCode);
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimePurchaseOfferDetails = null;
            List<PricingPhase> phases = introductoryPrice == null ? Collections.singletonList(price)
                    : Arrays.asList(new PricingPhase(introductoryPrice, priceCurrencyCode), price);
            subscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(offerToken, phases));
        } else {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(price);
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price.getFormattedPrice();
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }
    }

    /**
     * Play's offer also gives its base plan ID, offer ID and tags. This one carries only the token
     * and its phases.
     */
    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, List<PricingPhase> phases) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Only the price text and currency are kept. Play's phase also gives the amount in micros, the
     * billing period, the cycle count and the recurrence mode.
     */
    public static class PricingPhase {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        PricingPhase(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
