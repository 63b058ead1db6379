// Stand-in for the library's servers (config, results and event uploads, GUID registration, URL lists and
// images), whose real addresses are hidden. A small HTTP server on 127.0.0.1: GET answers what the run gave
// for that path (else the config it was given), every POST is recorded and answered with the set status.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private volatile byte[] config = "{}".getBytes(StandardCharsets.UTF_8);
    private volatile int postStatus = 200;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setConfig(String json) {
        config = json.getBytes(StandardCharsets.UTF_8);
    }

    public void serve(String path, byte[] body) {
        served.put(path, body);
    }

    public void setPostStatus(int status) {
        postStatus = status;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), path, body));
        }
        int status = 200;
        byte[] answer;
        if (exchange.getRequestMethod().equals("GET")) {
            answer = served.getOrDefault(path, config);
        } else {
            status = postStatus;
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
