/*
 * Stand-in for the app's backend, which can't be had here: it serves the promoted-app lists that
 * AppListJSONParser asks for and takes the device token that SendAppToken posts. See README.md.
 *
 *   java stubs/server/BackendServer.java [port]     (from the project's root; port 8080 by default)
 *
 * The tests compile it and start it in-process on a free loopback port. Its data lies beside it:
 * <app id>/splash.json and <app id>/exit.json (with "{server}" standing for this server's address),
 * and icons/.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer implements AutoCloseable {
    private static final Path DATA = Paths.get("stubs", "server");

    private final HttpServer server;
    /** Every token posted, as "app_id:device_token". */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // GET /app_link/apk_master_splash//<app id> and /app_link/apk_master_exit//<app id>
        server.createContext("/app_link/", this::appList);
        server.createContext("/app_token", this::appToken);
        server.createContext("/icons/", exchange -> {
            Path icon = DATA.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void appList(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String list = parts.length > 2 ? parts[2] : "";
        String appId = parts[parts.length - 1];
        String name = list.equals("apk_master_splash") ? "splash.json" : list.equals("apk_master_exit") ? "exit.json" : null;
        Path file = name == null ? null : DATA.resolve(appId).resolve(name);
        String json = "{\"status\":false}";
        if (file != null && Files.isRegularFile(file)) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{server}", "http://" + host);
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void appToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String appId = form.getOrDefault("app_id", "");
        String token = form.getOrDefault("device_token", "");
        boolean known = !appId.isEmpty() && Files.isDirectory(DATA.resolve(appId));
        boolean ok = "POST".equals(exchange.getRequestMethod()) && known && !token.isEmpty();
        if (ok) {
            tokens.add(appId + ":" + token);
        }
        send(exchange, 200, "application/json", ("{\"status\":" + ok + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + backend.url());
    }
}
