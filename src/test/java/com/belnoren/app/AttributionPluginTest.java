/*
 * Robolectric tests of the NoturnoAttribution plugin, called through JsSide with single-quoted
 * JSON turned into double quotes. They check the install referrer answer; start turning the TikTok
 * SDK on; which events go out and in what order; how consent yes and no act, including during
 * startup; the queue kept before any decision; and the checks and clamping applied to purchases.
 * What was sent is read from TikTokBusinessSdk.log, which is cleared before each case, keeping
 * only its lines that start with "track ".
 */
package com.belnoren.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.android.installreferrer.api.InstallReferrerClient;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.tiktok.TikTokBusinessSdk;

import host.JsSide;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionPluginTest {
    /**
     * A start argument with every id and a yes consent; tests pass it to turn the SDK on.
     */
    private static final String START = "{'appId':'a','tiktokAppId':'b','secret':'c','consent':'yes'}";
    /**
     * Opens a production purchase object; each test closes it with its own fields and "}".
     */
    private static final String BUY = "{'name':'purchase','production':true,";
    private final JsSide js = new JsSide(line -> {});

    @Before
    public void setUp() {
        // The SDK log and the referrer answer are static, so both are reset before each case to
        // keep one test from leaking into the next.
        TikTokBusinessSdk.log.clear();
        InstallReferrerClient.setResponse(null, null);
        js.start();
    }

    private PluginCall call(String method, String json) throws Exception {
        // Every ' becomes ", so test values cannot contain an apostrophe.
        return js.call("NoturnoAttribution." + method, json.replace('\'', '"'));
    }

    private String answer(String method, String json, String key) throws Exception {
        return call(method, json).getResult().get(key).toString();
    }

    /** The events the SDK got, in order. */
    private List<String> sent() {
        // Removes the 6-character "track " prefix, leaving the event name and its details.
        return TikTokBusinessSdk.log.stream().filter(l -> l.startsWith("track "))
                .map(l -> l.substring(6)).collect(Collectors.toList());
    }

    @Test
    public void installReferrerAnswersStatusAndCutReferrer() throws Exception {
        // With no referrer response set, status is expected to be "adiado".
        assertEquals("adiado", answer("installReferrer", "{}", "status"));
        // Code 0 with a 1500-character referrer answers ok, with the referrer cut to its first
        // 1000 characters.
        InstallReferrerClient.setResponse(0, "r".repeat(1500));
        assertEquals("{\"referrer\":\"" + "r".repeat(1000) + "\",\"status\":\"ok\"}",
                call("installReferrer", "{}").getResult().toString());
        String[] statuses = {"indisponivel", "developer", "erro"};
        // Codes 2 to 4 index statuses by code - 2; for example, code 3 gives index 1, "developer".
        for (int code = 2; code <= 4; code++) {
            InstallReferrerClient.setResponse(code, "r");
            assertEquals(statuses[code - 2], answer("installReferrer", "{}", "status"));
        }
    }

    @Test
    public void startTurnsSdkOnSendingInstallOncePerAppDataAndLaunch() throws Exception {
        // The first start, with all ids, answers sdk false; a second start with no arguments
        // answers true.
        assertEquals("false", answer("start", START, "sdk"));
        assertEquals("true", answer("start", "{}", "sdk"));
        // Three start calls over two launches send InstallApp once in all and LaunchAPP once per
        // launch.
        js.restart();
        call("start", START);
        assertEquals(List.of("InstallApp", "LaunchAPP", "LaunchAPP"), sent());
    }

    @Test
    public void consentNoDropsQueuedEvents() throws Exception {
        // An event tracked before any decision waits in the queue; the no that follows discards
        // it, so only start's own two events go out.
        call("track", "{'name':'tutorial'}");
        assertEquals("denied", answer("requestTracking", "{'consent':'no'}", "att"));
        call("start", START);
        assertEquals(List.of("InstallApp", "LaunchAPP"), sent());
    }

    @Test
    public void consentNoStopsSendingAlsoWhenItComesDuringStartup() throws Exception {
        // The start is handled on the next looper turn, with the "no" before the SDK's answer.
        js.bridge().callPluginMethod("NoturnoAttribution", "start", new JSObject(START.replace('\'', '"')));
        // The no arrives before start has finished, and nothing after it, not even start's own
        // events, is expected in the log.
        call("requestTracking", "{'consent':'no'}");
        call("track", "{'name':'tutorial','eventId':'e1'}");
        assertEquals(List.of(), sent());
        // A yes lets e2 through, and the next no stops e3, so e2 is the only line sent in this
        // whole test.
        call("requestTracking", "{'consent':'yes'}");
        call("track", "{'name':'tutorial','eventId':'e2'}");
        call("requestTracking", "{'consent':'no'}");
        call("track", "{'name':'tutorial','eventId':'e3'}");
        assertEquals(List.of("CompleteTutorial id=e2"), sent());
    }

    @Test
    public void tutorialQueuedUntilYesThenSentAsCompleteTutorial() throws Exception {
        // tutorial is sent as CompleteTutorial. The queued e1 goes out right after start's two
        // events and before e2.
        call("track", "{'name':'tutorial','eventId':'e1'}");
        assertEquals(List.of(), sent());
        call("start", START);
        call("track", "{'name':'tutorial','eventId':'e2'}");
        assertEquals(List.of("InstallApp", "LaunchAPP", "CompleteTutorial id=e1", "CompleteTutorial id=e2"), sent());
    }

    @Test
    public void unknownEventRejected() throws Exception {
        assertEquals("evento desconhecido", call("track", "{'name':'bogus'}").getErrorMessage());
    }

    @Test
    public void purchaseSentInCurrencyWithClampedQuantityAndUnitPrice() throws Exception {
        call("start", START);
        // Value 9.9 with quantity 25: quantity is clamped to 10, price is 9.9 / 10 = 0.99, and the
        // currency is upper-cased. Index 2 skips start's two events.
        call("track", BUY + "'value':9.9,'currency':'brl','quantity':25}");
        assertEquals("Purchase {\"value\":9.9,\"content_type\":\"product\",\"contents\":"
                + "[{\"content_id\":\"\",\"quantity\":10,\"price\":0.99}],\"currency\":\"BRL\"}", sent().get(2));
    }

    @Test
    public void purchaseWithoutValueOrNotProductionNotSent() throws Exception {
        call("start", START);
        // Without a value the call is rejected. Without production: true it resolves but sends
        // nothing, so only start's two events are logged.
        assertEquals("compra sem valor", call("track", BUY + "'currency':'brl'}").getErrorMessage());
        assertNotNull(call("track", "{'name':'purchase','value':9.9,'currency':'brl'}").getResult());
        assertEquals(2, sent().size());
    }

    @Test
    public void consentIsExactlyYesOrNoAndEmptyKeepsTheDecision() throws Exception {
        // Only a lower-case yes or no counts; YES, maybe, null and a number each answer
        // notDetermined.
        for (String value : new String[] {"'YES'", "'maybe'", "null", "1"}) {
            assertEquals("notDetermined", answer("requestTracking", "{'consent':" + value + "}", "att"));
        }
        // After a no, an inexact value such as Yes leaves the no in place, so the answer stays
        // denied.
        call("requestTracking", "{'consent':'no'}");
        assertEquals("denied", answer("requestTracking", "{'consent':'Yes'}", "att"));
    }

    @Test
    public void queueHoldsTwentyOnlyWhileUndecided() throws Exception {
        // 25 events before any decision; the expected output shows the queue keeping the first 20,
        // q0 to q19.
        for (int i = 0; i < 25; i++) call("track", "{'name':'first_race','eventId':'q" + i + "'}");
        // "yes" without ids: decided, but the SDK stays off, so new events are dropped.
        call("requestTracking", "{'consent':'yes'}");
        // registration arrives after the decision while the SDK is off, so it is not among the
        // events sent.
        call("track", "{'name':'registration'}");
        call("start", START);
        List<String> sent = sent();
        // 22 is InstallApp and LaunchAPP plus the 20 queued events; q20 to q24 are never sent.
        assertEquals(22, sent.size());
        assertEquals("FirstRace id=q19", sent.get(21));
    }

    @Test
    public void purchaseValidationAndClamping() throws Exception {
        call("start", START);
        // Zero, 100000, a quoted number, a two-letter code and a missing currency are each
        // rejected the same way.
        for (String bad : new String[] {"'value':0,'currency':'usd'", "'value':100000,'currency':'usd'",
                "'value':'9.9','currency':'usd'", "'value':1,'currency':'br'", "'value':1"}) {
            // The bad input doubles as the assertion message, so a failure names the case that
            // failed.
            assertEquals(bad, "compra sem valor", call("track", BUY + bad + "}").getErrorMessage());
        }
        // A code the SDK lacks is sent without currency; quantity 0 counts as 1; eventId cut at 80.
        call("track", BUY + "'value':3,'currency':'xyz','quantity':0,'eventId':'" + "i".repeat(90) + "'}");
        // Price equals the value because quantity counts as 1, and the body has no currency key.
        assertEquals(List.of("InstallApp", "LaunchAPP", "Purchase id=" + "i".repeat(80) + " {\"value\":3,"
                + "\"content_type\":\"product\",\"contents\":[{\"content_id\":\"\",\"quantity\":1,\"price\":3}]}"), sent());
    }

    @Test
    public void advertiserIdCollectedOnlyWithAdIdPermission() throws Exception {
        call("start", START);
        assertFalse(TikTokBusinessSdk.log.get(0).contains("advertiserID"));
        shadowOf(js.activity().getPackageManager()).getInternalMutablePackageInfo("com.belnoren.app")
                .requestedPermissions = new String[] {"android.permission.INTERNET"};
        js.restart();
        call("start", START);
        assertTrue(TikTokBusinessSdk.log.get(3).contains("advertiserIDCollection"));
    }
}
