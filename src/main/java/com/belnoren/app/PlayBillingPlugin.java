/*
 * Bridges Google Play Billing to JavaScript calls for product listings, purchases, purchase
 * queries and consumption. Every billing method goes through ready(), which runs its work at once
 * when the client is connected, or queues it until a single connection callback either runs the
 * whole queue or rejects it. products() caches the ProductDetails it returns, and purchase() can
 * only buy ids found in that cache, so products must be called first. A purchase keeps its
 * PluginCall in buyCall until onPurchasesUpdated or a launch result settles it through finishBuy.
 */
package com.belnoren.app;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import util.ConsentUtils;

// Ponte do Google Play Billing para o JS: vitrine, compra, compras ativas/
// pendentes e consumo. Compras que chegam fora de um fluxo aberto viram o
// evento "purchase".
@CapacitorPlugin(name = "NoturnoBilling")
public class PlayBillingPlugin extends Plugin implements PurchasesUpdatedListener {
    /**
     * Built in load() without connecting; ready() and canPay check it for null before use.
     */
    private BillingClient client;

    // ProductDetails de quando a vitrine (products) rodou. A compra do JS só
    // manda o id e usa o objeto guardado aqui.
    private final Map<String, ProductDetails> details = new ConcurrentHashMap<>();

    // Um fluxo de compra por vez. O PluginCall da compra espera aqui até o
    // Play responder em onPurchasesUpdated.
    private PluginCall buyCall;
    /**
     * Read and written together with buyCall under the plugin's monitor; it is empty whenever
     * buyCall is null.
     */
    private String buyId = "";

    // Pedidos que chegam enquanto o cliente conecta entram na fila (com o
    // PluginCall) e rodam no callback da conexão.
    private final List<Object[]> waiting = new ArrayList<>();
    /**
     * True from the first queued request until setup finishes, so later requests only enqueue. It
     * is touched only inside synchronized(waiting), together with the queue of {PluginCall,
     * Runnable} pairs.
     */
    private boolean connecting = false;

