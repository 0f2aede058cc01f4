/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine that
 * answers every path the app posts to, JSON in and out ({code, message, content}, HTTP status
 * always 200). The state lives in Store and every answer is computed from it. It is also the
 * storage server that the OSS stand-in uploads to: a PUT keeps the object under its path
 * (/bucket/key), a GET of that path returns it. The README's start command starts it
 * (device.Device), and tests start it in-process on a free port.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class BackendServer {
    public final Store store;
    private HttpServer http;
    public ChatServer chat;
    /** The uploaded objects by path (/bucket/key). */
    public final java.util.Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();

    public BackendServer(Store store) {
        this.store = store;
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 takes a free one), with the chat server on the next
     * port, and returns the port.
     */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A free port whose next port is taken (a client's, say) leaves the chat server without one: take another.
        while (port == 0 && !free(http.getAddress().getPort() + 1)) {
            http.stop(0);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        store.fileHost = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        chat = new ChatServer(store, http.getAddress().getPort() + 1);
        chat.start();
        try {
            chat.listening.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return http.getAddress().getPort();
    }

    private static boolean free(int port) {
        try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
            probe.setReuseAddress(true);
            probe.bind(new InetSocketAddress("127.0.0.1", port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            if (chat != null) {
                chat.stop(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && (objects.containsKey(path) || path.startsWith("/files/"))) {
            serveFile(exchange);
            return;
        }
        JSONObject reply;
        try {
            String text = read(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
            reply = store.call(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("token"), body);
        } catch (Exception e) {
            reply = Store.fail(500, String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The uploaded objects, and the pictures that the seed's posts show, from its files. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data = objects.get(path);
        try (InputStream in = data != null ? null : BackendServer.class.getResourceAsStream("/backend/files/" + path.substring("/files/".length()).replace("/", ""))) {
            if (in != null) {
                data = in.readAllBytes();
            }
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }
}
