/*
 * A static helper with no state: each call builds a TikTok event from name and eventId and tracks
 * it at once.
 */
package com.belnoren.app;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

// Envia um evento nomeado (com id para deduplicação) ao SDK do TikTok.
public final class EventLogger {
    private EventLogger() {}

    public static void log(final String name, final String eventId) {
        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder(name, eventId).build());
    }
}
