// Stand-in for the rates server (POST /export/info_for_pda.php): a small HTTP server on 127.0.0.1
// that answers every action the app sends, computing each answer from rates-data.json and the
// request. Used by the start and by the tests, since the real server cannot be reached here.
package ratesserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RatesServer {

    static final String PATH = "/export/info_for_pda.php";

    /** One request as the server received it: its action and its params text. */
    public static class Request {
        private final String mAuthKey;
        private final String mAction;
        private final String mParams;

        Request(String authKey, String action, String params) {
            mAuthKey = authKey;
            mAction = action;
            mParams = params;
        }

        public String getAuthKey() {
            return mAuthKey;
        }

        public String getAction() {
            return mAction;
        }

        /** The params field as sent (JSON text), or null when the request had none. */
        public String getParams() {
            return mParams;
        }

        @Override
        public String toString() {
            return mAction + " " + mParams;
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Answers mAnswers;

    private RatesServer(HttpServer server, ExecutorService executor, RatesData data) {
        mServer = server;
        mExecutor = executor;
        mAnswers = new Answers(data, System.currentTimeMillis() / 1000);
    }

    /** Starts a server on 127.0.0.1 at the port given (0 = any free port). */
    public static RatesServer start(int port) {
        RatesData data = RatesData.load();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "rates-server");
                t.setDaemon(true);
                return t;
            });
            RatesServer rates = new RatesServer(server, executor, data);
            server.createContext("/", rates::handle);
            server.setExecutor(executor);
            server.start();
            return rates;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the rates server on port " + port, e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The base URL, e.g. "http://127.0.0.1:8080". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public void clearRequests() {
        mRequests.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RatesServer server = start(port);
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, error("unknown path " + exchange.getRequestURI().getPath()));
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, error("only POST is answered"));
                return;
            }
            Map<String, String> fields = readFields(exchange);
            String action = fields.get("action");
            String params = fields.get("params");
            mRequests.add(new Request(fields.get("auth_key"), action, params));
            JsonObject p;
            try {
                JsonElement parsed = params == null || params.trim().isEmpty()
                        ? new JsonObject() : new JsonParser().parse(params);
                if (!parsed.isJsonObject()) {
                    send(exchange, 200, error("params is not a JSON object"));
                    return;
                }
                p = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 200, error("params is not valid JSON: " + e.getMessage()));
                return;
            }
            JsonObject answer = action == null ? null : mAnswers.answer(action, p);
            send(exchange, 200, answer != null ? answer : error("unknown action: " + action));
        } catch (RuntimeException e) {
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The form fields of a url-encoded or multipart body. */
    private static Map<String, String> readFields(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return fields;
            }
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (headerEnd < 0 || name < 0 || name > headerEnd) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(headerEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                fields.put(key, value);
            }
            return fields;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            fields.put(key, value);
        }
        return fields;
    }

    /** Form decoding; a value sent unencoded (get_rates_archive's params) that does not decode stays as sent. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
