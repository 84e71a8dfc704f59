/*
 * Runs NoturnoLive.check against a local update server that serves files from a temporary folder,
 * and matches the status and why fields of the answer. The three cases are a bundle.json without
 * channel, no manifest on the server, and a manifest signed by a key that is not the app's. Each
 * test launches the app only inside check(), so a shadow or a file written to the served folder is
 * already in place when the plugin runs.
 */
package com.belnoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import host.JsSide;
import host.UpdateServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;

// NoturnoLive.check through MainActivity and the bridge, against the update-server stand-in (host.UpdateServer).
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateCheckTest {
    /**
     * The folder the server serves, new for each test and deleted by TemporaryFolder afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private UpdateServer server;
    private final JsSide js = new JsSide(line -> { });

    @Before
    public void up() throws Exception {
        // Each test gets its own server on its own folder, and down() stops it after the test.
        server = new UpdateServer(dir.getRoot().toPath());
    }

    @After
    public void down() {
        server.stop();
    }

    private JSONObject check() throws Exception {
        // Starting here, not in @Before, lets a test first write its manifest or apply its assets
        // shadow.
        js.start();
        return js.call("NoturnoLive.check", "{}").getResult();
    }

    /** The app's assets, but public/bundle.json without channel. */
    @Implements(AssetManager.class)
    public static class NoChannel extends ShadowArscAssetManager14 {
        @RealObject AssetManager real;

        @Implementation
        protected InputStream open(String name) throws IOException {
            if (name.equals("public/bundle.json")) {
                // The id and seq are kept and only channel is missing.
                return new ByteArrayInputStream("{\"id\":\"base1\",\"seq\":1}".getBytes(StandardCharsets.UTF_8));
            }
            return real.open(name, AssetManager.ACCESS_STREAMING);
        }
    }

    @Test
    @Config(shadows = NoChannel.class)
    public void checkWithoutChannel() throws Exception {
        JSONObject r = check();
        assertEquals("none", r.getString("status"));
        assertEquals("app sem etiqueta do jogo", r.getString("why"));
    }

    @Test
    public void checkWithNoManifest() throws Exception {
        // The served folder is empty here, so the manifest request gets HTTP 404, which check
        // reports as an error whose why contains that code.
        JSONObject r = check();
        assertEquals("error", r.getString("status"));
        assertTrue(r.getString("why"), r.getString("why").contains("HTTP 404"));
    }

    @Test
    public void checkRefusesManifestSignedHere() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        // A key made here: the app's fixed public key must refuse what it signs.
        KeyPair k = g.generateKeyPair();
        String m = "{\"v\":1,\"app\":\"com.belnoren.app\",\"channel\":\"main\",\"seq\":9,\"rollback\":true}";
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(k.getPrivate());
        s.update(m.getBytes(StandardCharsets.UTF_8));
        // The envelope holds the manifest text as m and the Base64 signature as sig; the signature
        // covers exactly the UTF-8 bytes of m.
        JSONObject env = new JSONObject().put("m", m).put("sig", Base64.getEncoder().encodeToString(s.sign()));
        Path main = Files.createDirectories(dir.getRoot().toPath().resolve("main"));
        // Written under main, the channel the app reports, so the server answers with this file
        // instead of 404.
        Files.writeString(main.resolve("manifest.json"), env.toString());
        JSONObject r = check();
        assertEquals(r.toString(), "error", r.getString("status"));
        assertEquals("assinatura inválida", r.getString("why"));
    }
}
