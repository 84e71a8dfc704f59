/*
 * Keeps a Capacitor WebView serving either the web game shipped in the APK assets or a bundle
 * assembled from files on the update server, and moves between them. A `check()` call from
 * JavaScript runs `doCheck()` on the worker thread: it fetches a manifest, passes it through
 * `verify()` and `decide()`, builds the bundle with `assemble()` and records it as pending.
 * `apply()` promotes the pending bundle and reloads, and `ready()` confirms that a trial bundle
 * reached the menu. The cur/prev/pend ids, their sequence numbers, `curOk` and the bad list are
 * guarded by `lock` and written to SharedPreferences after each change. `load()` restores that
 * state and falls back from an unconfirmed bundle, and a main-looper watchdog does the same if
 * `ready()` is not called in time.
 */
package com.belnoren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Live update por arquivos do servidor: confere a assinatura do manifesto,
// monta o pacote e faz o WebView recarregar.
@CapacitorPlugin(name = "NoturnoLive")
public class LiveUpdatePlugin extends Plugin {

    private static final String TAG = "NoturnoLive";
    private static final String PREFS = "NoturnoLive";
    /**
     * No bundle id can equal this marker, because `ID_RE` rejects `-`. It is only ever stored in
     * `pend`, where `promote()` turns it into a switch back to the assets.
     */
    private static final String BUILTIN = "-"; // em pend: voltar ao jogo do app
    static final String APP_ID = "com.belnoren.app";
    /**
     * `decide()` compares this with the manifest's `nativeMin`: a manifest asking for a higher
     * level is skipped with "precisa de app novo".
     */
    static final int NATIVE_LEVEL = 1;

    /**
     * The size limits apply to the sizes declared in the manifest and are checked in `verify()`.
     * `copyHash()` then holds each actual file to its declared size.
     */
    private static final long MAX_FILE_BYTES = 64L * 1024 * 1024;
    private static final long MAX_TOTAL_BYTES = 300L * 1024 * 1024;
    private static final int MAX_FILES = 5000;
    /**
     * Caps the bytes `httpGet()` accepts for the signed manifest envelope.
     */
    private static final int MAX_MANIFEST = 2 * 1024 * 1024;
    /**
     * 150 000 ms is the 150 s a trial bundle gets to call `ready()` before `watchdogExpired()`
     * reverts it.
     */
    private static final long READY_TIMEOUT_MS = 150_000;

    /**
     * Base64 X.509 encoding of the EC public key that `verify()` uses with SHA256withECDSA on the
     * manifest text.
     */
    static final String PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEbQzJSuqPUTI6JQm/8EiI5YjBVLxX5CfehzBtqwU9U3vWxuLEzWT3XUqc6nvWtg8Sv/Y0QyiDiGAMstL/UeMfww==";

    /**
     * Matches the 64 lowercase hex characters that `copyHash()` produces with `%02x`, so a
     * manifest hash and a computed hash compare equal as strings.
     */
    private static final java.util.regex.Pattern SHA_RE =
        java.util.regex.Pattern.compile("^[0-9a-f]{64}$");
    /**
     * Bundle ids become directory and file names (`b/<id>`, `tmp-<id>`, `idx-<id>.json`) and items
     * of the comma-joined bad list, so they are limited to 4–20 lowercase letters or digits.
     */
    private static final java.util.regex.Pattern ID_RE =
        java.util.regex.Pattern.compile("^[0-9a-z]{4,20}$");

    /**
     * Guards every bundle-state field and `checking`. These are touched from plugin calls, the
     * worker thread and the main-looper watchdog.
     */
    private final Object lock = new Object();
    /**
     * A single thread runs `runCheck()` and `cleanup()` one after another, so one never runs
     * alongside the other.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Holds the exact callback posted by `startWatchdog()`, so `stopWatchdog()` can remove it from
     * `main`.
     */
    private Runnable watchdog;

