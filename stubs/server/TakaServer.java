// Small working replacement for the app's own server (it can't be had): the About and user guide
// texts from extra.properties beside this file, and cash-outs kept in memory. The app reaches it
// with Config's HTTPS URLs as they are, through the JVM's proxy settings (https.proxyHost and
// https.proxyPort pointing here): the port takes the proxy's CONNECT and joins it to an HTTPS server
// that presents build.sh's certificate for takaserver.example (target/takaserver.p12).
// Runs on its own after the build: java stubs/server/TakaServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TakaServer {
    private final List<Map<String, String>> cashOuts = new ArrayList<>();
    private final Properties extra = new Properties();
    private final HttpsServer http;
    private final ServerSocket proxy;

    public TakaServer(int port) throws Exception {
        try (FileReader reader = new FileReader("stubs/server/extra.properties", StandardCharsets.UTF_8)) {
            extra.load(reader);
        }
        char[] password = "takaserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/takaserver.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/taka/extra/get_extra/about", e -> send(e, "{\"about_us\":" + quote(extra.getProperty("about")) + "}"));
        http.createContext("/taka/extra/get_extra/contact", e -> send(e, "{\"description\":" + quote(extra.getProperty("contact")) + "}"));
        http.createContext("/taka/transaction/cashout", e -> send(e, cashOut(form(e))));
        http.createContext("/taka/transaction/transactions", e -> send(e, transactions(form(e).get("UID"))));
        http.createContext("/taka/transaction/summary", e -> send(e, summary(form(e).get("UID"))));
        http.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!proxy.isClosed()) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    public void stop() throws IOException {
        proxy.close();
        http.stop(0);
    }

    /** Answers a proxy's CONNECT, then passes the bytes both ways between the client and the HTTPS server. */
    private void tunnel(Socket client) throws Exception {
        try (Socket own = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = client.getInputStream().read();
                if (c < 0) return;
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            daemon(() -> {
                client.getInputStream().transferTo(server.getOutputStream());
                server.shutdownOutput();
            });
            server.getInputStream().transferTo(client.getOutputStream());
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ended) {
                // the socket closed: the client left or the server stopped
            }
        });
        thread.setDaemon(true);
        thread.start();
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

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        new TakaServer(port);
        System.out.println("Serving on 127.0.0.1:" + port);
    }
}
