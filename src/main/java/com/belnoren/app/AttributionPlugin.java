/*
 * Bridges JavaScript to the TikTok Business SDK and the Play install referrer. start or
 * requestTracking stores ids and a consent value, and a "yes" consent with all three ids starts
 * the SDK. The SDK's result is posted back to the main looper, where the install and launch events
 * are logged and the queue is drained. track validates a funnel event and hands it to sdkEvent,
 * which sends it, holds up to 20 while consent is undecided, or drops it. consent, sdkOn,
 * sdkStarting and waiting are only touched in work posted to the main handler.
 */
package com.belnoren.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSObject;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.contents.TTContentParams;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@CapacitorPlugin(name = "NoturnoAttribution")
public class AttributionPlugin extends Plugin {

    private static final String PREFS = "noturno.attribution";
    private static final String K_INSTALL = "tt.install";

    /**
     * Only these names pass track; any other name is rejected before anything is posted.
     */
    private static final List<String> NAMES =
        Arrays.asList("tutorial", "first_race", "registration", "purchase");

    /**
     * Every plugin method and the init callbacks post their work here, so all shared fields change
     * on one thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * These stay empty until start receives all three non-empty in one call, and startSdk does
     * nothing while any of them is empty.
     */
    private String appId = "";
    private String tiktokAppId = "";
    private String secret = "";

    // "", "yes", "no"
    private String consent = "";
    /**
     * sdkOn is set once init succeeds and is never cleared; sdkStarting blocks a second init while
     * one is in flight.
     */
    private boolean sdkOn = false;
    private boolean sdkStarting = false;
    /**
     * Events held while consent is undecided, replayed in order once the SDK starts; sdkEvent caps
     * the list at 20.
     */
    private final List<JSObject> waiting = new ArrayList<>();

    /**
     * Normalizes input to "yes", "no" or ""; anything else, including null, becomes "", which
     * setConsent ignores.
     */
    private static String clean(final String consent) {
        return "yes".equals(consent) ? "yes" : "no".equals(consent) ? "no" : "";
    }

    /**
     * Maps consent to the status string reported to JavaScript; for example, an empty consent
     * gives "notDetermined".
     */
    private String att() {
        return "yes".equals(consent) ? "authorized" : "no".equals(consent) ? "denied" : "notDetermined";
    }

    private void setConsent(final String value) {
        // An empty value never resets a decided consent, so a later call without consent keeps the
        // earlier choice.
        if (value.isEmpty()) return;
        consent = value;
        // Repeating "yes" is harmless because startSdk returns early while running or starting.
        // Any other non-empty value is "no": it drops queued events, and sdkEvent sends none while
        // it stands.
        if ("yes".equals(value)) startSdk();
        else waiting.clear();
    }

    private static boolean testBuild() {
        return false;
    }

    /// Inicia o SDK do TikTok com os eventos automáticos desligados.
    /// Os eventos de instalação/abertura/cadastro/corrida/compra são enviados manualmente aqui (EventLogger).
    private void startSdk() {
        if (sdkOn || sdkStarting || !"yes".equals(consent)) return;
        // Without ids this returns silently, and a later start that brings the ids together with
        // "yes" tries again.
        if (appId.isEmpty() || tiktokAppId.isEmpty() || secret.isEmpty()) return;
        // Set before initializeSdk so a repeated "yes" during init returns early; handleStartSdk
        // clears it.
        sdkStarting = true;

        final Context context = getContext();
        final AttributionPlugin plugin = this;

        try {
            final TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(context.getApplicationContext(), secret)
                .setAppId(appId)
                .setTTAppId(tiktokAppId)
                .disableAutoEvents()
                .disableInstallLogging()
                .disableLaunchLogging()
                .disableRetentionLogging()
                .disableAutoEnhancedDataPostbackEvent()
                .disableAutoIapTrack()
                .disableMonitor();
            // Advertiser id collection is turned off unless the app's manifest requests the AD_ID
            // permission.
            if (!hasGmsAdIdPermission(context)) ttConfig.disableAdvertiserIDCollection();
            if (testBuild()) ttConfig.openDebugMode().setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
            // Both outcomes go through postStartSdk, so the result is handled on the main looper
            // whatever thread calls back.
            TikTokBusinessSdk.initializeSdk(ttConfig, new TikTokBusinessSdk.TTInitCallback() {
                @Override
                public void success() {
                    plugin.postStartSdk(true);
                }

                @Override
                public void fail(final int code, final String message) {
                    plugin.postStartSdk(false);
                }
            });
        } catch (Throwable throwable) {
            // A synchronous failure is posted as well, so sdkStarting is cleared the same way as
            // after a failed init.
            plugin.postStartSdk(false);
        }
    }

