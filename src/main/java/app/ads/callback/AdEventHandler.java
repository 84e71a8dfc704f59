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
import persistence.EventStore;
import persistence.EventSink;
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

/**
 * One class serves several callback interfaces. kind picks the branch, and target and payload must
 * have the types that branch casts them to, or a ClassCastException follows. In onAdImpression and
 * onRewardEarned, any kind without its own case falls into default.
 */
public final class AdEventHandler implements EventCallable, EventProvider, PluginCallbacks, AdEventListener, AsyncResultListener, AdImpressionListener {

    // Selects which of the callback behaviours below this instance performs.
    public final int kind;
    public final Object target;
    public final Object payload;

    public AdEventHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public Object call() {
        // kind 0 deletes the given event ids. Every other kind records drop counts.
        switch (kind) {
            case 0: {
            d_2 consentController = (d_2) this.target;
            Iterable iterable = (Iterable) this.payload;
            EventDatabase database = (EventDatabase) ((EventStore) consentController.c);
            database.getClass();
            // The DELETE runs only when at least one id is given. An empty iterable leaves the
            // table untouched.
            if (iterable.iterator().hasNext()) {
                String str = "DELETE FROM events WHERE _id in " + EventDatabase.formatIds(iterable);
                database.getDatabase().compileStatement(str).execute();
            }
            return null;
        }
            default: {
            d_2 consentController = (d_2) this.target;
            // Each map entry pairs a name with a count. Every entry is recorded as dropped with
            // the invalid-payload reason, and a null count fails on unboxing.
            for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.payload).entrySet()) {
                ((EventDatabase) ((EventSink) consentController.i_2)).recordDropped(((Integer) entry.getValue()).intValue(), EventDropReason.INVALID_PAYLOD, (String) entry.getKey());
            }
            return null;
        }
        }
    }
    @Override
    public Object apply(Object obj) {
        EventDatabase database = (EventDatabase) this.target;
        EventQuery eventQuery = (EventQuery) this.payload;
        SQLiteDatabase db = (SQLiteDatabase) obj;
        EventQueryConfig config = database.config;
        ArrayList<EventRecord> eventRecords = database.loadEvents(db, eventQuery, config.loadBatchSize);
        for (EventPriority priority : EventPriority.values()) {
            if (priority == eventQuery.priority) {
                continue;
            }
            // Recomputed on every pass because the list grows with each priority loaded.
            int bufferRem = config.loadBatchSize - eventRecords.size();
            if (bufferRem > 0) {
                EventQueryBuilder eventQueryBuilder = EventQuery.builder();
                eventQueryBuilder.setName(eventQuery.name);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                eventQueryBuilder.priority = priority;
                eventQueryBuilder.data = eventQuery.data;
                eventRecords.addAll(database.loadEvents(db, eventQueryBuilder.build(), bufferRem));
            } else {
                break;
            }
        }
        HashMap<Long, Set<EventMetadata>> metastore = new HashMap<>();
        // Ids are appended as raw numbers into one IN clause, e.g. records 4, 9 and 12 give
        // "event_id IN (4,9,12)".
        StringBuilder criteria = new StringBuilder("event_id IN (");
        for (int i = 0; i < eventRecords.size(); ++i) {
            criteria.append(eventRecords.get(i).id);
            if (i < eventRecords.size() - 1) {
                criteria.append(',');
            }
        }
        criteria.append(')');
        Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, criteria.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long event_id = cursor.getLong(0);
                Set metadata = metastore.get(event_id);
                if (metadata == null) {
                    metadata = new HashSet();
                    metastore.put(event_id, metadata);
                }
                metadata.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        }
        finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        // Records are replaced in place, so batch order is kept. Records with no metadata rows
        // keep their original event object.
        ListIterator it = eventRecords.listIterator();
        while (it.hasNext()) {
            EventRecord record = (EventRecord) it.next();
            long id = record.id;
            if (!metastore.containsKey(id)) continue;
            EventBuilder builder = record.event.toBuilder();
            Iterator md = metastore.get(id).iterator();
            while (md.hasNext()) {
                EventMetadata meta = (EventMetadata) md.next();
                builder.addMetadata(meta.name, meta.value);
            }
            EventQuery query = record.query;
            EventSpec spec = builder.build();
            it.set(new EventRecord(id, query, spec));
        }
        return eventRecords;
    }

    @Override
    public void onAdImpression(i adValue) {
        switch (kind) {
            // Null values from the response info are replaced with empty strings so the report
            // always receives non-null text.
            case 4: {
            zi bannerAdProxy = (zi) this.target;
            AdImpressionHandler adImpressionHandler = (AdImpressionHandler) this.payload;
            String str = bannerAdProxy.a().a();
            if (str == null) {
                str = "";
            }
            String str2 = bannerAdProxy.a().b();
            if (str2 == null) {
                str2 = "";
            }
            adImpressionHandler.invoke(adValue, str, str2);
            return;
        }
            case 5: {
            BannerAdHolder bannerAdHolder = (BannerAdHolder) this.target;
            BannerAd bannerAdImpl = (BannerAdImpl) this.payload;
            // Only the banner currently held reports a paid event. An impression arriving for a
            // banner that has since been replaced is dropped.
            if (bannerAdImpl == bannerAdHolder.bannerAd) {
                r_2 responseInfo = bannerAdImpl.getResponseInfo();
                String nameOrId = "";
                String adapterCls = "";
                // Without response info, both the source name and the adapter class are reported
                // as empty strings.
                if (responseInfo != null) {
                    nameOrId = bannerAdImpl.getResponseInfo().a();
                    if (nameOrId == null) {
                        nameOrId = "";
                    }
                    adapterCls = bannerAdImpl.getResponseInfo().b();
                    if (adapterCls == null) {
                        adapterCls = "";
                    }
                }
                String adUnitId = bannerAdImpl.getAdUnitId();
                bannerAdHolder.emit("bannerAdPaid", new AdImpressionEvent(adValue, adUnitId, nameOrId, adapterCls));
                return;
            }
            return;
        }
            // A RemoteException is only logged. The payload then stays null and the impression
            // event is still emitted.
            case 7:     {
            InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.payload;
            dr interstitialAdProxy = (dr) interstitialAdHolder;
            interstitialAdProxy.getClass();
            ResponseInfoPayload responseInfoPayload = null;
            try {
                AdResponseService responseService = interstitialAdProxy.c;
                if (responseService != null) {
                    responseInfoPayload = responseService.getResponseInfo();
                }
            }
            catch (RemoteException e) {
                Logger.warn("#007 Could not call remote method.", e);
            }
            r_2 responseInfo2 = new r_2(responseInfoPayload);
            String nameOrId2 = responseInfo2.a();
            if (nameOrId2 == null) {
                nameOrId2 = "";
            }
            String adapterCls2 = responseInfo2.b();
            String adapterCls3 = adapterCls2;
            if (adapterCls2 == null) {
                adapterCls3 = "";
            }
            String adUnitId2 = interstitialAdHolder.a();
            Intrinsics.checkNotNullExpressionValue(adUnitId2, "getAdUnitId(...)");
            analyticsLogger.log("interstitialAdImpression", new AdImpressionEvent(adValue, adUnitId2, nameOrId2, adapterCls3));
            return;
        }
            // kind 9 reports rewarded-ad impressions. Every other unlisted kind is handled as a
            // rewarded interstitial in default.
            case 9: {
            qw rewardedAdProxy = (qw) this.target;
            AnalyticsLogger analyticsLogger2 = (AnalyticsLogger) this.payload;
            rewardedAdProxy.getClass();
            ResponseInfoPayload responseInfoPayload2 = null;
            try {
                hw responseInfoHolder = rewardedAdProxy.b;
                if (responseInfoHolder != null) {
                    responseInfoPayload2 = responseInfoHolder.h();
                }
            } catch (RemoteException e) {
                Logger.warn("#007 Could not call remote method.", e);
            }
            r_2 responseInfo1 = new r_2(responseInfoPayload2);
            String nameOrId1 = responseInfo1.a();
            if (nameOrId1 == null) {
                nameOrId1 = "";
            }
            String adapterCls1 = responseInfo1.b();
            String adapterCls11 = adapterCls1;
            if (adapterCls1 == null) {
                adapterCls11 = "";
            }
            String adUnitId1 = rewardedAdProxy.a();
            Intrinsics.checkNotNullExpressionValue(adUnitId1, "getAdUnitId(...)");
            analyticsLogger2.log("onRewardedVideoAdImpression", new AdImpressionEvent(adValue, adUnitId1, nameOrId1, adapterCls11));
            return;
        }
            default: {
            vw rewardedInterstitialAdProxy = (vw) this.target;
            AnalyticsLogger analyticsLogger3 = (AnalyticsLogger) this.payload;
            rewardedInterstitialAdProxy.getClass();
            ResponseInfoPayload responseInfoPayload3 = null;
            try {
                hw responseInfoHolder2 = rewardedInterstitialAdProxy.b;
                if (responseInfoHolder2 != null) {
                    responseInfoPayload3 = responseInfoHolder2.h();
                }
            } catch (RemoteException e2) {
                Logger.warn("#007 Could not call remote method.", e2);
            }
            r_2 responseInfo = new r_2(responseInfoPayload3);
            String nameOrId = responseInfo.a();
            if (nameOrId == null) {
                nameOrId = "";
            }
            String adapterCls = responseInfo.b();
            String adapterCls4 = adapterCls;
            if (adapterCls == null) {
                adapterCls4 = "";
            }
            String adUnitId = rewardedInterstitialAdProxy.a;
            Intrinsics.checkNotNullExpressionValue(adUnitId, "getAdUnitId(...)");
            analyticsLogger3.log("onRewardedInterstitialAdImpression", new AdImpressionEvent(adValue, adUnitId, nameOrId, adapterCls4));
            return;
        }
        }
    }

    @Override
    public void onRewardEarned(bg rewardItem) {
        switch (kind) {
            // A failed remote read still completes the flow, with a null type and an amount of 0.
            // The event is emitted before the plugin call is resolved with the same object.
            case 8: {
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.target;
            PluginCall pluginCall = (PluginCall) this.payload;
            JSObject jSObject = new JSObject();
            cw rewardItem2 = (cw) rewardItem.i_2;
            String str = null;
            if (rewardItem2 != null) {
                try {
                    str = rewardItem2.a();
                } catch (RemoteException e) {
                    Logger.error("Could not forward getType to RewardItem", e);
                }
            }
            jSObject.put("type", str);
            int amount = 0;
            if (rewardItem2 != null) {
                try {
                    amount = rewardItem2.c();
                } catch (RemoteException e2) {
                    Logger.error("Could not forward getAmount to RewardItem", e2);
                }
            }
            jSObject.put("amount", amount);
            analyticsLogger.log("onRewardedVideoAdReward", jSObject);
            pluginCall.resolve(jSObject);
            return;
        }
            // Same flow as kind 8, under the rewarded-interstitial event name.
            default: {
            AnalyticsLogger analyticsLogger2 = (AnalyticsLogger) this.target;
            PluginCall pluginCall2 = (PluginCall) this.payload;
            JSObject jSObject2 = new JSObject();
            cw rewardItem3 = (cw) rewardItem.i_2;
            String str = null;
            if (rewardItem3 != null) {
                try {
                    str = rewardItem3.a();
                } catch (RemoteException e3) {
                    Logger.error("Could not forward getType to RewardItem", e3);
                }
            }
            jSObject2.put("type", str);
            int amount = 0;
            if (rewardItem3 != null) {
                try {
                    amount = rewardItem3.c();
                } catch (RemoteException e4) {
                    Logger.error("Could not forward getAmount to RewardItem", e4);
                }
            }
            jSObject2.put("amount", amount);
            analyticsLogger2.log("onRewardedInterstitialAdReward", jSObject2);
            pluginCall2.resolve(jSObject2);
            return;
        }
        }
    }

    @Override
    public void reportConsentStatus() {
        ConsentManager consentManager = (ConsentManager) this.target;
        PluginCall pluginCall = (PluginCall) this.payload;
        consentManager.getClass();
        JSObject jSObject = new JSObject();
        a3_2 consentInformationHolder = consentManager.consentInformation;
        int i2 = 0;
        int consentStatus = 0;
        // The stored status is read only when d() is true. Otherwise it stays 0 and is reported as
        // UNKNOWN.
        if (consentInformationHolder.d()) {
            consentStatus = consentInformationHolder.a.b.getInt("consent_status", 0);
        }
        if (consentStatus != 1) {
            if (consentStatus == 2) {
                i2 = 2;
            } else if (consentStatus != 3) {
                i2 = -1;
            } else {
                i2 = 3;
            }
        } else {
            i2 = 1;
        }
        // Mapping: 1 is NOT_REQUIRED, 2 is REQUIRED, 3 is OBTAINED, and any other value is
        // UNKNOWN.
        String consentStatus2 = i2 != 1 ? i2 != 2 ? i2 != 3 ? "UNKNOWN" : "OBTAINED" : "REQUIRED" : "NOT_REQUIRED";
        jSObject.put("status", consentStatus2);
        // A consent form counts as available only while a reference to one is held.
        jSObject.put("isConsentFormAvailable", consentManager.consentInformation.c.c.get() != null);
        jSObject.put("canRequestAds", consentManager.consentInformation.a());
        jSObject.put("privacyOptionsRequirementStatus", ConsentUtils.privacyOptionsStatusName(consentManager.consentInformation.b()));
        pluginCall.resolve(jSObject);
    }

    @Override
    public void requestReview(ReviewResultCallback reviewResultCallback) {
        // Hands the review result back to the plugin, which completes the pending call.
        ReviewPlugin.finishRequest((ReviewPlugin) this.target, (PluginCall) this.payload, reviewResultCallback);
    }
}
