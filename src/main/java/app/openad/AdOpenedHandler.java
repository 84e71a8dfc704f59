package app.openad;

import com.getcapacitor.JSObject;

import app.analytics.AnalyticsLogger;

import o5.h_2;

import y5.a_2;

public final class AdOpenedHandler implements a_2 {
    // 0 reports an opened ad, any other value only returns the target
    public final int kind;
    public final Object target;

    public AdOpenedHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // y5.a_2
    public final Object invoke() {
        // Kind 0 logs an opened event.
        switch (this.kind) {
            case 0:
                ((AnalyticsLogger) this.target).log("appOpenAdOpened", new JSObject());
                return h_2.a;
            default:
                // Other kinds log nothing and return the target unchanged.
                return this.target;
        }
    }
}
