/*
 * Zero-argument callback whose kind picks its effect: with 0 it treats target as an
 * AnalyticsLogger, logs an empty "appOpenAdOpened" event and returns Unit; with any other kind it
 * returns target unchanged.
 */
package app.openad;

import com.getcapacitor.JSObject;

import app.analytics.AnalyticsLogger;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class AdOpenedHandler implements Function0 {
    // 0 reports an opened ad, any other value only returns the target
    public final int kind;
    public final Object target;

    public AdOpenedHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((AnalyticsLogger) this.target).log("appOpenAdOpened", new JSObject());
                return Unit.INSTANCE;
            default:
                return this.target;
        }
    }
}
