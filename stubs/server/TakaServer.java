// Small working replacement for the app's own server (it can't be had): the About and user guide
// texts from extra.properties beside this file, and cash-outs kept in memory. The app reaches it
// with Config's URLs as they are, through the JVM's proxy settings (http.proxyHost/http.proxyPort
// pointing here). Runs on its own: java stubs/server/TakaServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TakaServer {
    private final List<Map<String, String>> cashOuts = new ArrayList<>();
    private final Properties extra = new Properties();
    private final HttpServer http;

    public TakaServer(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/server/extra.properties", StandardCharsets.UTF_8)) {
            extra.load(reader);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/taka/extra/get_extra/about", e -> send(e, "{\"about_us\":" + quote(extra.getProperty("about")) + "}"));
        http.createContext("/taka/extra/get_extra/contact", e -> send(e, "{\"description\":" + quote(extra.getProperty("contact")) + "}"));
        http.createContext("/taka/transaction/cashout", e -> send(e, cashOut(form(e))));
        http.createContext("/taka/transaction/transactions", e -> send(e, transactions(form(e).get("UID"))));
        http.createContext("/taka/transaction/summary", e -> send(e, summary(form(e).get("UID"))));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Records an unpaid cash-out; a second one in the same month (yyyy-MM) of a date is refused. */
    private synchronized String cashOut(Map<String, String> request) {
        for (Map<String, String> old : of(request.get("UID"))) {
            if (old.get("date").regionMatches(0, request.get("date"), 0, 7)) return "error";
        }
        request.put("paid", "0");
        cashOuts.add(request);
        return "success";
    }

    private synchronized String transactions(String uid) {
        StringBuilder json = new StringBuilder("{\"transactions\":[");
        for (Map<String, String> c : of(uid)) {
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"number\":").append(quote(c.get("number")))
                    .append(",\"amount\":").append(c.get("amount"))
                    .append(",\"gateway\":").append(quote(c.get("gateway")))
                    .append(",\"paid\":").append(quote(c.get("paid")))
                    .append(",\"date\":").append(quote(c.get("date"))).append('}');
        }
        return json.append("]}").toString();
    }

    private synchronized String summary(String uid) {
        int pending = 0, received = 0;
        for (Map<String, String> c : of(uid)) {
            int amount = Integer.parseInt(c.get("amount"));
            if (c.get("paid").equals("1")) received += amount; else pending += amount;
        }
        return "{\"pending_amount\":\"" + pending + "\",\"received_amount\":\"" + received + "\"}";
    }

    private List<Map<String, String>> of(String uid) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> c : cashOuts) if (c.get("UID").equals(uid)) found.add(c);
        return found;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < ' ') json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        new TakaServer(port);
        System.out.println("Serving on 127.0.0.1:" + port);
    }
}
