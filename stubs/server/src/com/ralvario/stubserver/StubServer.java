// Replacement of the app's backend server (a stand-in): answers POST /<api> forms with JSON and serves files.
package com.ralvario.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StubServer {

    public interface Api {
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    /** phone -> last verification code issued (there is no SMS gateway). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public AccountApis accounts;
    public MiscApis misc;
    public ShopApis shops;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        try {
            AccountApis.register(this);
            CarApis.register(this);
            MiscApis.register(this);
            ShopApis.register(this);
            PartsApis.register(this);
        } catch (Exception e) {
            stop();
            throw new IOException("cannot load the server's data", e);
        }
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void register(String apiName, Api api) {
        apis.put(apiName, api);
    }

    public void serveFile(String path, String contentType, byte[] body) {
        fileTypes.put(path, contentType);
        files.put(path, body);
    }

    public JSONObject seed(String fileName) {
        try {
            String dir = System.getProperty("stubserver.dir", "stubs/server");
            return new JSONObject(new String(Files.readAllBytes(Paths.get(dir, "seed", fileName)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + fileName, e);
        }
    }

    public static JSONObject result(int code) {
        try {
            return new JSONObject().put("Result", String.valueOf(code));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        int status = 200;
        if ("POST".equals(ex.getRequestMethod()) && apis.containsKey(name)) {
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer;
            try {
                answer = apis.get(name).handle(form);
            } catch (Exception e) {
                e.printStackTrace();
                answer = result(1);
            }
            String text = answer.toString();
            System.out.println("stubserver " + name + " " + form + " -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
            body = text.getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (files.containsKey(name)) {
            System.out.println("stubserver GET /" + name);
            body = files.get(name);
            type = fileTypes.get(name);
        } else {
            System.out.println("stubserver 404 " + ex.getRequestMethod() + " /" + name);
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
            status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Urlencoded UTF-8 form; a value "null" counts as not given and becomes "". */
    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k, "null".equals(v) ? "" : v);
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stubserver listening on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
