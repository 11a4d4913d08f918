/*
 * Stand-in for the back-office server, the server that commands the phone. It is a plain stand-in,
 * NOT the real server: JDK only, on 127.0.0.1, accounts kept in memory. It serves the jobs, campaign
 * items and SMS it is given, each once, answers every path the app calls with what the app reads,
 * and prints each request as one line "METHOD path field=value ...".
 * The token of an account is "token-" + its login.
 * Run: java stubs/fr/renteren/stub/backoffice/BackOfficeStub.java [PORT [JOBS.json]]
 */
package fr.renteren.stub.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackOfficeStub {

    private static final String NO_ACTION = "{\"actions\":\"\",\"messages\":[]}";

    private final HttpServer server;
    // login -> {passwd, email}
    private final Map<String, String[]> accounts = new HashMap<>();
    private final List<String> jobs = new ArrayList<>();
    private final Map<String, List<String>> campaignItems = new HashMap<>();
    private final List<String> pulledSms = new ArrayList<>();
    private String smsActions = NO_ACTION;
    private final List<String> requests = new ArrayList<>();

    private BackOfficeStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port, 0 for a free one. */
    public static BackOfficeStub start(int port) {
        try {
            return new BackOfficeStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Jobs (JSON array of JobReply objects) for the next /api/v3/get-new-job. */
    public synchronized void addJobs(String jsonArray) {
        jobs.add(jsonArray);
    }

    /** Items of one campaign, served once; after them the answer is NO_MORE_ITEM. */
    public synchronized void addCampaignItems(long campaignId, String jsonArray) {
        campaignItems.computeIfAbsent(String.valueOf(campaignId), k -> new ArrayList<>()).add(jsonArray);
    }

    /** SMS (JSON array in JobReply form) for the next /api/v1/sms/pull. */
    public synchronized void addPulledSms(String jsonArray) {
        pulledSms.add(jsonArray);
    }

    /** The next /api/update-or-delete-sms-action answer: {"actions":"..","messages":[{"origin":"..","message":".."}]}. */
    public synchronized void setSmsActions(String json) {
        smsActions = json;
    }

    public synchronized void addAccount(String login, String passwd, String email) {
        accounts.put(login, new String[]{passwd, email});
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        String body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parseForm(body, fields);
        } else if (!body.isEmpty()) {
            fields.put("json", body);
        }
        String token = ex.getRequestHeaders().getFirst("X-Access-Token");
        if (token != null) {
            fields.put("X-Access-Token", token);
        } else {
            token = fields.get("accessToken");
        }
        StringBuilder line = new StringBuilder(ex.getRequestMethod()).append(' ').append(path);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            line.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        String text = line.toString().replaceAll("\\s*\\R\\s*", " ");
        String answer;
        synchronized (this) {
            requests.add(text);
            answer = answer(path, fields, token);
        }
        System.out.println(text);
        int space = answer.indexOf(' ');
        int code = Integer.parseInt(answer.substring(0, space));
        byte[] out = answer.substring(space + 1).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Returns "CODE body". */
    private String answer(String path, Map<String, String> f, String token) {
        String login = f.get("login");
        if (path.equals("/api/v2/register")) {
            if (login == null || !login.matches("[a-z0-9_-]{3,15}")) return "400 Bad username";
            if (f.get("passwd") == null || f.get("passwd").isEmpty()) return "400 Bad password";
            if (f.get("email") == null || !f.get("email").contains("@")) return "400 Bad email";
            if (accounts.containsKey(login)) return "409 Username unavailable";
            for (String[] account : accounts.values()) {
                if (f.get("email").equals(account[1])) return "409 Email unavailable";
            }
            addAccount(login, f.get("passwd"), f.get("email"));
            return "200 " + tokenJson(login);
        }
        if (path.equals("/api/access-token")) {
            String[] account = accounts.get(login);
            if (account == null || !account[0].equals(f.get("passwd"))) return "401 Bad login or password";
            return "200 " + tokenJson(login);
        }
        String user = token != null && token.startsWith("token-") ? token.substring(6) : "";
        if (!accounts.containsKey(user)) {
            // The app signs out on 401, and on 400 for a phone state change.
            return (path.equals("/api/v1/phone-state-change") ? "400" : "401") + " Unknown access token";
        }
        switch (path) {
            case "/api/v3/get-new-job":
                return "200 " + drain(jobs);
            case "/api/v3/job/campaign-items":
                List<String> items = campaignItems.get(f.get("campaignId"));
                if (items == null || items.isEmpty()) {
                    return "200 [{\"task\":\"NO_MORE_ITEM\",\"campaignId\":" + f.get("campaignId") + "}]";
                }
                return "200 " + drain(items);
            case "/api/v1/sms/pull":
                return "200 " + drain(pulledSms);
            case "/api/update-or-delete-sms-action":
                String actions = smsActions;
                smsActions = NO_ACTION;
                return "200 " + actions;
            case "/api/incoming-sms":
                // One reply per chunk id sent.
                StringBuilder sb = new StringBuilder();
                Matcher m = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(String.valueOf(f.get("Chunks")));
                while (m.find()) {
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(m.group(1))
                            .append(",\"incomingSmsNotificationReply\":[{\"status\":200,\"libelle\":\"OK\",\"action\":\"none\"}]}");
                }
                return "200 [" + sb + "]";
            case "/api/v3/device-info":
                return "200 {\"uuid\":\"suuid-" + user + "\"}";
            default:
                // relay-info, heartbeat, push id save and delete, phone state, save_pref,
                // final-send-report, reports: the app reads no more than the status.
                return "200 {}";
        }
    }

    private static String tokenJson(String login) {
        return "{\"accessToken\":\"token-" + login + "\",\"displayName\":\"" + login
                + "\",\"userPreferences\":{\"recordMessages\":true,\"desktopNotification\":false}}";
    }

    /** Joins the queued JSON arrays into one and empties the queue. */
    private static String drain(List<String> arrays) {
        StringBuilder sb = new StringBuilder();
        for (String array : arrays) {
            String inner = array.trim();
            inner = inner.substring(1, inner.length() - 1).trim();
            if (!inner.isEmpty()) sb.append(sb.length() == 0 ? "" : ",").append(inner);
        }
        arrays.clear();
        return "[" + sb + "]";
    }

    private static void parseForm(String s, Map<String, String> fields) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            fields.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Args: port (default 8080) and an optional file holding a JSON array of jobs. */
    public static void main(String[] args) throws IOException {
        BackOfficeStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            stub.addJobs(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        }
        System.out.println("Back-office stand-in listening on " + stub.baseUrl());
    }
}
