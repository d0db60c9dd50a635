// Stand-in for the app's update server behind AppConstants' fixed host, which can't be had here.
// It serves GET /autotracks/version.php (whatever the query) from a JSON file and /autotracks/app.apk
// from a file, both given when it starts, and 404 for anything else, over TLS with a key for that host
// that keytool makes into the given keystore file when it isn't there yet. The app reaches it through
// the JVM's https.proxyHost/https.proxyPort (127.0.0.1 and this port), where each CONNECT is tunnelled
// to the TLS server, and trusts the key through javax.net.ssl.trustStore (that keystore file).
// Start: java stubs/server/updateserver/UpdateServer.java PORT KEYSTORE VERSION_JSON APK
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer implements Closeable {
    private static final String HOST = "tracks-server.example";
    private static final String PASSWORD = "update-server";

    private final HttpsServer server;
    private final ServerSocket proxy;

    private UpdateServer(HttpsServer server, ServerSocket proxy) {
        this.server = server;
        this.proxy = proxy;
    }

    public static UpdateServer start(int port, Path keystore, final Path versionJson, final Path apk) throws Exception {
        if (!Files.exists(keystore)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", HOST, "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Path file = null;
                if (path.equals("/autotracks/version.php")) {
                    file = versionJson;
                } else if (path.equals("/autotracks/app.apk")) {
                    file = apk;
                }
                if (!"GET".equals(exchange.getRequestMethod()) || file == null || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();

        final ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final InetSocketAddress target = server.getAddress();
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    skipRequestHead(client.getInputStream());
                    client.getOutputStream().write(
                            "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    Socket tunnel = new Socket(target.getAddress(), target.getPort());
                    pipe(client, tunnel);
                    pipe(tunnel, client);
                } catch (IOException e) {
                    // the proxy was closed, or one CONNECT failed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return new UpdateServer(server, proxy);
    }

    /** Reads the CONNECT request line and headers, up to the empty line that ends them. */
    private static void skipRequestHead(InputStream in) throws IOException {
        int last4 = 0;
        while (last4 != 0x0d0a0d0a) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("request head cut short");
            }
            last4 = last4 << 8 | c;
        }
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // either side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        proxy.close();
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
        System.out.println("update server on 127.0.0.1:" + args[0]);
    }
}
