/*
 * Routes callbacks from several unrelated interfaces through one object that holds a selector and
 * two untyped references. Each method casts target and payload to the types its branch needs, and
 * kind picks the branch in call, onAdImpression and onRewardEarned, while apply,
 * reportConsentStatus and requestReview ignore it. The branches cover event storage (deleting
 * events by id, recording dropped events, loading a batch of events with their metadata), ad
 * impression and reward reporting, consent status, and review requests. Impression branches turn a
 * missing network name or response id into an empty string before reporting.
 */
package app.ads.callback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.getcapacitor.PluginCall;
import com.getcapacitor.JSObject;
import com.google.android.gms.internal.ads.bg;
import com.google.android.gms.internal.ads.cw;
import com.google.android.gms.internal.ads.dr;
import com.google.android.gms.internal.ads.hw;
import com.google.android.gms.internal.ads.qw;
import com.google.android.gms.internal.ads.vw;
import com.google.android.gms.internal.ads.zi;
import com.google.android.gms.internal.consent_sdk.a3_2;
import com.google.android.gms.internal.consent_sdk.d_2;
import com.belnoren.app.ReviewPlugin;

import util.ConsentUtils;
import review.PluginCallbacks;
import review.ReviewResultCallback;
import persistence.EventDatabase;
import persistence.EventQueryConfig;
import persistence.EventRecord;
import persistence.EventMetadata;
import persistence.EventProvider;
import sync.EventCallable;
import app.analytics.AnalyticsLogger;
import app.openad.AdImpressionHandler;
import banner.BannerAdHolder;
import consent.ConsentManager;
import ads.BannerAd;
import ads.BannerAdImpl;
import ads.AdEventListener;
import ads.AdImpressionListener;
import h3.i;
import h3.r_2;
import listener.AsyncResultListener;
import app.ads.event.AdImpressionEvent;
import internal.AdResponseService;
import internal.EventBuilder;
import internal.ResponseInfoPayload;
import priority.EventPriority;
import logging.Logger;
import interstitial.InterstitialAdHolder;
import builder.EventQueryBuilder;
import transport.EventQuery;
import transport.EventSpec;
import metrics.EventDropReason;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class AdEventHandler implements EventCallable, EventProvider, PluginCallbacks, AdEventListener, AsyncResultListener, AdImpressionListener {

    // Selects which of the callback behaviours below this instance performs.
    public final int kind;
    /**
     * Meaning depends on kind and on which method is called: an EventDatabase for apply, a
     * ConsentManager for reportConsentStatus, an ad or ad holder for impressions, and so on.
     */
    public final Object target;
    /**
     * Second argument for the selected behaviour; for rewards, consent and review it is the
     * PluginCall that receives the result.
     */
    public final Object payload;

    /**
     * Nothing is checked here, so a kind that does not match the target and payload types fails
     * with a ClassCastException only when the callback runs.
     */
    public AdEventHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public Object call() {
        // Only kind 0 deletes events; every other kind records dropped events.
        switch (kind) {
            case 0: {
            d_2 stores = (d_2) this.target;
            Iterable ids = (Iterable) this.payload;
            EventDatabase database = (EventDatabase) stores.c;
            // Acts as a null check: a null c field throws NullPointerException before any SQL is
            // built.
            database.getClass();
            // With no ids, no DELETE statement is built or executed.
            if (ids.iterator().hasNext()) {
                String sql = "DELETE FROM events WHERE _id in " + EventDatabase.formatIds(ids);
                database.getDatabase().compileStatement(sql).execute();
            }
            return null;
        }
            default: {
            d_2 stores = (d_2) this.target;
            // Each entry pairs a String key with an Integer count, and each one becomes a separate
            // recordDropped call with the INVALID_PAYLOD reason.
            for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.payload).entrySet()) {
                ((EventDatabase) stores.i_2).recordDropped(((Integer) entry.getValue()).intValue(), EventDropReason.INVALID_PAYLOD, (String) entry.getKey());
            }
            return null;
        }
        }
    }
    @Override
    public Object apply(Object obj) {
        // Loads up to config.loadBatchSize events, then attaches stored metadata to each loaded
        // event.
        EventDatabase database = (EventDatabase) this.target;
        EventQuery eventQuery = (EventQuery) this.payload;
        SQLiteDatabase db = (SQLiteDatabase) obj;
        EventQueryConfig config = database.config;
        // The query's own priority is loaded first and may already fill the whole batch.
        ArrayList<EventRecord> eventRecords = database.loadEvents(db, eventQuery, config.loadBatchSize);
        // Remaining room is filled from the other priorities in enum declaration order, skipping
        // the one already loaded. Example: with a batch size of 200 and 150 events loaded, the
        // next priority may add at most 50, and the loop breaks as soon as nothing is left.
        for (EventPriority priority : EventPriority.values()) {
            if (priority == eventQuery.priority) {
                continue;
            }
            int bufferRem = config.loadBatchSize - eventRecords.size();
            if (bufferRem > 0) {
                EventQueryBuilder eventQueryBuilder = EventQuery.builder();
                eventQueryBuilder.setName(eventQuery.name);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                eventQueryBuilder.priority = priority;
                // The fallback query keeps the original name and data and changes only the
                // priority.
                eventQueryBuilder.data = eventQuery.data;
                eventRecords.addAll(database.loadEvents(db, eventQueryBuilder.build(), bufferRem));
            } else {
                break;
            }
        }
        HashMap<Long, Set<EventMetadata>> metastore = new HashMap<>();
        // Builds a comma-separated id list, e.g. ids 3, 7 and 9 give "event_id IN (3,7,9)"; the
        // separator is left off after the last id.
        StringBuilder criteria = new StringBuilder("event_id IN (");
        for (int i = 0; i < eventRecords.size(); ++i) {
            criteria.append(eventRecords.get(i).id);
            if (i < eventRecords.size() - 1) {
                criteria.append(',');
            }
        }
        criteria.append(')');
        // One query fetches the metadata rows for every loaded event, instead of one query per
        // event.
        Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, criteria.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long event_id = cursor.getLong(0);
                // Rows are grouped by event id, and a set is created the first time an id appears.
                Set metadata = metastore.get(event_id);
                if (metadata == null) {
                    metadata = new HashSet();
                    metastore.put(event_id, metadata);
                }
                metadata.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        }
        finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        // A ListIterator lets each record be replaced in place, so the order of the loaded batch
        // is kept.
        ListIterator it = eventRecords.listIterator();
        while (it.hasNext()) {
            EventRecord record = (EventRecord) it.next();
            long id = record.id;
            // Events without metadata rows are left exactly as loaded.
            if (!metastore.containsKey(id)) continue;
            EventBuilder builder = record.event.toBuilder();
            Iterator md = metastore.get(id).iterator();
            while (md.hasNext()) {
                EventMetadata meta = (EventMetadata) md.next();
                builder.addMetadata(meta.name, meta.value);
            }
            EventQuery query = record.query;
            EventSpec spec = builder.build();
            // The new record keeps the original id and query and carries only the rebuilt event
            // with the metadata added.
            it.set(new EventRecord(id, query, spec));
        }
        return eventRecords;
    }

    @Override
    public void onAdImpression(i adValue) {
        switch (kind) {
            // Kind 4 reads two strings through a() on the target, replacing null with "", and
            // passes them with adValue to the handler's invoke.
            case 4: {
            zi appOpenAd = (zi) this.target;
            AdImpressionHandler adImpressionHandler = (AdImpressionHandler) this.payload;
            String networkName = appOpenAd.a().a();
            if (networkName == null) {
                networkName = "";
            }
            String responseId = appOpenAd.a().b();
            if (responseId == null) {
                responseId = "";
            }
            adImpressionHandler.invoke(adValue, networkName, responseId);
            return;
        }
            case 5: {
            BannerAdHolder bannerAdHolder = (BannerAdHolder) this.target;
            BannerAd bannerAdImpl = (BannerAdImpl) this.payload;
            // The event is reported only if this banner is still the one the holder references;
            // for any other banner instance nothing is emitted.
            if (bannerAdImpl == bannerAdHolder.bannerAd) {
                r_2 responseInfo = bannerAdImpl.getResponseInfo();
                String networkName = "";
                String responseId = "";
                // Without response info, both the network name and the response id are reported
                // as empty strings.
                if (responseInfo != null) {
                    networkName = bannerAdImpl.getResponseInfo().a();
                    if (networkName == null) {
                        networkName = "";
                    }
                    responseId = bannerAdImpl.getResponseInfo().b();
                    if (responseId == null) {
                        responseId = "";
                    }
                }
                String adUnitId = bannerAdImpl.getAdUnitId();
                bannerAdHolder.emit("bannerAdPaid", new AdImpressionEvent(adValue, adUnitId, networkName, responseId));
                return;
            }
            return;
        }
            // Kind 7 reads the response info through the holder's c field; a RemoteException is
            // logged, and reporting goes on with a null payload, so both strings become "".
            case 7:     {
            InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.payload;
            dr interstitialAd = (dr) interstitialAdHolder;
            ResponseInfoPayload responseInfoPayload = null;
            try {
                AdResponseService responseService = interstitialAd.c;
                if (responseService != null) {
                    responseInfoPayload = responseService.getResponseInfo();
                }
            }
            catch (RemoteException e) {
                Logger.warn("#007 Could not call remote method.", e);
            }
            // r_2 is built even when no payload was obtained, so the event is still logged.
            r_2 responseInfo = new r_2(responseInfoPayload);
            String networkName = responseInfo.a();
            if (networkName == null) {
                networkName = "";
            }
            String responseId = responseInfo.b();
            if (responseId == null) {
                responseId = "";
            }
            String adUnitId = interstitialAdHolder.a();
            // Throws NullPointerException when the ad unit id is null, so no impression is logged
            // without one.
            Intrinsics.checkNotNullExpressionValue(adUnitId, "getAdUnitId(...)");
            analyticsLogger.log("interstitialAdImpression", new AdImpressionEvent(adValue, adUnitId, networkName, responseId));
            return;
        }
            // Kind 9 follows the same steps as kind 7 but reads b from the target and logs under a
            // different event name.
            case 9: {
            qw rewardedAd = (qw) this.target;
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.payload;
            ResponseInfoPayload responseInfoPayload = null;
            try {
                hw responseInfoHolder = rewardedAd.b;
                if (responseInfoHolder != null) {
                    responseInfoPayload = responseInfoHolder.h();
                }
            } catch (RemoteException e) {
                Logger.warn("#007 Could not call remote method.", e);
            }
            r_2 responseInfo = new r_2(responseInfoPayload);
            String networkName = responseInfo.a();
            if (networkName == null) {
                networkName = "";
            }
            String responseId = responseInfo.b();
            if (responseId == null) {
                responseId = "";
            }
            String adUnitId = rewardedAd.a();
            Intrinsics.checkNotNullExpressionValue(adUnitId, "getAdUnitId(...)");
            analyticsLogger.log("onRewardedVideoAdImpression", new AdImpressionEvent(adValue, adUnitId, networkName, responseId));
            return;
        }
            // Every kind not handled above lands here; ad unit id is read from the a field rather
            // than through a method.
            default: {
            vw rewardedInterstitialAd = (vw) this.target;
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.payload;
            ResponseInfoPayload responseInfoPayload = null;
            try {
                hw responseInfoHolder = rewardedInterstitialAd.b;
                if (responseInfoHolder != null) {
                    responseInfoPayload = responseInfoHolder.h();
                }
            } catch (RemoteException e) {
                Logger.warn("#007 Could not call remote method.", e);
            }
            r_2 responseInfo = new r_2(responseInfoPayload);
            String networkName = responseInfo.a();
            if (networkName == null) {
                networkName = "";
            }
            String responseId = responseInfo.b();
            if (responseId == null) {
                responseId = "";
            }
            String adUnitId = rewardedInterstitialAd.a;
            Intrinsics.checkNotNullExpressionValue(adUnitId, "getAdUnitId(...)");
            analyticsLogger.log("onRewardedInterstitialAdImpression", new AdImpressionEvent(adValue, adUnitId, networkName, responseId));
            return;
        }
        }
    }

    @Override
    public void onRewardEarned(bg rewardItem) {
        switch (kind) {
            // Kind 8 and the default branch differ only in the analytics event name.
            case 8: {
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.target;
            PluginCall pluginCall = (PluginCall) this.payload;
            JSObject jSObject = new JSObject();
            cw item = rewardItem.i_2;
            // type stays null and amount stays 0 when there is no item or when a remote call
            // fails, so the call is still resolved.
            String str = null;
            if (item != null) {
                try {
                    str = item.a();
                } catch (RemoteException e) {
                    Logger.error("Could not forward getType to RewardItem", e);
                }
            }
            jSObject.put("type", str);
            int amount = 0;
            if (item != null) {
                try {
                    amount = item.c();
                } catch (RemoteException e2) {
                    Logger.error("Could not forward getAmount to RewardItem", e2);
                }
            }
            jSObject.put("amount", amount);
            analyticsLogger.log("onRewardedVideoAdReward", jSObject);
            // The reward is logged before the JavaScript call is resolved with the same object.
            pluginCall.resolve(jSObject);
            return;
        }
            default: {
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.target;
            PluginCall pluginCall = (PluginCall) this.payload;
            JSObject jSObject = new JSObject();
            cw item = rewardItem.i_2;
            String str = null;
            if (item != null) {
                try {
                    str = item.a();
                } catch (RemoteException e) {
                    Logger.error("Could not forward getType to RewardItem", e);
                }
            }
            jSObject.put("type", str);
            int amount = 0;
            if (item != null) {
                try {
                    amount = item.c();
                } catch (RemoteException e2) {
                    Logger.error("Could not forward getAmount to RewardItem", e2);
                }
            }
            jSObject.put("amount", amount);
            analyticsLogger.log("onRewardedInterstitialAdReward", jSObject);
            pluginCall.resolve(jSObject);
            return;
        }
        }
    }

    @Override
    public void reportConsentStatus() {
        // Answers the PluginCall with the consent status name, form availability, whether ads may
        // be requested, and the privacy options status.
        ConsentManager consentManager = (ConsentManager) this.target;
        PluginCall pluginCall = (PluginCall) this.payload;
        JSObject jSObject = new JSObject();
        a3_2 consentInformation = consentManager.consentInformation;
        int status;
        int consentStatus = 0;
        // When d() is false the stored value is not read and the status counts as 0.
        if (consentInformation.d()) {
            consentStatus = consentInformation.a.b.getInt("consent_status", 0);
        }
        // Stored values 1, 2 and 3 are kept; anything else, including the default 0, becomes -1.
        if (consentStatus != 1) {
            if (consentStatus == 2) {
                status = 2;
            } else if (consentStatus != 3) {
                status = -1;
            } else {
                status = 3;
            }
        } else {
            status = 1;
        }
        // Example: a stored 3 maps to "OBTAINED", a stored 0 goes through -1 to "UNKNOWN", and 1
        // and 2 map to "NOT_REQUIRED" and "REQUIRED".
        String statusName = status != 1 ? status != 2 ? status != 3 ? "UNKNOWN" : "OBTAINED" : "REQUIRED" : "NOT_REQUIRED";
        jSObject.put("status", statusName);
        // The form counts as available whenever the nested reference returned by get() is not
        // null.
        jSObject.put("isConsentFormAvailable", consentManager.consentInformation.c.c.get() != null);
        jSObject.put("canRequestAds", consentManager.consentInformation.a());
        jSObject.put("privacyOptionsRequirementStatus", ConsentUtils.privacyOptionsStatusName(consentManager.consentInformation.b()));
        pluginCall.resolve(jSObject);
    }

    @Override
    public void requestReview(ReviewResultCallback reviewResultCallback) {
        // All of the work, including resolving the call, is handed to ReviewPlugin's static
        // finishRequest.
        ReviewPlugin.finishRequest((ReviewPlugin) this.target, (PluginCall) this.payload, reviewResultCallback);
    }
}
