// Stand-in for the app's backend, a game's server that can't be had here: it serves the six API
// calls of the screens over HTTPS on 127.0.0.1:443, from the users, forum posts and bets of the
// JSON file stubs/backend.json, held in memory.
// Its key pair is the one of the trust store that the tests' JVM is given (see pom.xml).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static JSONObject data;
    public static final Map<String, String> otps = new HashMap<>();
    public static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", BackendServer::handle);
        server.start();
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        byte[] body;
        try {
            body = reply(exchange.getRequestURI().getPath().substring("/api/".length()), params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject reply(String call, Map<String, String> params) throws JSONException {
        String mobile = params.get("mobile");
        switch (call) {
            case "forgetpassword":
                if (find("users", "mobile", mobile).isEmpty())
                    return refuse("This mobile number is not registered");
                String otp = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                otps.put(mobile, otp);
                System.out.println("OTP for " + mobile + ": " + otp);
                return success().put("message", "OTP sent");
            case "checkotp":
                if (otps.get(mobile) == null || !otps.get(mobile).equals(params.get("hash")))
                    return refuse("Invalid OTP");
                return success().put("id", find("users", "mobile", mobile).get(0).getString("id"));
            case "resetpass":
                List<JSONObject> users = find("users", "id", params.get("id"));
                if (users.isEmpty())
                    return refuse("Unknown user");
                users.get(0).put("password", params.get("password"));
                return success().put("message", "Your password has been changed");
            case "expert_forum":
                List<JSONObject> posts = find("forum", null, null);
                posts.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
                int start = Integer.parseInt(params.get("start"));
                int end = Math.min(posts.size(), start + Integer.parseInt(params.get("limit")));
                return start < end ? success().put("forum", new JSONArray(posts.subList(start, end))) : refuse("No posts");
            case "submitPost":
                List<JSONObject> authors = find("users", "id", params.get("user_id"));
                String content = params.getOrDefault("content", "").trim();
                if (authors.isEmpty() || content.isEmpty())
                    return refuse("Unknown user or empty comment");
                JSONArray forum = data.getJSONArray("forum");
                forum.put(new JSONObject().put("id", String.valueOf(forum.length() + 1)).put("user_id", params.get("user_id"))
                        .put("content", content).put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .put("username", authors.get(0).getString("name")));
                return success().put("message", "Post submitted");
            case "game_history":
                List<JSONObject> bets = find("bets", "user_id", params.get("user_id"));
                return success().put("game_history", bets.isEmpty() ? null : new JSONArray(bets));
        }
        return refuse("Unknown call " + call);
    }

    static List<JSONObject> find(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++)
            if (key == null || array.getJSONObject(i).optString(key).equals(value))
                rows.add(array.getJSONObject(i));
        return rows;
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "1");
    }

    static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("status", "0").put("message", message);
    }
}