    /**
     * Set under `lock` in `check()` and cleared in `runCheck()`'s finally block. While it is true,
     * `cleanup()` returns without deleting anything.
     */
    private boolean checking = false;
    /**
     * Written by the pause and resume handlers without `lock` and read by `watchdogExpired()`.
     */
    private boolean resumed = true;
    private String channel = "";
    private String embeddedId = "";
    private long embeddedSeq = 0;
    private long embeddedCode = 0;
    private String binary = "";       // "versionCode/versionName/lastUpdateTime" do APK
    /**
     * `cur` is the bundle being served, with `""` meaning the assets. `curOk` false means it is on
     * trial until `ready()`. `prev` is the last confirmed bundle to fall back to. `pend` is a
     * downloaded bundle waiting for `apply()` or the next `load()`, or `BUILTIN`.
     */
    private String cur = "";
    private boolean curOk = true;
    private long curSeq = 0;
    private String prev = "";
    private long prevSeq = 0;
    private String pend = "";
    private long pendSeq = 0;
    /**
     * Ids that failed or were pulled back. `decide()` never downloads them again, and `addBad()`
     * keeps at most 20 of them, dropping the oldest first.
     */
    private final List<String> bad = new ArrayList<>();

    /**
     * Restores state in a fixed order. It reads the embedded info first, then under `lock` wipes
     * bundles on an APK change, falls back from an unconfirmed bundle, drops a pending id whose
     * folder is gone, promotes, and drops a current id whose folder is gone. Only then does it
     * save the state and the base path. A pending bundle promoted here starts as a trial, so the
     * watchdog is armed. For example, with pend=`abcd` and cur=`""`, `promote()` leaves cur=`abcd`
     * with curOk false, so watch is true.
     */
    @Override
    public void load() {
        readEmbedded();
        boolean watch = false;
        synchronized (lock) {
            loadState();

            // Atualização nova do APK: descarta pacotes antigos.
            String bid = binaryId();
            if (!bid.equals(binary)) {
                deleteRec(root());
                resetState();
                binary = bid;
            }

            // pacote não chegou ao menu principal: volta ao anterior e pune.
            if (!cur.isEmpty() && !curOk) {
                Log.w(TAG, "pacote " + cur + " não chegou ao menu: volta ao anterior");
                addBad(cur);
                if (!prev.isEmpty() && !prev.equals(cur) && dirOf(prev).isDirectory()) {
                    cur = prev;
                    curOk = true;
                    curSeq = prevSeq;
                } else {
                    toBuiltin();
                }
            }

            // Se a pasta do pacote esperando sumiu, esquece esse pacote.
            if (!pend.isEmpty() && !pend.equals(BUILTIN) && !dirOf(pend).isDirectory()) {
                pend = "";
                pendSeq = 0;
            }
            promote();
            // Covers a current folder removed outside this code; serving resets to the assets.
            if (!cur.isEmpty() && !dirOf(cur).isDirectory()) {
                cur = "";
                curOk = true;
                curSeq = 0;
            }
            saveState();
            persistBasePath();

            // Computed under `lock` but acted on after it is released, because `startWatchdog()`
            // posts to `main`.
            watch = !cur.isEmpty() && !curOk;
        }
        // Runs after the state is saved, so `cleanup()` sees the final cur, prev and pend.
        worker.execute(this::cleanup);
        if (watch) startWatchdog();
        Log.i(TAG, "abrindo com "
            + (cur.isEmpty() ? "o jogo do app (" + embeddedId + ")" : "o pacote " + cur + (watch ? " (em teste)" : "")));
    }

    @Override
    public void handleOnResume() {
        // Resuming re-arms a full 150 s for a trial bundle. `startWatchdog()` cancels any callback
        // already posted, so only one is pending.
        resumed = true;
        boolean watch;
        synchronized (lock) { watch = !cur.isEmpty() && !curOk; }
        if (watch) startWatchdog();
    }

    @Override
    public void handleOnPause() {
        // Com o app pausado, o watchdog não volta o pacote.
        resumed = false;
    }

    // ──────────────────────────── métodos chamados pelo JavaScript ────────────────────────────

    @PluginMethod
    public void info(PluginCall call) {
        call.resolve(infoObj());
    }

    /**
     * Called by the page once the menu opens. A trial bundle becomes confirmed and also becomes
     * `prev`, so a later failing bundle falls back to it. The `cleanup()` that follows may then
     * delete the older `prev` folder.
     */
    @PluginMethod
    public void ready(PluginCall call) {
        synchronized (lock) {
            if (!cur.isEmpty() && !curOk) {
                curOk = true;
                prev = cur;
                prevSeq = curSeq;
                saveState();
                Log.i(TAG, "pacote " + cur + " confirmado (menu abriu)");
            }
        }
        stopWatchdog();
        worker.execute(this::cleanup);
        call.resolve(infoObj());
    }

