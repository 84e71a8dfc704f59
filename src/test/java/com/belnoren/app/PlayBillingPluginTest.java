/*
 * Tests NoturnoBilling against a BillingClient whose answers the test sets: the setup result, the
 * products for sale, the answer of the next purchase flow and dropped connections. ok() expects a
 * result and no error, and err() returns "code message" with the plugin's own Portuguese text.
 * queue() hands a call to the bridge without running the main looper, so several calls can be
 * waiting before the plugin answers any of them.
 */
package com.belnoren.app;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.android.billingclient.api.Purchase.PurchaseState.*;
import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import host.JsSide;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayBillingPluginTest {
    private JsSide js;

    @Before
    public void start() {
        // reset is static, so BillingClient's answers would otherwise carry over from the previous
        // test; it runs before the new app starts.
        BillingClient.reset();
        js = new JsSide(line -> {});
        js.start();
    }

    private PluginCall call(String method, String json) throws Exception {
        return js.call("NoturnoBilling." + method, json);
    }

    private String ok(String method, String json) throws Exception {
        PluginCall c = call(method, json);
        assertNull(c.getErrorMessage());
        return c.getResult().toString();
    }

    private String err(String method, String json) throws Exception {
        PluginCall c = call(method, json);
        return c.getErrorCode() + " " + c.getErrorMessage();
    }

    // queued without letting the main looper run
    private PluginCall queue(String method, String json) throws Exception {
        // The result of a queued call appears only once something runs the looper, such as a later
        // js.call or js.advance.
        return js.bridge().callPluginMethod("NoturnoBilling", method, new JSObject(json));
    }

    @Test public void canPay() throws Exception {
        assertEquals("{\"ok\":true}", ok("canPay", "{}"));
    }

    @Test public void productsNothingForSale() throws Exception {
        // With nothing registered by sell, an unknown id is left out of the list, not reported as
        // an error.
        assertEquals("{\"products\":[]}", ok("products", "{\"ids\":[\"coins_100\"]}"));
    }

    @Test public void productsWithoutIdsDoesNotConnect() throws Exception {
        // Setup would fail here, yet the answer is an empty list: with no ids there is nothing to
        // ask, so no connection is made.
        BillingClient.answerSetup(BILLING_UNAVAILABLE);
        assertEquals("{\"products\":[]}", ok("products", "{}"));
    }

    @Test public void pending() throws Exception {
        assertEquals("{\"purchases\":[]}", ok("pending", "{}"));
    }

    @Test public void consumeWithoutToken() throws Exception {
        assertEquals("BAD_ARGS sem token", err("consume", "{}"));
    }

    @Test public void consume() throws Exception {
        assertEquals("{\"consumed\":true,\"code\":8}", ok("consume", "{\"token\":\"t1\"}"));
    }

    @Test public void purchaseNotLoaded() throws Exception {
        // purchase needs the product loaded by an earlier products call, which sellCoins does.
        assertEquals("NOT_FOUND produto não carregado", err("purchase", "{\"id\":\"coins_100\"}"));
    }

    private static PricingPhase phase(long micros, String period) {
        return new PricingPhase(micros, "BRL", period);
    }

    /**
     * A subscription whose base plan is a free week and then 9.90 a month, plus a single-phase
     * free trial offer of the given period.
     */
    private static ProductDetails sub(String id, String trial) {
        return new ProductDetails(id, id,
                new SubscriptionOfferDetails(null, id + "-base", phase(0, "P1W"), phase(9_900_000, "P1M")),
                new SubscriptionOfferDetails("t", id + "-trial", phase(0, trial)));
    }

    @Test public void productsInappAndSubs() throws Exception {
        BillingClient.sell(new ProductDetails("coins_100", "Coins", new ProductDetails.OneTimePurchaseOfferDetails(990_000, "BRL")),
                new ProductDetails("bare", "Bare", (ProductDetails.OneTimePurchaseOfferDetails) null));
        // displayPrice comes from currency and micros: 990000 micros is 0.99.
        assertEquals("{\"products\":[{\"id\":\"coins_100\",\"name\":\"Coins\",\"displayPrice\":\"BRL 0.99\","
                + "\"priceMicros\":990000,\"currency\":\"BRL\"}]}", ok("products", "{\"ids\":[\"coins_100\",\"bare\"]}"));

        // vip: a paid intro offer is no trial, the first free one is, and a base plan without phases is skipped
        BillingClient.sell(new ProductDetails("vip", "VIP",
                        new SubscriptionOfferDetails("intro", "vip-intro", phase(4_900_000, "P1M")),
                        new SubscriptionOfferDetails(null, "vip-base", phase(0, "P1W"), phase(9_900_000, "P1M")),
                        new SubscriptionOfferDetails("t", "vip-trial", phase(0, "P3D")),
                        new SubscriptionOfferDetails("t2", "vip-trial2", phase(0, "P1M")),
                        new SubscriptionOfferDetails(null, "empty")),
                sub("w", "P2W"), sub("m", "P1M"), sub("y", "P1Y"),
                new ProductDetails("nobase", "NoBase", new SubscriptionOfferDetails("t", "nb-trial", phase(0, "P3D"))));
        // Four of the five come back: nobase has only a trial offer and no base plan, so it is
        // skipped.
        JSONArray subs = new JSObject(ok("products", "{\"type\":\"subs\",\"ids\":[\"vip\",\"w\",\"m\",\"y\",\"nobase\"]}"))
                .getJSONArray("products");
        assertEquals(4, subs.length());
        // vip's price and period come from the base plan's last phase (9.90 per P1M), not from its
        // free first week; trialToken is the first free offer, vip-trial, since the paid intro
        // does not count and the later vip-trial2 is not used.
        assertEquals("{\"id\":\"vip\",\"name\":\"VIP\",\"displayPrice\":\"BRL 9.90\",\"priceMicros\":9900000,\"currency\":\"BRL\","
                + "\"period\":\"P1M\",\"offerToken\":\"vip-base\",\"trialToken\":\"vip-trial\",\"trialDays\":3}",
                subs.get(0).toString());
        // Trial periods turn into days as P3D 3, P2W 14 and P1M 30, while P1Y gives 0.
        assertEquals(14, subs.getJSONObject(1).getInt("trialDays"));
        assertEquals(30, subs.getJSONObject(2).getInt("trialDays"));
        assertEquals(0, subs.getJSONObject(3).getInt("trialDays"));
    }

    private void sellCoins() throws Exception {
        BillingClient.sell(new ProductDetails("coins_100", "Coins", new ProductDetails.OneTimePurchaseOfferDetails(990_000, "BRL")));
        ok("products", "{\"ids\":[\"coins_100\"]}");
    }

    @Test public void purchaseAnsweredByTheFlow() throws Exception {
        sellCoins();
        // The flow returns two purchases: t1, for the product asked, answers the call, and t2, for
        // another product, goes out as a purchase event instead.
        BillingClient.answerNextFlow(OK, new Purchase("t1", PURCHASED, "coins_100"), new Purchase("t2", PURCHASED, "gems"));
        JSObject done = new JSObject(ok("purchase", "{\"id\":\"coins_100\",\"account\":\"acc\"}"));
        assertEquals("success", done.getString("status"));
        assertEquals("t1", done.getJSONObject("purchase").getString("token"));
        // The account passed to purchase is copied into the returned purchase.
        assertEquals("acc", done.getJSONObject("purchase").getString("account"));
        assertTrue(js.lines.stream().anyMatch(l -> l.startsWith("NoturnoBilling event purchase {\"token\":\"t2\"")));

        BillingClient.answerNextFlow(OK, new Purchase("t3", PENDING, "coins_100"));
        assertTrue(ok("purchase", "{\"id\":\"coins_100\"}").startsWith("{\"status\":\"pending\""));
        // No answer was set for this flow, and that resolves as cancelled.
        assertEquals("{\"status\":\"cancelled\"}", ok("purchase", "{\"id\":\"coins_100\"}"));
        BillingClient.answerNextFlow(ITEM_ALREADY_OWNED);
        assertEquals("{\"status\":\"owned\"}", ok("purchase", "{\"id\":\"coins_100\"}"));
        BillingClient.answerNextFlow(ERROR);
        // Any other response code rejects with PURCHASE_FAILED and the numeric code in the
        // message.
        assertEquals("PURCHASE_FAILED compra: 6", err("purchase", "{\"id\":\"coins_100\"}"));
    }

    @Test public void secondPurchaseWhileOneIsOpenIsBusy() throws Exception {
        sellCoins();
        // Queued first, so when err's call runs the looper this purchase starts ahead of it and
        // holds the only slot; with no flow answer it later ends cancelled.
        PluginCall first = queue("purchase", "{\"id\":\"coins_100\"}");
        assertEquals("BUSY compra em andamento", err("purchase", "{\"id\":\"coins_100\"}"));
        assertEquals("{\"status\":\"cancelled\"}", first.getResult().toString());
    }

    @Test public void setupFailureRejectsEveryQueuedCall() throws Exception {
        sellCoins();
        // After the drop the next calls must run setup again, and it is set to fail.
        BillingClient.dropConnections();
        BillingClient.answerSetup(BILLING_UNAVAILABLE);
        PluginCall[] queued = {queue("canPay", "{}"), queue("pending", "{}"), queue("purchase", "{\"id\":\"coins_100\"}")};
        // advance(0) runs the queued work without moving the clock, and the single failed setup
        // rejects all three calls with UNAVAILABLE.
        js.advance(0);
        for (PluginCall c : queued) assertEquals("UNAVAILABLE", c.getErrorCode());

        // the failed purchase freed its slot, and the next call connects again
        BillingClient.answerSetup(OK);
        // Left queued; the purchase call below runs the looper, which also answers this one.
        PluginCall can = queue("canPay", "{}");
        assertEquals("{\"status\":\"cancelled\"}", ok("purchase", "{\"id\":\"coins_100\"}"));
        assertEquals("{\"ok\":true}", can.getResult().toString());
    }
}
