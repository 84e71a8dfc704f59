// Stand-in for Google Play Billing's ProductDetails: a product for sale, one-time (inapp) or a
// subscription with its offers. Only tests make them, to put them up for sale.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final String id;
    private final String name;
    private final String type;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    /** An in-app product; offer may be null. */
    public ProductDetails(String id, String name, OneTimePurchaseOfferDetails offer) {
        // The real ProductDetails has no public constructor; the library builds it from the
        // store's answer.
        this(id, name, BillingClient.ProductType.INAPP, offer, null);
    }

    /** A subscription: the offer without offerId is the base plan. */
    public ProductDetails(String id, String name, SubscriptionOfferDetails... offers) {
        this(id, name, BillingClient.ProductType.SUBS, null, Arrays.asList(offers));
    }

    private ProductDetails(String id, String name, String type, OneTimePurchaseOfferDetails oneTime,
                           List<SubscriptionOfferDetails> offers) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.oneTime = oneTime;
        this.offers = offers;
    }

    public String getProductId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductType() {
        return type;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    // "BRL 9.90" for 9900000 micros of BRL.
    private static String format(long micros, String currency) {
        // The real formatted price follows the user's locale and usually shows a currency symbol.
        // Here it is always the ISO code, a space, and two decimals with a dot, so 1990000 micros
        // of USD gives "USD 1.99".
        return currency + " " + String.format(Locale.ROOT, "%.2f", micros / 1_000_000.0);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long micros;
        private final String currency;

        public OneTimePurchaseOfferDetails(long micros, String currency) {
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return format(micros, currency);
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerId;
        private final String offerToken;
        private final PricingPhases phases;

        public SubscriptionOfferDetails(String offerId, String offerToken, PricingPhase... phases) {
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.phases = new PricingPhases(Arrays.asList(phases));
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    /**
     * Lacks the billing cycle count and recurrence mode that the real PricingPhase reports.
     */
    public static final class PricingPhase {
        private final long micros;
        private final String currency;
        private final String period;

        public PricingPhase(long micros, String currency, String period) {
            this.micros = micros;
            this.currency = currency;
            this.period = period;
        }

        public String getFormattedPrice() {
            return format(micros, currency);
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public String getBillingPeriod() {
            return period;
        }
    }
}
