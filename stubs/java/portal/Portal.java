/*
 * Portal stand-in: a small HTTPS server that answers, on 127.0.0.1:443, the provisioning portal
 * (bs_request.php) and the push server (gcm.php) that the app calls under the names portal.example,
 * voip-service.example, api.example, portal.vendor.example and push.vendor.example. It is not the
 * real portal: it is written from the app's requests, loads its users, their settings, call logs
 * and contacts from stubs/portal-data.json, and keeps their state in memory. stubs/hosts (given as
 * -Djdk.net.hosts.file) points those names here; stubs/portal.jks (given as
 * -Djavax.net.ssl.trustStore) holds the certificate it serves for them.
 */
package portal;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Portal {

    /** val of a request=1 -> the setting it changes and the parameter that carries its number. */
    private static final String[][] SETTING_REQUESTS = {
            {"oficina_remotR", "UserRemoteOffice", "oficina_remot"},
            {"desv_llamadaR", "UserCallForwardingAlways", "desv_llamada"},
            {"desv_llamadaNCR", "UserCallForwardingNoAnswer", "desv_llamadaNC"},
            {"desv_llamadaOR", "UserCallForwardingBusy", "desv_llamadaO"},
            {"numero_privR", "UserCallingLineIDDeliveryBlocking", null},
            {"Rechazo_llam_anonimaR", "UserAnonymousCallRejection", null},
            {"no_molestarR", "DoNotDisturb", null}};

    private static HttpsServer server;
    private static JSONObject users;
    private static int nextCallId;
    /** Tokens registered with the push server (gcm.php), by device uid. */
    public static final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** Tokens registered with the portal (type=3 request=4), by user. */
    public static final Map<String, String> portalTokens = new HashMap<>();
    /** Every request received, as path?query. */
    public static final List<String> requests = new ArrayList<>();

    private Portal() {
    }

    /** Starts the server once; later calls leave it running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Portal::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        reset();
    }

    /** Loads the data file again, forgetting every change, token and request. */
    public static synchronized void reset() throws IOException, JSONException {
        String data = new String(Files.readAllBytes(Paths.get("stubs", "portal-data.json")), StandardCharsets.UTF_8);
        users = new JSONObject(data).getJSONObject("users");
        nextCallId = 1000;
        pushTokens.clear();
        portalTokens.clear();
        requests.clear();
    }

    public static synchronized JSONObject setting(String user, String key) throws JSONException {
        return users.getJSONObject(user).getJSONObject("settings").getJSONObject(key);
    }

    public static synchronized void setPassword(String user, String password) throws JSONException {
        users.getJSONObject(user).put("password", password);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        int code;
        String body;
        synchronized (Portal.class) {
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
            try {
                if (path.endsWith("/gcm.php")) {
                    pushTokens.put(query.get("deviceuid"), query.get("devicetoken"));
                    code = 200;
                    body = "OK";
                } else {
                    JSONObject user = users.optJSONObject(String.valueOf(query.get("user")));
                    boolean known = user != null && user.getString("password").equals(query.get("password"));
                    String request = String.valueOf(query.get("request"));
                    if (!known) {
                        code = user == null && request.equals("8") ? 404 : 401;
                        body = "";
                    } else {
                        code = 200;
                        body = answer(query.get("user"), user, request, query);
                        if (body == null) {
                            code = 400;
                            body = "";
                        }
                    }
                }
            } catch (JSONException e) {
                code = 500;
                body = e.toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String name, JSONObject user, String request, Map<String, String> query)
            throws JSONException {
        switch (request) {
            case "8":
                return "OK";
            case "2":
                return user.getJSONObject("settings").toString();
            case "1":
                return changeSetting(user.getJSONObject("settings"), query);
            case "3":
                return placeCall(user, query.get("llamada"));
            case "4":
                portalTokens.put(name, query.get("token"));
                return "OK";
            case "5":
                return callLog(user.getJSONArray("calls"));
            case "6":
                JSONObject contacts = new JSONObject();
                JSONArray list = user.getJSONArray("contacts");
                for (int i = 0; i < list.length(); i++) {
                    contacts.put(String.valueOf(i), list.getJSONArray(i));
                }
                return contacts.toString();
            case "7":
                user.put("calls", new JSONArray());
                return "OK";
            default:
                return null;
        }
    }

    private static String changeSetting(JSONObject settings, Map<String, String> query) throws JSONException {
        String val = query.get("val");
        for (String[] request : SETTING_REQUESTS) {
            if (request[0].equals(val)) {
                JSONObject setting = settings.getJSONObject(request[1]);
                setting.put("isActive", String.valueOf(Boolean.parseBoolean(query.get(val))));
                setting.put("message", "");
                setting.put("Extra", "");
                if (request[2] != null && query.containsKey(request[2])) {
                    setting.put("Value", query.get(request[2]));
                }
                return "OK";
            }
        }
        return null;
    }

    private static String placeCall(JSONObject user, String number) throws JSONException {
        if (number == null || number.isEmpty()) {
            return null;
        }
        String name = number;
        JSONArray contacts = user.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONArray(i).getString(1).replaceAll("[^0-9]", "").equals(number)) {
                name = contacts.getJSONArray(i).getString(0);
            }
        }
        JSONObject call = new JSONObject();
        call.put("type", "placed");
        call.put("countryCode", "+52");
        call.put("phoneNumber", number);
        call.put("name", name);
        call.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date()));
        user.getJSONArray("calls").put(call);
        return "OK";
    }

    /** Groups the calls by type; a type with a single call gives it as an object, as the portal does. */
    private static String callLog(JSONArray calls) throws JSONException {
        JSONObject log = new JSONObject();
        for (String type : new String[] {"missed", "received", "placed"}) {
            JSONArray entries = new JSONArray();
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                if (call.getString("type").equals(type)) {
                    if (!call.has("callLogId")) {
                        call.put("callLogId", String.valueOf(nextCallId++));
                    }
                    JSONObject entry = new JSONObject(call.toString());
                    entry.remove("type");
                    entries.put(entry);
                }
            }
            if (entries.length() > 0) {
                log.put(type, new JSONObject().put("callLogsEntry", entries.length() == 1 ? entries.get(0) : entries));
            }
        }
        return log.toString();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
