// Stand-in for the cloud backend that UrlConstant names (its cloud functions WebSite and timeLimt),
// which cannot be had here. A small HTTP server on this machine; the app reaches it as its HTTP
// proxy (http.proxyHost / http.proxyPort), so each request comes with the backend's absolute URI.
//   .../WebSite?name=<app label>  looks the label up in sites.properties beside this file and
//                                 answers {"url": "<address>"}, or {"msg": ...} for a label it lacks.
//   .../timeLimt?name=<app label> the licence server: it always refuses, {"limit": "NO"}.
package cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class CloudServer {

    public static HttpServer start(int port) throws IOException {
        Properties sites = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/cloud/sites.properties"))) {
            sites.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String name = query != null && query.startsWith("name=")
                    ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
            String body = "{\"msg\": \"no such function\"}";
            if (path.endsWith("/WebSite")) {
                String url = sites.getProperty(name);
                body = url != null ? "{\"url\": \"" + url + "\"}" : "{\"msg\": \"no site for this name\"}";
            } else if (path.endsWith("/timeLimt")) {
                body = "{\"limit\": \"NO\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