    // Verdadeiro se o app declara a permissão AD_ID do Google.
    private static boolean hasGmsAdIdPermission(final Context context) {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                PackageManager.GET_PERMISSIONS
            );
            if (info.requestedPermissions == null) return false;
            for (final String permission : info.requestedPermissions) {
                if ("com.google.android.gms.permission.AD_ID".equals(permission)) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    private void postStartSdk(final boolean started) {
        AttributionPlugin plugin = this;
        // Moves the result onto the main looper so handleStartSdk sees the same state as the
        // plugin methods.
        main.post(() -> plugin.handleStartSdk(started));
    }

    private void handleStartSdk(final boolean started) {
        sdkStarting = false;
        // On failure only sdkStarting is cleared; sdkOn stays false, so a later "yes" can try
        // again.
        if (!started) return;
        sdkOn = true;
        // Consent withdrawn while the SDK was starting: nothing is sent.
        if (!"yes".equals(consent)) return;
        final var prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The flag lives in app preferences, so InstallApp is sent once per app data; clearing
        // data sends it again. LaunchAPP is sent on every successful init with consent still "yes".
        if (!prefs.getBoolean(K_INSTALL, false)) {
            prefs.edit().putBoolean(K_INSTALL, true).apply();
            EventLogger.log("InstallApp", "");
        }
        EventLogger.log("LaunchAPP", "");
        // Copied and cleared before replay; sdkOn is true and consent is "yes" at this point, so
        // each event is sent rather than queued again.
        final var queue = new ArrayList<>(waiting);
        waiting.clear();
        for (final var event : queue) sdkEvent(event);
    }

    // Lê o referrer de instalação da Play Store.
    @PluginMethod
    public void installReferrer(final PluginCall call) {
        final Context context = getContext();
        final InstallReferrerClient client;
        try {
            // A null context is thrown into the catch so it resolves with status "erro", like a
            // builder failure.
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            client = InstallReferrerClient.newBuilder(context).build();
        } catch (Throwable throwable) {
            call.resolve(referrer("", "erro"));
            return;
        }
        // The one-slot array lets the listener and the outer catch share a flag, so the call is
        // resolved at most once.
        final boolean[] done = {false};
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(final int code) {
                    if (done[0]) return;
                    done[0] = true;
                    String value = "";
                    String status;
                    try {
                        // OK reads the referrer; every other code resolves with an empty value and
                        // a status naming the code.
                        switch (code) {
                            case InstallReferrerClient.InstallReferrerResponse.OK -> {
                                status = "ok";
                                value = client.getInstallReferrer().getInstallReferrer();
                                if (value == null) value = "";
                            }
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> status = "indisponivel";
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> status = "adiado";
                            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> status = "developer";
                            default -> status = "erro";
                        }
                    } catch (Throwable throwable) {
                        // Reading the referrer can throw; the call still resolves, with "erro".
                        status = "erro";
                        value = "";
                    }
                    call.resolve(referrer(value, status));
                    // The connection is closed only after resolving, and errors while closing are
                    // ignored.
                    try { client.endConnection(); } catch (Throwable ignored) {}
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {}
            });
        } catch (Throwable throwable) {
            if (!done[0]) {
                done[0] = true;
                call.resolve(referrer("", "erro"));
            }
        }
    }

    private static JSObject referrer(final String referrer, final String status) {
        final JSObject ret = new JSObject();
        String value = referrer != null ? referrer : "";
        // Capped at 1000 characters; a 1500-character referrer keeps its first 1000.
        if (value.length() > 1000) value = value.substring(0, 1000);
        ret.put("referrer", value);
        ret.put("status", status);
        return ret;
    }

    // Grava o consentimento; "yes" inicia o SDK do TikTok.
    @PluginMethod
    public void requestTracking(final PluginCall call) {
        // Parsed on the caller's thread, applied on the main looper.
        final String value = clean(call.getString("consent", ""));
        main.post(() -> handleRequestTracking(value, call));
    }

    private void handleRequestTracking(final String value, final PluginCall call) {
        setConsent(value);
        final JSObject ret = new JSObject();
        ret.put("att", att());
        // Read right after setConsent: a first "yes" that starts init reports false, since sdkOn
        // is set only in a later posted handleStartSdk.
        ret.put("sdk", sdkOn);
        call.resolve(ret);
    }

    // Recebe ids e consentimento e devolve o estado do SDK e se é build de teste.
    @PluginMethod
    public void start(final PluginCall call) {
        final String newAppId = call.getString("appId", "");
        final String newTikTokAppId = call.getString("tiktokAppId", "");
        final String newSecret = call.getString("secret", "");
        final String value = clean(call.getString("consent", ""));
        AttributionPlugin plugin = this;
        main.post(() -> {
            // Ids replace the stored ones only when all three are non-empty; a partial set keeps
            // the previous values.
            if (!newAppId.isEmpty() && !newTikTokAppId.isEmpty() && !newSecret.isEmpty()) {
                plugin.appId = newAppId; plugin.tiktokAppId = newTikTokAppId; plugin.secret = newSecret;
            }
            // Runs after the ids are stored, so a "yes" in the same call can start the SDK at
            // once.
            plugin.setConsent(value);
            final JSObject ret = new JSObject();
            ret.put("att", plugin.att());
            ret.put("sdk", plugin.sdkOn);
            ret.put("test", testBuild());
            call.resolve(ret);
        });
    }

    // Eventos de funil.
    @PluginMethod
    public void track(final PluginCall call) {
        final String name = call.getString("name", "");
        if (!NAMES.contains(name)) { call.reject("evento desconhecido", null, null); return; }
        final String eventId = call.getString("eventId", "");

        final JSObject event = new JSObject();
        event.put("name", name);
        // eventId is cut to 80 characters.
        event.put("eventId", eventId.length() > 80 ? eventId.substring(0, 80) : eventId);

        if ("purchase".equals(name)) {
            final Object rawValue = call.getData().opt("value");
            Double value = null;
            // Only a Double, Float or Integer counts as a value; any other type leaves value null,
            // and the call is rejected.
            if (rawValue instanceof Double) value = (Double) rawValue;
            else if (rawValue instanceof Float) value = ((Float) rawValue).doubleValue();
            else if (rawValue instanceof Integer) value = ((Integer) rawValue).doubleValue();
            final String currency = call.getString("currency", "").toUpperCase(Locale.ROOT);
            // The negated comparisons also reject NaN. Value must lie in (0, 100000), and currency
            // must be three letters after uppercasing, so "brl" becomes "BRL" and passes.
            if (value == null || !(value > 0) || !(value < 100000.0) || !currency.matches("[A-Z]{3}")) {
                call.reject("compra sem valor", null, null);
                return;
            }
            final String contentId = call.getString("contentId", "");
            final Integer quantity = call.getInt("quantity", null);
            event.put("value", value);
            event.put("currency", currency);
            event.put("contentId", contentId.length() > 128 ? contentId.substring(0, 128) : contentId);
            // Quantity is clamped to 1..10: missing gives 1, 0 gives 1, 25 gives 10.
            event.put("quantity", Math.max(1, Math.min(10, quantity == null ? 1 : quantity)));
            // sdkEvent sends a purchase only when this flag differs from testBuild().
            event.put("production", Boolean.TRUE.equals(call.getBoolean("production", false)));
        }

        AttributionPlugin plugin = this;
        main.post(() -> plugin.handleTrack(event, call));
    }

    private void handleTrack(final JSObject event, final PluginCall call) {
        sdkEvent(event);
        call.resolve();
    }

    private void sdkEvent(final JSObject event) {
        final String name = event.getString("name", "");
        if ("purchase".equals(name)) {
            final boolean production = event.optBoolean("production", false);
            // With testBuild() returning false, purchases marked production=false stop here before
            // any queuing or sending.
            if (production == testBuild()) return;
        }
        if (!sdkOn || "no".equals(consent)) {
            // Sem SDK ou sem consentimento: guarda até 20 eventos enquanto o consentimento não foi decidido.
            if (!consent.isEmpty() || waiting.size() >= 20) return;
            waiting.add(event); return;
        }
        final String eventId = event.getString("eventId", "");
        // Names were filtered in track, so only these four reach the switch.
        switch (name) {
            case "tutorial": EventLogger.log("CompleteTutorial", eventId); break;
            case "first_race": EventLogger.log("FirstRace", eventId); break;
            case "registration": EventLogger.log("Registration", eventId); break;
            case "purchase":
                final double value = event.optDouble("value", 0.0);
                final String currency = event.getString("currency", "");
                final String contentId = event.getString("contentId", "");
                // Guarded again so the price division never uses zero; value 9.99 with quantity 3
                // gives a price of 3.33.
                final int quantity = Math.max(1, event.optInt("quantity", 1));
                try {
                    final var builder = TTPurchaseEvent
                        .newBuilder(eventId)
                        .setValue(value)
                        .setContentType("product")
                        .setContents(TTContentParams.newBuilder()
                            .setContentId(contentId).setQuantity(quantity).setPrice((float) (value / quantity)).build());
                    // valueOf throws for codes the enum lacks, and the purchase is then tracked
                    // without a currency.
                    try {
                        builder.setCurrency(TTContentsEventConstants.Currency
                            .valueOf(currency));
                    } catch (IllegalArgumentException ignored) {}
                    TikTokBusinessSdk.trackTTEvent(builder.build());
                } catch (Throwable ignored) {}
                break;
        }
    }
}
