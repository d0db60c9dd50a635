// Stand-in for the app's update server behind AppConstants' fixed host, which can't be had here.
// It serves GET /autotracks/version.php (whatever the query) from a JSON file and /autotracks/app.apk
// from a file, both given when it starts, and 404 for anything else. The app reaches it through the
// JVM's http.proxyHost/http.proxyPort (127.0.0.1 and this port).
// Start: java stubs/server/updateserver/UpdateServer.java PORT VERSION_JSON APK
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {
    public static HttpServer start(int port, final Path versionJson, final Path apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("update server on 127.0.0.1:" + args[0]);
    }
}