    @PluginMethod
    public void check(PluginCall call) {
        // The flag is taken under `lock` so that two quick calls cannot both queue a check. The
        // second one is answered `busy` right away.
        synchronized (lock) {
            if (checking) {
                JSObject r = new JSObject();
                r.put("status", "busy");
                call.resolve(r);
                return;
            }
            checking = true;
        }
        worker.execute(() -> runCheck(call));
    }

    /**
     * With nothing pending it answers `applied: false`. Otherwise `promote()` runs, and `target`
     * is read under `lock` so the reload uses the id just saved. A promoted `BUILTIN` leaves cur
     * empty and curOk true, so no trial starts and any watchdog is stopped.
     */
    @PluginMethod
    public void apply(PluginCall call) {
        String target;
        boolean watch;
        synchronized (lock) {
            if (pend.isEmpty()) {
                JSObject r = new JSObject();
                r.put("applied", false);
                call.resolve(r);
                return;
            }
            promote();
            saveState();
            persistBasePath();
            target = cur;
            watch = !cur.isEmpty() && !curOk;   // recém-trocado: teste de abertura
        }
        JSObject r = new JSObject();
        r.put("applied", true);
        r.put("bundle", target.isEmpty() ? "builtin" : target);
        call.resolve(r);
        Log.i(TAG, "aplicando " + (target.isEmpty() ? "o jogo do app" : "o pacote " + target));
        // Recarrega 150 ms depois de responder.
        main.postDelayed(() -> reloadTo(target), 150);
        if (watch) startWatchdog(); else stopWatchdog();
    }

    private void reloadTo(String target) {
        // An empty id means the assets. `hostAssets("public")` points the local server back at
        // them, and the reload is posted to the WebView's own thread.
        if (target.isEmpty()) {
            // Volta aos arquivos de assets/public e recarrega.
            com.getcapacitor.Bridge bridge = getBridge();
            com.getcapacitor.WebViewLocalServer server = bridge.getLocalServer();
            server.hostAssets("public");
            bridge.getWebView().post(() -> bridge.getWebView().reload());
        } else {
            getBridge().setServerBasePath(dirOf(target).getAbsolutePath());
        }
    }

    /**
     * Any exception from `doCheck()` becomes `status: error` with its message. `checking` is
     * cleared in finally before resolving, so JavaScript can call `check()` again right after the
     * answer.
     */
    private void runCheck(PluginCall call) {
        JSObject r;
        try {
            r = doCheck();
        } catch (Exception e) {
            Log.w(TAG, "conferência falhou: " + e.getMessage());
            r = new JSObject();
            r.put("status", "error");
            r.put("why", String.valueOf(e.getMessage()));
        } finally {
            synchronized (lock) { checking = false; }
        }
        call.resolve(r);
    }

    // ──────────────────────────── conferência e baixada ────────────────────────────

    /** Decide o que fazer sem baixar nada. */
    private String[] decide(JSONObject m) throws JSONException {
        // Rollback is tested first because `verify()` does not require `id`, `seq` rules beyond
        // positivity or `nativeMin` on rollback manifests. The caller holds `lock`, since cur,
        // pend and bad are read here. The result is `[action, reason]` with action `none`, `reset`
        // or `download`.
        if (m.optBoolean("rollback", false)) {
            if (cur.isEmpty() && (pend.isEmpty() || pend.equals(BUILTIN))) {
                return new String[] { "none", "já está no jogo do app" };
            }
            return new String[] { "reset", "servidor mandou voltar ao jogo do app" };
        }
        // A pending `BUILTIN` blocks every download until `apply()` or the next launch carries it
        // out.
        if (pend.equals(BUILTIN)) {
            return new String[] { "none", "voltando ao jogo do app" };
        }
        if (m.getInt("nativeMin") > NATIVE_LEVEL) {
            return new String[] { "none", "precisa de app novo" };
        }
        String id = m.getString("id");
        long seq = m.getLong("seq");
        if (bad.contains(id)) return new String[] { "none", "pacote marcado como ruim" };
        if (id.equals(cur) || id.equals(pend)) {
            return new String[] { "none", "já tem este pacote" };
        }
        if (id.equals(embeddedId)) {
            return new String[] { "none", "é o jogo que veio no app" };
        }
        // Example: with cur empty and embeddedSeq 7, seq 7 gives "mais velho". With seq 9 already
        // pending, seq 8 or 9 gives "já tem um mais novo". Seq 10 gives download and later
        // replaces the pending id.
        long floor = cur.isEmpty() ? embeddedSeq : curSeq;
        if (seq <= floor) return new String[] { "none", "pacote mais velho que o atual" };
        if (!pend.isEmpty() && seq <= pendSeq) {
            return new String[] { "none", "já tem um mais novo esperando" };
        }
        return new String[] { "download", "pacote novo" };
    }