    /**
     * The plugin itself is the purchase listener, so every purchase update, including ones from
     * outside a flow, arrives in onPurchasesUpdated.
     */
    @Override
    public void load() {
        client = BillingClient.newBuilder(getContext())
                .setListener(this)
                // aceita compras avulsas pendentes
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * Any exception from closing the connection is swallowed so teardown continues.
     */
    @Override
    public void handleOnDestroy() {
        try { if (client != null) client.endConnection(); } catch (Exception ignored) {}
    }

    // Roda whenReady com o cliente conectado; se precisar conectar, só o
    // primeiro pedido dispara a conexão.
    private void ready(PluginCall call, Runnable whenReady) {
        // Goes through fail(), which also clears buyCall if this call is the open purchase.
        if (client == null) { fail(call, "Play indisponível"); return; }
        // Already connected: the task runs inline on the caller's thread, without queuing.
        if (client.isReady()) { whenReady.run(); return; }
        boolean kick;
        synchronized (waiting) {
            // The request is queued before deciding, so one arriving while a connection is under
            // way is picked up by that connection's callback. Only the caller that flips
            // connecting from false to true starts the connection.
            waiting.add(new Object[]{call, whenReady});
            kick = !connecting;
            connecting = true;
        }
        if (!kick) return;
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) {
                if (r.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Object[]> run;
                    synchronized (waiting) {
                        // The queue is copied and cleared under the lock and the tasks run after
                        // it is released, so no task runs while holding the lock, and requests
                        // arriving meanwhile start a fresh queue.
                        run = new ArrayList<>(waiting);
                        waiting.clear();
                        connecting = false;
                    }
                    for (Object[] w : run) ((Runnable) w[1]).run();
                } else {
                    // On any non-OK setup result every queued call is rejected with UNAVAILABLE;
                    // none is retried, and the next request starts a new attempt.
                    List<PluginCall> calls = new ArrayList<>();
                    synchronized (waiting) {
                        for (Object[] w : waiting) calls.add((PluginCall) w[0]);
                        waiting.clear();
                        connecting = false;
                    }
                    for (PluginCall c : calls) fail(c, "Play indisponível");
                }
            }
            // No handling here; after a disconnect, a later request that finds isReady false
            // queues a new connection.
            @Override public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * If the rejected call is the open purchase, buyCall and buyId are cleared first, so a later
     * purchase() is not refused as BUSY.
     */
    private void fail(PluginCall call, String why) {
        synchronized (this) {
            if (buyCall == call) { buyCall = null; buyId = ""; }
        }
        call.reject(why, "UNAVAILABLE", null);
    }

    /**
     * Only the exact string "subs" selects subscriptions; a missing value or any other value, e.g.
     * "SUBS", falls back to one-time products.
     */
    private static String typeOf(PluginCall call) {
        return "subs".equals(call.getString("type", "")) ? BillingClient.ProductType.SUBS
                                                         : BillingClient.ProductType.INAPP;
    }

    // canPay → { ok }: se o cliente do Play está conectado.
    @PluginMethod public void canPay(PluginCall call) {
        // Without a client the answer is ok false rather than a rejection.
        if (client == null) {
            JSObject out = new JSObject();
            out.put("ok", false);
            call.resolve(out);
            return;
        }
        // If the connection fails, ready() rejects this call with UNAVAILABLE instead of resolving
        // ok false.
        ready(call, () -> replyCanPay(call));
    }

    private void replyCanPay(PluginCall call) {
        JSObject out = new JSObject();
        // Re-reads isReady after a successful ready(), so ok is false only if the connection was
        // lost in between.
        out.put("ok", client.isReady());
        call.resolve(out);
    }

    // products { type?, ids [] } → grade pra pintar a vitrine. Até 50 ids,
    // cada um com até 150 caracteres.
    @PluginMethod public void products(PluginCall call) {
        String t = typeOf(call);
        JSONArray ids = call.getArray("ids", null);
        List<QueryProductDetailsParams.Product> prods = new ArrayList<>();
        try {
            // Only the first 50 entries are examined, and null, empty or overlong ids are skipped;
            // e.g. 60 ids with one empty among the first 50 query 49 products.
            for (int i = 0; ids != null && i < ids.length() && i < 50; i++) {
                String id = ids.getString(i);
                if (id == null || id.isEmpty() || id.length() > 150) continue;
                prods.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id).setProductType(t).build());
            }
        } catch (Exception e) {
            // Any exception while reading entries rejects the whole request with BAD_ARGS,
            // discarding the ids already accepted.
            call.reject("ids inválidos", "BAD_ARGS", null);
            return;
        }
        // With nothing valid to ask for, resolves an empty list without connecting to Play.
        if (prods.isEmpty()) {
            JSObject out = new JSObject();
            out.put("products", new JSArray());
            call.resolve(out);
            return;
        }
        ready(call, () -> client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(prods).build(),
                (result, found) -> {
                    // A non-OK code rejects with the numeric code in the message, e.g. a code of 6
                    // gives "produtos: 6".
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || found == null) {
                        call.reject("produtos: " + result.getResponseCode(), "PRODUCTS_FAILED", null);
                        return;
                    }
                    JSONArray arr = new JSArray();
                    // Only products that yield an entry are cached, so purchase() finds exactly
                    // what the JS was shown.
                    for (ProductDetails pd : found.getProductDetailsList()) {
                        // The branch follows the requested type, not pd's own type. Subscriptions
                        // for which subJs returns null are neither cached nor returned.
                        if (BillingClient.ProductType.SUBS.equals(t)) {
                            JSObject js = subJs(pd);
                            if (js != null) {
                                details.put(pd.getProductId(), pd);
                                arr.put(js);
                            }
                            continue;
                        }
                        ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();
                        // One-time products without a one-time offer are skipped and not cached.
                        if (offer == null) continue;
                        details.put(pd.getProductId(), pd);
                        JSObject js = new JSObject();
                        js.put("id", pd.getProductId());
                        js.put("name", pd.getName());
                        js.put("displayPrice", offer.getFormattedPrice());
                        // Micros are millionths of the currency unit, e.g. 4990000 for 4.99.
                        js.put("priceMicros", offer.getPriceAmountMicros());
                        js.put("currency", offer.getPriceCurrencyCode());
                        arr.put(js);
                    }
                    JSObject out = new JSObject();
                    out.put("products", arr);
                    call.resolve(out);
                }));
    }

    // true se o token é de uma das ofertas desta assinatura.
    private static boolean hasOffer(ProductDetails pd, String token) {
        // A linear scan over the subscription's offers. A null or empty token never matches, so a
        // subscription purchase needs an explicit token such as the offerToken or trialToken that
        // products() returned.
        List<ProductDetails.SubscriptionOfferDetails> offer = pd.getSubscriptionOfferDetails();
        if (offer == null || token == null || token.isEmpty()) return false;
        for (ProductDetails.SubscriptionOfferDetails s : offer) {
            if (token.equals(s.getOfferToken())) return true;
        }
        return false;
    }

    // purchase { id, offerToken?, account? } → abre o fluxo do Play e ESPERA a
    // decisão. account vai como id de conta ofuscado (até 64 caracteres).
    @PluginMethod public void purchase(PluginCall call) {
        // Both default to empty strings, so a missing id simply misses the cache.
        String id = call.getString("id", "");
        String account = call.getString("account", "");
        ProductDetails pd = details.get(id);
        if (pd == null) {
            // a vitrine ainda não carregou este produto.
            call.reject("produto não carregado", "NOT_FOUND", null);
            return;
        }
        // The cached product's own type decides, whatever type the JS used when listing.
        boolean asSubs = BillingClient.ProductType.SUBS.equals(pd.getProductType());
        String offerToken = call.getString("offerToken", "");
        // For one-time products the offerToken is ignored entirely.
        if (asSubs && !hasOffer(pd, offerToken)) {
            // só assinatura tem oferta.
            call.reject("oferta da assinatura inválida", "NOT_FOUND", null);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) { call.reject("sem tela", "UNAVAILABLE", null); return; }
        // Claims the single purchase slot before connecting. A second purchase() before the first
        // settles is rejected with BUSY and leaves buyCall untouched.
        synchronized (this) {
            if (buyCall != null) {
                call.reject("compra em andamento", "BUSY", null);
                return;
            }
            buyCall = call;
            buyId = id;
        }
        // If the connection fails, ready() rejects through fail(), which frees the slot claimed
        // above; on success the flow is posted to the UI thread.
        ready(call, () -> activity.runOnUiThread(
                () -> launchPurchaseFlow(pd, asSubs, offerToken, account, activity)));
    }

    /**
     * Settles the purchase call at once for every launch result except OK, where the answer is
     * left to onPurchasesUpdated.
     */
    private void launchPurchaseFlow(ProductDetails pd, boolean asSubs, String offerToken, String account, Activity activity) {
        BillingFlowParams.ProductDetailsParams.Builder d = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd);
        if (asSubs) d.setOfferToken(offerToken);
        BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(d.build()));
        // Account ids that are empty or longer than 64 characters are dropped without error, and
        // the purchase proceeds without one.
        if (account != null && !account.isEmpty() && account.length() <= 64) {
            flow.setObfuscatedAccountId(account);
        }
        BillingResult launched;
        // A thrown exception is treated as a failed launch and frees the slot with UNAVAILABLE.
        try { launched = client.launchBillingFlow(activity, flow.build()); }
        catch (Exception e) {
            finishBuy(null, "UNAVAILABLE", "não abriu a compra"); return;
        }
        int rc = launched.getResponseCode();
        if (rc == BillingClient.BillingResponseCode.OK) return; // o resultado chega em onPurchasesUpdated
        if (rc == BillingClient.BillingResponseCode.USER_CANCELED) { finishBuy(status("cancelled"), null, null); return; }
        if (rc == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) { finishBuy(status("owned"), null, null); return; }
        finishBuy(null, "PURCHASE_FAILED", ConsentUtils.prefixedCode(rc, "compra: "));
    }

    /**
     * Takes and clears the pending call atomically, so whichever of launchPurchaseFlow or
     * onPurchasesUpdated arrives first settles it, and the other finds null and returns.
     */
    private void finishBuy(JSObject resolve, String failCode, String failMsg) {
        PluginCall c;
        synchronized (this) {
            c = buyCall;
            buyCall = null;
            buyId = "";
        }
        if (c == null) return;
        if (resolve != null) c.resolve(resolve);
        else c.reject(failMsg, failCode, null);
    }

    /**
     * Builds the { status } object that every resolved purchase answer starts from: success,
     * pending, cancelled or owned.
     */
    private static JSObject status(String s) {
        JSObject out = new JSObject();
        out.put("status", s);
        return out;
    }

    // A compra do produto do fluxo aberto responde o PluginCall da compra;
    // todas as outras viram o evento "purchase".
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int rc = result.getResponseCode();
        String pending;
        // pending is null when no purchase() is waiting; it is read once so the loop below sees a
        // single value.
        synchronized (this) { pending = buyCall != null ? buyId : null; }
        Purchase fromFlow = null;
        if (purchases != null) {
            for (Purchase p : purchases) {
                // Only the first purchase listing the pending id is held back. Every other
                // purchase, including later matches, is sent as a "purchase" event before the flow
                // call is settled.
                boolean isFlow = pending != null && fromFlow == null && p.getProducts().contains(pending);
                if (isFlow) { fromFlow = p; continue; }
                notifyListeners("purchase", toJs(p));
            }
        }
        // Without an open flow, every purchase has already gone out as an event in the loop.
        if (pending == null) {
            // sem compra em andamento: só avisa o JS.
            if (fromFlow != null) notifyListeners("purchase", toJs(fromFlow));
            return;
        }
        // The answer combines the code with the held purchase. For example, OK with a
        // PENDING-state purchase resolves { status: "pending", purchase }, while OK with a
        // PURCHASED one resolves "success".
        if (rc == BillingClient.BillingResponseCode.OK && fromFlow != null) {
            JSObject out = status(
                    fromFlow.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? "success" : "pending");
            out.put("purchase", toJs(fromFlow));
            finishBuy(out, null, null);
        } else if (rc == BillingClient.BillingResponseCode.USER_CANCELED) {
            finishBuy(status("cancelled"), null, null);
        } else if (rc == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            finishBuy(status("owned"), null, null);
        } else if (rc == BillingClient.BillingResponseCode.OK) {
            // OK sem compra do produto pedido: tratado como pending.
            finishBuy(status("pending"), null, null);
        } else {
            // Any other code rejects with PURCHASE_FAILED, which also frees the slot.
            finishBuy(null, "PURCHASE_FAILED", ConsentUtils.prefixedCode(rc, "compra: "));
        }
    }

    // pending { type? } → compras do tipo que o Play devolve em
    // queryPurchasesAsync.
    @PluginMethod public void pending(PluginCall call) {
        // Resolves every purchase the query reports for that type, each carrying its own state
        // field.
        String t = typeOf(call);
        ready(call, () -> queryPendingPurchases(call, t));
    }

    private void queryPendingPurchases(PluginCall call, String t) {
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(t).build(),
                queryResult(call));
    }

    private void consumePurchase(String token, PluginCall call) {
        client.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                consumeResult(call));
    }

    /**
     * A null list on OK resolves an empty purchases array rather than failing.
     */
    private static PurchasesResponseListener queryResult(PluginCall call) {
        return (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                call.reject("compras: " + result.getResponseCode(), "QUERY_FAILED", null);
                return;
            }
            JSONArray arr = new JSArray();
            if (list != null) {
                for (Purchase p : list) arr.put(toJs(p));
            }
            JSObject out = new JSObject();
            out.put("purchases", arr);
            call.resolve(out);
        };
    }

    // consume { token } → { consumed, code }. ITEM_NOT_OWNED (8) também conta
    // como consumido.
    @PluginMethod public void consume(PluginCall call) {
        // An empty token is rejected before any connection is attempted.
        String token = call.getString("token", "");
        if (token == null || token.isEmpty()) {
            call.reject("sem token", "BAD_ARGS", null);
            return;
        }
        ready(call, () -> consumePurchase(token, call));
    }

    /**
     * Never rejects: each outcome resolves, and consumed is true for OK and ITEM_NOT_OWNED alike.
     * Callers read code to tell other results apart, e.g. a code of 6 gives { consumed: false,
     * code: 6 }.
     */
    private static ConsumeResponseListener consumeResult(PluginCall call) {
        return (result, t) -> {
            int code = result.getResponseCode();
            boolean ended = code == BillingClient.BillingResponseCode.OK
                    || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
            JSObject out = new JSObject();
            out.put("consumed", ended);
            out.put("code", code);
            call.resolve(out);
        };
    }

    // período do Play (P3D, P1W, P1M) → dias aproximados; 0 se não reconhecer.
    private static int days(String period) {
        // Strips every non-digit and scales the number by the final letter: P3D gives 3, P1W gives
        // 7 and P1M gives 30. P1Y matches no suffix and gives 0, and a string without digits makes
        // parseInt throw, which also yields 0.
        if (period == null) return 0;
        try {
            int n = Integer.parseInt(period.replaceAll("[^0-9]", ""));
            if (period.endsWith("D")) return n;
            if (period.endsWith("W")) return n * 7;
            if (period.endsWith("M")) return n * 30;
        } catch (Exception ignored) {}
        return 0;
    }

    // Plano base (oferta sem offerId): preço da última fase. Teste grátis: a
    // primeira oferta cuja 1ª fase custa zero. Sem plano base, null.
    private static JSObject subJs(ProductDetails pd) {
        List<ProductDetails.SubscriptionOfferDetails> offer = pd.getSubscriptionOfferDetails();
        if (offer == null || offer.isEmpty()) return null;
        ProductDetails.SubscriptionOfferDetails paid = null, trial = null;
        for (ProductDetails.SubscriptionOfferDetails s : offer) {
            // ofertas sem fases: pular.
            List<ProductDetails.PricingPhase> ph = s.getPricingPhases().getPricingPhaseList();
            if (ph == null || ph.isEmpty()) continue;
            // If several offers lack an offerId, the last one becomes paid. trial is the first
            // offer with an offerId whose first phase costs zero.
            if (s.getOfferId() == null) {
                paid = s;
            } else if (trial == null && ph.get(0).getPriceAmountMicros() == 0L) {
                trial = s;
            }
        }
        // Returning null makes products() leave the subscription out of both the list and the
        // cache.
        if (paid == null) return null;
        List<ProductDetails.PricingPhase> phases = paid.getPricingPhases().getPricingPhaseList();
        // The last phase is taken as the recurring price, so any earlier phases are skipped; e.g.
        // phases [free P1W, 9.90 P1M] show 9.90 with period P1M.
        ProductDetails.PricingPhase paidPhase = phases.get(phases.size() - 1);
        JSObject js = new JSObject();
        js.put("id", pd.getProductId());
        js.put("name", pd.getName());
        js.put("displayPrice", paidPhase.getFormattedPrice());
        js.put("priceMicros", paidPhase.getPriceAmountMicros());
        js.put("currency", paidPhase.getPriceCurrencyCode());
        js.put("period", paidPhase.getBillingPeriod());
        js.put("offerToken", paid.getOfferToken());
        if (trial != null) {
            js.put("trialToken", trial.getOfferToken());
            // trialDays comes from the trial's first phase, e.g. P1W gives 7.
            js.put("trialDays", days(trial.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod()));
        }
        return js;
    }

    /**
     * productId is the purchase's first product, or empty when it has none. A null orderId or
     * account becomes an empty string, and any state other than PURCHASED or PENDING maps to
     * "unknown".
     */
    private static JSObject toJs(Purchase p) {
        JSObject js = new JSObject();
        js.put("token", p.getPurchaseToken());
        List<String> products = p.getProducts();
        js.put("productId", products.isEmpty() ? "" : products.get(0));
        js.put("products", new JSONArray(products));
        js.put("orderId", p.getOrderId() == null ? "" : p.getOrderId());
        js.put("state",
                p.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? "purchased"
                : p.getPurchaseState() == Purchase.PurchaseState.PENDING ? "pending" : "unknown");
        js.put("acknowledged", p.isAcknowledged());
        js.put("quantity", p.getQuantity());
        js.put("time", p.getPurchaseTime());
        String account = null;
        if (p.getAccountIdentifiers() != null) account = p.getAccountIdentifiers().getObfuscatedAccountId();
        js.put("account", account == null ? "" : account);
        return js;
    }
}
