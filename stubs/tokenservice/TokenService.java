// Replacement for the token service that util.TokenUploader posts to, which can't be reached here:
// a small HTTPS server on this machine, keyed by the JVM's default TLS context, which takes its key
// from javax.net.ssl.keyStore. It takes the form POST, stores the device token under its app id and
// answers JSON made from what it stored.
package tokenservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class TokenService {
    private final Map<String, List<String>> tokensByApp = new HashMap<>();
    private final HttpsServer server;

    public TokenService(int port) throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/webix/service/storeGCM/", this::store);
        server.start();
    }

    public synchronized List<String> tokens(String appId) {
        return tokensByApp.getOrDefault(appId, new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void store(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        String appId = form.get("app_id");
        String token = form.get("device_token");
        int status = 400;
        JSONObject reply = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || appId == null || token == null) {
                reply.put("error", "a POST with app_id and device_token is needed");
            } else {
                synchronized (this) {
                    tokensByApp.computeIfAbsent(appId, key -> new ArrayList<>()).add(token);
                    reply.put("app_id", appId).put("device_token", token).put("tokens", tokens(appId).size());
                }
                status = 200;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