    /**
     * Fetches, verifies and decides, then for `download` assembles the bundle outside `lock` and
     * records it as pending. The reason text from `decide()` is passed back as `why`.
     */
    private JSObject doCheck() throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException, JSONException {
        JSObject out = new JSObject();
        // `readEmbedded()` leaves `channel` empty when `bundle.json` is missing or has no channel,
        // and then no request is made.
        if (channel.isEmpty()) {
            out.put("status", "none");
            out.put("why", "app sem etiqueta do jogo");
            return out;
        }
        // The timestamp makes each manifest URL distinct. `open()` also sends no-cache and
        // disables caches.
        byte[] raw = httpGet("https://updates.example/ota/" + channel + "/manifest.json?t="
            + System.currentTimeMillis(), MAX_MANIFEST);
        JSONObject m = verify(raw);
        String[] d;
        synchronized (lock) {
            d = decide(m);
            // Only `pend` changes here. The switch to the assets happens in `promote()`, on the
            // next `apply()` or the next `load()`.
            if (d[0].equals("reset")) {
                // O jogo do app entra no próximo apply() ou na próxima abertura.
                pend = BUILTIN;
                pendSeq = 0;
                saveState();
            }
        }
        if (d[0].equals("reset")) {
            out.put("status", "ready");
            out.put("reset", true);
            out.put("why", d[1]);
            return out;
        }
        if (d[0].equals("none")) {
            out.put("status", "none");
            out.put("why", d[1]);
            return out;
        }
        String id = m.getString("id");
        long seq = m.getLong("seq");
        long t0 = System.currentTimeMillis();
        // Runs without `lock` because it does network and disk work. `pend` is set only after the
        // bundle folder exists.
        long[] stats = assemble(m);
        synchronized (lock) {
            pend = id;
            pendSeq = seq;
            saveState();
        }
        cleanup();
        Log.i(TAG, "pacote " + id + " pronto: " + stats[0] + " arquivo(s) baixado(s), "
            + stats[1] + " bytes, " + (System.currentTimeMillis() - t0) + " ms");
        out.put("status", "ready");
        out.put("id", id);
        out.put("version", m.optString("version", ""));
        // Counts only bytes fetched from the server. Files reused from the current bundle or the
        // assets are not included.
        out.put("downloaded", stats[1]);
        return out;
    }

