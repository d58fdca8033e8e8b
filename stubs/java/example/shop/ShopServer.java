/*
 * Stand-in for the shop's API server at https://www.shop.example, which can't be had here; the tests and
 * the run command start it in-process on 127.0.0.1:443 (the JVM settings in pom.xml point the name at it).
 * GET /api/getHome answers {"data": ...} from the catalogue data file that the system property
 * shop.catalogue names (stubs/shop/catalogue.json by default); a text given there as {"en": ..., "ar": ...}
 * is answered in the language that X-Localization names. /img/NAME serves stubs/shop/img/NAME.
 */
package example.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves TLS using the keys in stubs/shop/shop.p12; start is a no-op while running, and stop
 * allows a restart. Each home request bumps homeRequests and rereads the catalogue, so edits show
 * at once; a read or parse failure gives status 500 with the error text as data. Only objects with
 * exactly the keys en and ar are replaced, at any depth; any header but ar means English.
 */
public final class ShopServer {
    private static HttpsServer server;
    public static volatile int homeRequests;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "shopstub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/shop/shop.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/getHome", ShopServer::home);
        server.createContext("/img/", exchange -> send(exchange, 200, "image/png",
                Files.readAllBytes(Paths.get("stubs/shop/img", exchange.getRequestURI().getPath().substring(5)))));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void home(HttpExchange exchange) throws IOException {
        homeRequests++;
        String language = "ar".equals(exchange.getRequestHeaders().getFirst("X-Localization")) ? "ar" : "en";
        Object data;
        int status = 200;
        try {
            byte[] catalogue = Files.readAllBytes(Paths.get(System.getProperty("shop.catalogue", "stubs/shop/catalogue.json")));
            data = localize(new JSONObject(new String(catalogue, StandardCharsets.UTF_8)), language);
        } catch (IOException | JSONException e) {
            status = 500;
            data = "The shop's catalogue can't be read: " + e;
        }
        byte[] body = new JSONObject(Collections.singletonMap("data", data)).toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, status, "application/json; charset=utf-8", body);
    }

    private static Object localize(Object value, String language) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray localized = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                localized.put(localize(array.get(i), language));
            }
            return localized;
        }
        if (!(value instanceof JSONObject)) {
            return value;
        }
        JSONObject object = (JSONObject) value;
        if (object.length() == 2 && object.has("en") && object.has("ar")) {
            return object.get(language);
        }
        JSONObject localized = new JSONObject();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            localized.put(key, localize(object.get(key), language));
        }
        return localized;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
