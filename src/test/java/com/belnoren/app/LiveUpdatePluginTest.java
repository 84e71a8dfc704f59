/*
 * Exercises NoturnoLive's bundle lifecycle: what info, ready and apply report, how a waiting
 * download becomes the current bundle in trial, and how an unconfirmed trial rolls back at the
 * next launch or after 150 running seconds. It also covers the bad list and a new APK wiping
 * everything. Tests set state by writing the plugin's NoturnoLive preferences (cur, curOk, prev,
 * pend, bad, binary) or its pend field, then restart the activity and read the result back through
 * state().
 */
package com.belnoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import host.JsSide;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdatePluginTest {
    private final JsSide js = new JsSide(l -> {});

    @Before
    public void firstLaunch() {
        js.start();
    }

    private SharedPreferences.Editor saved() {
        // The plugin's own preferences file; each edit is committed before restart so the new
        // activity reads it at launch.
        return js.activity().getSharedPreferences("NoturnoLive", 0).edit();
    }

    /** A downloaded bundle's folder. */
    private String dir(String id) {
        // Bundles live under files/noturno-ota/b/<id>; the prev-gone case below shows a bundle
        // without its folder is not opened.
        File d = new File(js.activity().getFilesDir(), "noturno-ota/b/" + id);
        d.mkdirs();
        return d.getAbsolutePath();
    }

    /** "bundle trial pending bad | WebView's folder", as info and the bridge tell. */
    private String state() throws Exception {
        JSObject i = js.call("NoturnoLive.info", "{}").getResult();
        // For example, "abcd1 true   | path" means bundle abcd1 in trial, nothing pending, an
        // empty bad list, and the WebView served from abcd1's folder.
        return i.getString("bundle") + " " + i.getBoolean("trial") + " " + i.getString("pending") + " "
                + js.activity().getSharedPreferences("NoturnoLive", 0).getString("bad", "")
                + " | " + js.bridge().getLocalServer().getBasePath();
    }

    @Test
    public void infoReadyAndApplyWithNothingWaiting() throws Exception {
        JSObject info = js.call("NoturnoLive.info", "{}").getResult();
        // With no download yet the game comes from the APK: bundle is builtin and embedded is the
        // id in public/bundle.json.
        assertEquals("{\"native\":1,\"channel\":\"main\",\"bundle\":\"builtin\",\"trial\":false,\"pending\":\"\","
                + "\"embedded\":\"base1\",\"code\":1,\"versionCode\":1}", info.toString());
        assertEquals(info.toString(), js.call("NoturnoLive.ready", "{}").getResult().toString());
        // apply with nothing pending leaves the current bundle alone.
        assertEquals("{\"applied\":false}", js.call("NoturnoLive.apply", "{}").getResult().toString());
    }

    @Test
    public void downloadedBundleIsAppliedNowAndAtTheNextLaunch() throws Exception {
        // As check() leaves a finished download: its folder, and pend pointing at it.
        String a = dir("abcd1");
        // Setting the in-memory field skips the download; apply promotes whatever pend holds.
        ReflectionHelpers.setField(js.bridge().getPlugin("NoturnoLive"), "pend", "abcd1");
        assertEquals("{\"applied\":true,\"bundle\":\"abcd1\"}", js.call("NoturnoLive.apply", "{}").getResult().toString());
        js.advance(1);
        // An applied bundle starts in trial, and only ready turns trial off.
        assertEquals("abcd1 true   | " + a, state());
        js.call("NoturnoLive.ready", "{}");
        assertEquals("abcd1 false   | " + a, state());
        String b = dir("abcd2");
        // A pend saved in preferences is promoted at launch, into trial as well.
        saved().putString("pend", "abcd2").commit();
        js.restart();
        assertEquals("abcd2 true   | " + b, state());
    }

    @Test
    public void trialBundleRollsBackAtNextLaunchAndAfter150sButNotWhilePausedOrConfirmed() throws Exception {
        String a = dir("abcd1");
        dir("abcd2");
        // cur abcd2 was never confirmed (curOk false), so this launch treats its trial as failed:
        // the app goes back to prev abcd1 and abcd2 joins the bad list.
        saved().putString("cur", "abcd2").putBoolean("curOk", false).putString("prev", "abcd1").commit();
        js.restart();
        assertEquals("abcd1 false  abcd2 | " + a, state());
        String c = dir("abcd3");
        saved().putString("pend", "abcd3").commit();
        js.restart();
        // Paused time does not count: 200 s paused and then 149 s running leave abcd3 in trial,
        // and two more seconds pass 150 s and roll it back to abcd1.
        js.pause();
        js.advance(200);
        js.resume();
        js.advance(149);
        assertEquals("abcd3 true  abcd2 | " + c, state());
        js.advance(2);
        assertEquals("abcd1 false  abcd2,abcd3 | " + a, state());
        String d = dir("abcd4");
        saved().putString("pend", "abcd4").commit();
        js.restart();
        // ready before 150 s confirms abcd4, so the timer never rolls it back.
        js.call("NoturnoLive.ready", "{}");
        js.advance(151);
        assertEquals("abcd4 false  abcd2,abcd3 | " + d, state());
    }

    @Test
    public void promoteRollbackAndBadListRules() throws Exception {
        // Rollback with prev's folder gone opens the app's game; the bad list keeps the 20 newest.
        StringBuilder bad = new StringBuilder("x0");
        // Twenty entries, x0 to x19: adding abcd2 drops x0, the oldest, so the list stays at 20.
        for (int i = 1; i < 20; i++) bad.append(",x").append(i);
        dir("abcd2");
        saved().putString("cur", "abcd2").putBoolean("curOk", false).putString("prev", "abcd1")
                .putString("bad", bad.toString()).commit();
        js.restart();
        // prev abcd1 has no folder, so the rollback falls back to builtin and the base path
        // becomes public, the APK's web assets.
        assertEquals("builtin false  " + bad.substring(3) + ",abcd2 | public", state());
        // Back to the app's game marks the bundle bad (moved to the end if listed).
        String a = dir("abcd1");
        // pend "-" asks for the app's game; abcd1, first on the bad list, is moved to its end
        // rather than listed twice.
        saved().putString("cur", "abcd1").putString("pend", "-").putString("bad", "abcd1,x1").commit();
        js.restart();
        assertEquals("builtin false  x1,abcd1 | public", state());
        // Promoting over a confirmed bundle keeps it as prev; over a bundle in trial, it does not.
        dir("abcd1");
        dir("abcd2");
        saved().putString("cur", "abcd1").putString("pend", "abcd2").putString("bad", "").commit();
        js.restart();
        dir("abcd3");
        ReflectionHelpers.setField(js.bridge().getPlugin("NoturnoLive"), "pend", "abcd3");
        js.call("NoturnoLive.apply", "{}");
        // abcd3 was never confirmed, so after 150 s it rolls back to abcd1, kept as prev when
        // abcd2 was promoted; abcd2, still in trial when abcd3 came, did not become prev.
        js.advance(151);
        assertEquals("abcd1 false  abcd3 | " + a, state());
        // A new APK drops every bundle and all state.
        saved().putString("binary", "0/old/0").commit();
        js.restart();
        assertEquals("builtin false   | public", state());
        assertFalse(new File(a).exists());
    }

    @Test
    public void validPath() {
        // 300 characters is the longest accepted path; 301 is refused below.
        for (String p : new String[] {"index.html", "a/b.js", "x".repeat(300)}) {
            assertTrue(p, LiveUpdatePlugin.validPath(p));
        }
        // Refused: null, empty, a leading slash, a backslash, a colon, an empty segment, . or ..
        // segments, a trailing slash, and control characters such as tab and DEL.
        for (String p : new String[] {null, "", "x".repeat(301), "/a", "a\\b", "c:x", "a//b", "./a", "a/", "a/../b",
                "..", "a\tb", "a\u007fb"}) {
            assertFalse(p, LiveUpdatePlugin.validPath(p));
        }
    }
}