    /** Monta o pacote na pasta tmp- e troca a pasta de uma vez só. */
    private long[] assemble(JSONObject m) throws IOException, JSONException {
        // Each file is taken from the first source whose copy hashes to the manifest value: the
        // current bundle (via its index), then the APK assets, then the server by hash. A server
        // file that does not match throws and abandons the whole bundle.
        String id = m.getString("id");
        File tmp = new File(root(), "tmp-" + id);
        deleteRec(tmp);
        if (!tmp.mkdirs()) throw new IOException("sem espaço/pasta");
        // The trailing separator makes the prefix test exact. For example, a destination resolving
        // into a sibling folder named `tmp-abcde` does not match the prefix of `tmp-abcd`.
        String canonical = tmp.getCanonicalPath() + File.separator;

        String current;
        synchronized (lock) {
            current = cur;
        }
        // `readIndex()` returns null when the index file is missing or unreadable, and then step 1
        // is skipped for every file.
        Map<String, String> curIndex = current.isEmpty() ? null : readIndex(current);
        File curDir = current.isEmpty() ? null : dirOf(current);

        JSONObject files = m.getJSONObject("files");
        JSONObject index = new JSONObject();
        long n = 0, bytes = 0;
        try {
            Iterator<String> it = files.keys();
            while (it.hasNext()) {
                String path = it.next();
                JSONArray e = files.getJSONArray(path);
                String hash = e.getString(0);
                long size = e.getLong(1);
                File dst = new File(tmp, path);
                if (!dst.getCanonicalPath().startsWith(canonical)) {
                    throw new SecurityException("caminho fora do pacote: " + path);
                }
                File dstParent = dst.getParentFile();
                if (dstParent != null && !dstParent.isDirectory() && !dstParent.mkdirs()) {
                    throw new IOException("pasta: " + path);
                }

                boolean done = false;
                // 1) arquivo igual no pacote atual
                if (curIndex != null && hash.equals(curIndex.get(path))) {
                    File src = new File(curDir, path);
                    // A length that differs from the declared size cannot match, so the copy is
                    // not tried.
                    if (src.isFile() && src.length() == size) {
                        try (InputStream in = new FileInputStream(src)) {
                            // `copyHash()` opens `dst` with a fresh `FileOutputStream`, so a
                            // failed attempt's partial data is overwritten by the next source.
                            done = hash.equals(copyHash(in, dst, size));
                        } catch (IOException ex) {
                            done = false;
                        }
                    }
                }
                // 2) arquivo igual no app
                if (!done) {
                    // `open()` throws when the asset does not exist, which only sets `done` false.
                    try (InputStream in = getContext().getAssets().open("public/" + path)) {
                        done = hash.equals(copyHash(in, dst, size));
                    } catch (IOException ex) {
                        done = false;
                    }
                }
                // 3) baixa do servidor
                if (!done) {
                    // Files are addressed by their hash, so the same content has one URL across
                    // bundles.
                    String got = download("https://updates.example/ota/f/" + hash, dst, size);
                    if (!hash.equals(got)) {
                        throw new SecurityException("arquivo não confere com o manifesto: " + path);
                    }
                    n++;
                    bytes += size;
                }
                // Recorded for every file whatever its source, so the next `assemble()` can reuse
                // all of them.
                index.put(path, hash);
            }

            File dir = dirOf(id);
            // Removes any old folder of the same id, so `renameTo` has nothing in its way.
            deleteRec(dir);
            File dirParent = dir.getParentFile();
            if (dirParent != null && !dirParent.isDirectory() && !dirParent.mkdirs()) {
                throw new IOException("pasta b/");
            }
            // The index is named after the id, so `cleanup()` keeps it as long as the bundle's
            // folder is kept.
            writeFile(new File(root(), "idx-" + id + ".json"), index.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(dir)) throw new IOException("não consegui mover o pacote");
        } finally {
            // On failure this removes the partly built folder. After a successful rename `tmp` no
            // longer exists and `deleteRec()` returns at once.
            deleteRec(tmp);
        }
        return new long[] { n, bytes };
    }

