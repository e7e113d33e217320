/*
 * Serves test HTTP requests from an HttpServer bound to a free loopback port. One handler on the
 * root context takes every path, parses the request's fields, passes them to the function and
 * writes its answer back in UTF-8. close stops the server without waiting.
 */
package kr.co.briredex.ilh.kakao;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A small game server on 127.0.0.1: it answers each request, GET or form POST, with what the
 * given function makes of the request's fields.
 */
public class GameServer implements AutoCloseable {
    private final HttpServer server;

    public GameServer(Function<Map<String, String>, String> answer) throws IOException {
        // Port 0 lets the system choose a free port, and url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // When the URI has a query string, the fields come from it and the body is ignored.
            // Only a request without a query has its body read as form fields.
            String fields = query != null ? query : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.apply(parse(fields)).getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its character count, so
            // multibyte answers are framed correctly.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        // Every path reaches the same handler, so /game is only the path handed to the client.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game";
    }

    private static Map<String, String> parse(String fields) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        for (String field : fields.split("&")) {
            int eq = field.indexOf('=');
            // Example: "name=a%20b&x=1" maps name to "a b" and x to "1". Keys are not decoded, and
            // a repeated key keeps its last value.
            map.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
