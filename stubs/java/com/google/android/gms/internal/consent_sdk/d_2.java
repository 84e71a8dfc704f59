// Stand-in for the consent SDK's holder (shrunk name) that AdEventHandler.call() reads: the event
// store and the sink of dropped counts.
package com.google.android.gms.internal.consent_sdk;

import persistence.EventSink;
import persistence.EventStore;

public class d_2 {
    public final EventStore c;
    public final EventSink i_2;

    public d_2(EventStore store, EventSink sink) {
        this.c = store;
        this.i_2 = sink;
    }
}
