// Stand-in for the update server behind https://updates.example/ota/ that LiveUpdatePlugin.check
// reads: serves a folder over HTTPS on 127.0.0.1:443, /ota/<path> answering <folder>/<path> (so
// <channel>/manifest.json and f/<sha256>), 404 for anything missing. Its key is the key store the
// build makes with keytool for updates.example, the same file the client is given as its trust
// store (-Djavax.net.ssl.trustStore, -Djavax.net.ssl.trustStorePassword); -Djdk.net.hosts.file
// (target/hosts) resolves updates.example to 127.0.0.1.
package host;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    private final HttpsServer server;

    public UpdateServer(Path folder) throws Exception {
        Path root = folder.toAbsolutePath().normalize();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("javax.net.ssl.trustStore")))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/ota/", ex -> {
            Path f = root.resolve(ex.getRequestURI().getPath().substring("/ota/".length())).normalize();
            boolean found = f.startsWith(root) && Files.isRegularFile(f);
            byte[] body = found ? Files.readAllBytes(f) : new byte[0];
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