    private String download(String url, File dst, long size) throws IOException {
        HttpURLConnection c = open(url);
        try (InputStream in = c.getInputStream()) {
            return copyHash(in, dst, size);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Writes and hashes in one pass and returns lowercase hex. It returns `""` when the stream is
     * longer or shorter than `size`, which never equals a valid hash. Example: with size 10 and 12
     * bytes arriving, total reaches 12 and it returns before writing that chunk.
     */
    private static String copyHash(InputStream in, File dst, long size) throws IOException {
        MessageDigest md;
        try { md = MessageDigest.getInstance("SHA-256"); } catch (Exception e) { throw new IOException(e); }
        long total = 0;
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[65536];
            int r;
            while ((r = in.read(buf)) > 0) {
                total += r;
                if (total > size) return ""; // grande demais
                md.update(buf, 0, r);
                out.write(buf, 0, r);
            }
        }
        if (total != size) return "";
        StringBuilder hex = new StringBuilder();
        for (byte by : md.digest()) hex.append(String.format("%02x", by));
        return hex.toString();
    }

    // ──────────────────────────── limpeza ────────────────────────────

    /** Apaga o que não é necessário. Pula se uma baixada estiver rodando. */
    private void cleanup() {
        // Returns early during a check so the folders of a bundle being assembled are not deleted.
        // The keep set may hold `""` or `BUILTIN`, and these match no folder.
        HashSet<String> keep = new HashSet<>();
        synchronized (lock) {
            if (checking) return;
            keep.add(cur);
            keep.add(prev);
            keep.add(pend);
        }
        File[] dirs = new File(root(), "b").listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                if (!keep.contains(d.getName())) deleteRec(d);
            }
        }
        // `tmp-` folders are left only by interrupted assemblies. For `idx-abcd.json` (13
        // characters), `substring(4, 8)` gives `abcd`, which is then looked up in the keep set.
        File[] top = root().listFiles();
        if (top != null) {
            for (File f : top) {
                String name = f.getName();
                if (name.startsWith("tmp-")) {
                    deleteRec(f);
                } else if (name.startsWith("idx-") && name.endsWith(".json")
                            && !keep.contains(name.substring(4, name.length() - 5))) {
                    deleteRec(f);
                }
            }
        }
    }

    // ──────────────────────────── estado ────────────────────────────

    /** Se o pacote em teste não confirmar a abertura em 150 s, volta ao anterior. */
    private void startWatchdog() {
        // Cancels any earlier callback first, so at most one expiry is pending.
        stopWatchdog();
        watchdog = this::watchdogExpired;
        main.postDelayed(watchdog, READY_TIMEOUT_MS);
    }

    private void watchdogExpired() {
        // Enquanto a Activity está pausada, o watchdog não interpreta o travamento.
        if (!resumed) return;
        String target;
        boolean rolled;
        synchronized (lock) {
            // Re-checked under `lock` because `ready()` may have confirmed the bundle after the
            // callback was posted. The fallback steps match those in `load()`.
            rolled = !cur.isEmpty() && !curOk;
            if (rolled) {
                Log.w(TAG, "pacote " + cur + " não abriu o menu em 150 s: volta ao anterior");
                addBad(cur);
                if (!prev.isEmpty() && !prev.equals(cur) && dirOf(prev).isDirectory()) {
                    cur = prev;
                    curOk = true;
                    curSeq = prevSeq;
                } else {
                    toBuiltin();
                }
                saveState();
                persistBasePath();
            }
            target = cur;
        }
        // Runs on the main looper, and the reload outside `lock` follows the same two branches as
        // `reloadTo()`.
        if (rolled) {
            if (target.isEmpty()) {
                com.getcapacitor.Bridge bridge = getBridge();
                com.getcapacitor.WebViewLocalServer server = bridge.getLocalServer();
                server.hostAssets("public");
                bridge.getWebView().post(() -> bridge.getWebView().reload());
            } else {
                getBridge().setServerBasePath(dirOf(target).getAbsolutePath());
            }
            worker.execute(this::cleanup);
        }
    }

    private void stopWatchdog() {
        if (watchdog != null) main.removeCallbacks(watchdog);
        watchdog = null;
    }

    /** Troca o pacote atual pelo que está esperando. */
    private void promote() {
        // The caller holds `lock`. A pending `BUILTIN` puts the current bundle on the bad list, so
        // `decide()` won't fetch it again, and clears cur and prev.
        if (pend.isEmpty()) return;
        if (pend.equals(BUILTIN)) {
            if (!cur.isEmpty()) addBad(cur);
            toBuiltin();
            pend = "";
            pendSeq = 0;
        } else {
            // `prev` moves only from a confirmed bundle, so an unconfirmed one never becomes the
            // fallback. Example: cur=A confirmed and pend=B give prev=A and cur=B on trial.
            if (!cur.isEmpty() && curOk) {
                prev = cur;
                prevSeq = curSeq;
            }
            cur = pend;
            curOk = false;
            curSeq = pendSeq;
            pend = "";
            pendSeq = 0;
        }
    }

    /** Grava em CapWebViewSettings a pasta do pacote atual ("" = jogo do app). */
    private void persistBasePath() {
        // `commit()` writes synchronously, so the path is stored before a reload or the process
        // ending.
        SharedPreferences p = getContext().getSharedPreferences("CapWebViewSettings",
            Context.MODE_PRIVATE);
        p.edit().putString("serverBasePath",
            cur.isEmpty() ? "" : dirOf(cur).getAbsolutePath()).commit();
    }

    private void readEmbedded() {
        // Fields keep their empty or zero defaults on any failure.
        try (InputStream in = getContext().getAssets().open("public/bundle.json")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int r;
            while ((r = in.read(buf)) > 0) b.write(buf, 0, r);
            JSONObject e = new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
            channel = e.optString("channel", "");
            embeddedId = e.optString("id", "");
            embeddedSeq = e.optLong("seq", 0);
            embeddedCode = e.optLong("code", 0);
        } catch (Exception e) {
            Log.w(TAG, "app sem bundle.json: sem atualização pelo ar");
        }
    }

    private void loadState() {
        // The defaults describe a first run: serving the assets, confirmed, nothing pending.
        SharedPreferences p = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        binary = p.getString("binary", "");
        cur = p.getString("cur", "");
        curOk = p.getBoolean("curOk", true);
        curSeq = p.getLong("curSeq", 0);
        prev = p.getString("prev", "");
        prevSeq = p.getLong("prevSeq", 0);
        pend = p.getString("pend", "");
        pendSeq = p.getLong("pendSeq", 0);
        bad.clear();
        // Splitting `""` yields one empty item, which the `isEmpty` test skips.
        for (String id : p.getString("bad", "").split(",")) {
            if (!id.isEmpty()) bad.add(id);
        }
    }

    /**
     * The bad list is stored comma-joined, which works because `ID_RE` ids contain no commas.
     * `commit()` makes the write synchronous.
     */
    private void saveState() {
        StringBuilder b = new StringBuilder();
        for (String id : bad) {
            if (b.length() > 0) b.append(',');
            b.append(id);
        }
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("binary", binary)
            .putString("cur", cur)
            .putBoolean("curOk", curOk)
            .putLong("curSeq", curSeq)
            .putString("prev", prev)
            .putLong("prevSeq", prevSeq)
            .putString("pend", pend)
            .putLong("pendSeq", pendSeq)
            .putString("bad", b.toString())
            .commit();
    }

    private void resetState() {
        cur = "";
        curOk = true;
        curSeq = 0;
        prev = "";
        prevSeq = 0;
        pend = "";
        pendSeq = 0;
        bad.clear();
    }

    private void addBad(String id) {
        // Removing first moves a repeated id to the end, so the oldest stays at index 0. A 21st id
        // drops that one.
        bad.remove(id);
        bad.add(id);
        while (bad.size() > 20) bad.remove(0);
    }

    /**
     * `prev` is cleared too, so nothing remains to fall back to except the assets. `pend` and the
     * bad list are left as they are.
     */
    private void toBuiltin() {
        cur = "";
        curOk = true;
        curSeq = 0;
        prev = "";
        prevSeq = 0;
    }

    /**
     * Returns `"?"` when the package info can't be read. A stable `"?"` does not trigger a wipe on
     * every launch.
     */
    private String binaryId() {
        try {
            PackageInfo pi = getContext().getPackageManager()
                .getPackageInfo(getContext().getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode;
            return code + "/" + pi.versionName + "/" + pi.lastUpdateTime;
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * Layout under the app's files dir: `b/<id>` bundle folders, plus `tmp-<id>` and
     * `idx-<id>.json` at the top level.
     */
    private File root() {
        return new File(getContext().getFilesDir(), "noturno-ota");
    }

    private File dirOf(String id) {
        return new File(new File(root(), "b"), id);
    }

    private Map<String, String> readIndex(String id) {
        // Any read or parse failure returns null instead of a partial map.
        Map<String, String> m = new HashMap<>();
        try {
            byte[] raw = readFile(new File(root(), "idx-" + id + ".json"));
            JSONObject o = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String k = it.next();
                m.put(k, o.getString(k));
            }
            return m;
        } catch (Exception ex) {
            return null;
        }
    }

    private JSObject infoObj() {
        JSObject o = new JSObject();
        synchronized (lock) {
            o.put("native", NATIVE_LEVEL);
            o.put("channel", channel);
            o.put("bundle", cur.isEmpty() ? "builtin" : cur);
            o.put("trial", !cur.isEmpty() && !curOk);
            // The `BUILTIN` marker is reported as `builtin`, the same word used for an empty
            // `cur`.
            o.put("pending", pend.isEmpty() ? "" : pend.equals(BUILTIN) ? "builtin" : pend);
            o.put("embedded", embeddedId);
            o.put("code", embeddedCode);
            o.put("versionCode", versionCode());
        }
        return o;
    }

    private long versionCode() {
        try {
            PackageInfo pi = getContext().getPackageManager()
                .getPackageInfo(getContext().getPackageName(), 0);
            // `versionCode` is the int field used before API 28.
            return Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // ──────────────────────────── http e validação ────────────────────────────

    private HttpURLConnection open(String url) throws IOException {
        // Only https URLs under the update site's prefix are opened. Redirects are off, so a 3xx
        // response fails the 200 test and throws.
        URL u = new URL(url);
        if (!"https".equals(u.getProtocol())) throw new SecurityException("só https");
        if (!url.startsWith("https://updates.example/ota/")) {
            throw new SecurityException("endereço fora do site do jogo");
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(20000);
        c.setReadTimeout(30000);
        c.setUseCaches(false);
        c.setRequestProperty("Cache-Control", "no-cache");
        c.setRequestProperty("User-Agent", "NoturnoLive/1");
        int code = c.getResponseCode();
        // Disconnects before throwing, because the caller never receives the connection.
        if (code != 200) {
            c.disconnect();
            throw new IOException("HTTP " + code);
        }
        return c;
    }

    private byte[] httpGet(String url, int limit) throws IOException {
        HttpURLConnection c = open(url);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int r;
            while ((r = in.read(buf)) > 0) {
                b.write(buf, 0, r);
                // The size is tested after each write, so up to one 16 KiB buffer beyond `limit`
                // is read before it throws.
                if (b.size() > limit) throw new IOException("resposta grande demais");
            }
            return b.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readFile(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int r;
            while ((r = in.read(buf)) > 0) b.write(buf, 0, r);
            return b.toByteArray();
        }
    }

    private static void writeFile(File f, byte[] data) throws IOException {
        try (OutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    /**
     * Deletes children before their folder. `listFiles()` is null for a plain file, and failed
     * deletes are ignored.
     */
    private static void deleteRec(File f) {
        if (f == null || !f.exists()) return;
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) deleteRec(k);
        }
        f.delete();
    }

    /** Confere a assinatura e o conteúdo do manifesto. */
    private JSONObject verify(byte[] raw) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException, JSONException {
        // The signature covers the exact UTF-8 bytes of the inner string `m`, which is parsed only
        // after it verifies.
        JSONObject envelope = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        String m = envelope.getString("m");
        byte[] sig = Base64.decode(envelope.getString("sig"), Base64.DEFAULT);

        PublicKey key = KeyFactory.getInstance("EC").generatePublic(
            new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(key);
        s.update(m.getBytes(StandardCharsets.UTF_8));
        if (!s.verify(sig)) throw new SecurityException("assinatura inválida");

        JSONObject o = new JSONObject(m);
        if (o.getInt("v") != 1) throw new IOException("versão de manifesto desconhecida");
        if (!APP_ID.equals(o.getString("app"))) throw new IOException("manifesto de outro app");
        if (!channel.equals(o.getString("channel"))) throw new IOException("manifesto de outro canal");
        long seq = o.getLong("seq");
        if (seq <= 0) throw new IOException("seq inválido");

        // Rollback manifests skip every id, nativeMin and file check, which is why `decide()`
        // handles them before reading `id`.
        if (!o.optBoolean("rollback", false)) {
            String id = o.getString("id");
            if (!ID_RE.matcher(id).matches()) throw new IOException("id inválido");
            if (o.getInt("nativeMin") < 0) throw new IOException("nativeMin inválido");

            JSONObject files = o.getJSONObject("files");
            // An empty file list is rejected as well as one over `MAX_FILES`, and `index.html`
            // must be among the keys.
            if (files.length() == 0 || files.length() > MAX_FILES) {
                throw new IOException("lista de arquivos inválida");
            }
            long total = 0;
            Iterator<String> it = files.keys();
            while (it.hasNext()) {
                String path = it.next();
                if (!validPath(path)) throw new IOException("caminho inválido: " + path);
                JSONArray e = files.getJSONArray(path);
                String hash = e.getString(0);
                long size = e.getLong(1);
                if (!SHA_RE.matcher(hash).matches() || size < 0 || size > MAX_FILE_BYTES) {
                    throw new IOException("arquivo inválido: " + path);
                }
                total += size;
            }
            if (total > MAX_TOTAL_BYTES) throw new IOException("pacote grande demais");
            if (!files.has("index.html")) throw new IOException("pacote sem index.html");
        }
        return o;
    }

    /**
     * Public and static so the path rules can be used without a plugin instance. A path is
     * accepted only if it is relative and has at most 300 characters, with no backslash, colon,
     * empty segment, `.` or `..`, or control character.
     */
    public static boolean validPath(String p) {
        if (p == null || p.isEmpty() || p.length() > 300) return false;
        if (p.startsWith("/") || p.contains("\\") || p.contains(":") || p.contains("//")) return false;
        for (int i = 0; i < p.length(); i++) {
            char ch = p.charAt(i);
            if (ch < 0x20 || ch == 0x7f) return false;
        }
        // The `-1` limit keeps trailing empty segments. For example, `a/b/` splits into `a`, `b`
        // and `""` and is rejected, and `a/../b` fails on `..`.
        for (String part : p.split("/", -1)) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) return false;
        }
        return true;
    }
}
