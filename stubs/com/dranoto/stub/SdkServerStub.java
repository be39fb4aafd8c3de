package com.dranoto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game's SDK server (the paths of Constants.URL under /api/11/<package>), plus
 * the terms and pgmp web pages its game information points at. Plain: it keeps accounts, tokens
 * and billing tokens in memory, on 127.0.0.1.
 */
public final class SdkServerStub {

    /** "path body" of each call under /api/11/ (tests read it). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final String host;
    private final String gameInformation;
    private final Map<String, String> accounts = new HashMap<>(); // platform/platformID -> account id
    private final Map<String, String> tokens = new HashMap<>(); // user token -> account id
    private final Set<String> withdrawn = new HashSet<>();
    private final Map<String, JSONObject> billings = new HashMap<>();
    private int counter;

    private SdkServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        gameInformation = read(SdkServerStub.class.getResourceAsStream("game_information.json"))
                .replace("{host}", host);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkServerStub start() {
        try {
            SdkServerStub stub = new SdkServerStub();
            System.setProperty("dranoto.sdk.host", stub.host);
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String host() {
        return host;
    }

    /** account_id, market, productID and payload sent with a billing token, or null. */
    public synchronized JSONObject billing(String billingToken) {
        return billings.get(billingToken);
    }

    /** The account of a user token, or null when the token is unknown. */
    public synchronized String accountOf(String userToken) {
        return tokens.get(userToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = read(exchange.getRequestBody());
        String[] answer;
        try {
            if (path.startsWith("/api/11/")) {
                int slash = path.indexOf('/', "/api/11/".length());
                String call = slash < 0 ? "" : path.substring(slash);
                received.add(call + " " + text);
                JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                if (call.startsWith("/IamPort/")) {
                    answer = IamPortStub.handle(this, call, query(exchange.getRequestURI().getRawQuery()), body);
                } else {
                    answer = new String[]{"application/json; charset=utf-8",
                            api(call, query(exchange.getRequestURI().getRawQuery()), body).toString()};
                }
            } else if (path.startsWith("/pages/") || path.startsWith("/pgmp/")) {
                answer = new String[]{"text/html; charset=utf-8",
                        "<html><body><h3>" + path + "</h3><p>Stub page.</p></body></html>"};
            } else {
                answer = null;
            }
        } catch (Exception e) {
            answer = new String[]{"text/plain", String.valueOf(e)};
            send(exchange, 500, answer);
            return;
        }
        send(exchange, answer == null ? 404 : 200, answer == null ? new String[]{"text/plain", "not found"} : answer);
    }

    private synchronized JSONObject api(String call, Map<String, String> query, JSONObject body) throws Exception {
        JSONObject data = new JSONObject();
        if (call.isEmpty()) {
            JSONObject info = new JSONObject(gameInformation);
            JSONObject language = info.getJSONObject("languages").optJSONObject(String.valueOf(query.get("language")));
            info.remove("languages");
            for (Iterator<String> keys = language == null ? null : language.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, language.get(key));
            }
            return answer(info);
        }
        if (call.equals("/Login")) {
            String key = body.optString("platform") + "/" + body.optString("platformID");
            if (!accounts.containsKey(key)) {
                accounts.put(key, "A" + (++counter));
            }
            String account = accounts.get(key);
            String token = "T" + (++counter);
            tokens.put(token, account);
            boolean gone = withdrawn.contains(account);
            return answer(data.put("state", gone ? "withdraw" : "normal").put("returnable", gone)
                    .put("reason", gone ? "withdrawn account" : "").put("user_token", token).put("account_id", account));
        }
        if (call.equals("/SDKLog")) {
            return answer(data);
        }
        String token = body.optString("user_token");
        String account = tokens.get(token);
        if (account == null) {
            return new JSONObject().put("result", 1220).put("message", "Invalid user_token: " + token);
        }
        switch (call) {
            case "/Recover":
                withdrawn.remove(account);
                return answer(data.put("state", "normal").put("user_token", token).put("account_id", account));
            case "/withdraw":
                withdrawn.add(account);
                return answer(data);
            case "/Tracking/InTheChannel":
                return answer(data.put("nextsec", 60));
            case "/BillingPayload":
                String billingToken = "B" + (++counter);
                billings.put(billingToken, new JSONObject().put("account_id", account).put("market", body.opt("market"))
                        .put("productID", body.opt("productID")).put("payload", body.opt("payload")));
                return answer(data.put("billing_token", billingToken));
            case "/Tracking/LeaveChannel":
            case "/Tracking/UserData":
            case "/UpdatePushFlag":
                return answer(data);
            default:
                return new JSONObject().put("result", 404).put("message", "Unknown path " + call);
        }
    }

    private static JSONObject answer(JSONObject data) throws Exception {
        return new JSONObject().put("result", 1).put("message", "success").put("data", data);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String[] answer) throws IOException {
        byte[] bytes = answer[1].getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer[0]);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
