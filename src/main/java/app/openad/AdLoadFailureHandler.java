/*
 * One-argument callback for a failed ad load. It logs an AdErrorEvent under
 * "appOpenAdFailedToLoad" and rejects the pending plugin call with the same message.
 */
package app.openad;

import com.getcapacitor.PluginCall;

import app.analytics.AnalyticsLogger;

import app.ads.event.AdErrorEvent;

import h3.a_2;
import h3.m_2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class AdLoadFailureHandler implements Function1 {
    public final AnalyticsLogger callback;
    public final PluginCall call;

    public AdLoadFailureHandler(PluginCall pluginCall, AnalyticsLogger analyticsLogger) {
        this.callback = analyticsLogger;
        this.call = pluginCall;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        a_2 adError = (m_2) obj;
        AnalyticsLogger logger = this.callback;
        // Defaults apply when parts are missing: a null error gives code -1 and this text, and an
        // error whose a is 3 and whose b is null gives code 3 and this text.
        String text = "Failed to load App Open Ad";
        if (adError != null) {
            String message = adError.b;
            if (message != null) {
                text = message;
            }
        }
        int code = -1;
        if (adError != null) {
            code = adError.a;
        }
        AdErrorEvent event = new AdErrorEvent(code, text);
        logger.log("appOpenAdFailedToLoad", event);
        this.call.reject(text, null, null);
        return Unit.INSTANCE;
    }
}
