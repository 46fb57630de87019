/*
 * Answers the app's plain HTTP requests from a local server that the JVM proxy settings route them
 * to. It builds replies from stubs/news.json and stubs/images, keeps bookmarks in memory per user,
 * and answers 404 for failing paths, categories holding no news and unknown ids.
 */
package com.garsania.cion.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in for the news API at www.newsfeed.example, which can't be reached here: an HTTP server
 * on 127.0.0.1 at a free port that answers the API's endpoints from stubs/news.json and serves
 * stubs/images. Starting it points the JVM's http.proxyHost and http.proxyPort at it, so the
 * app's unchanged URLs reach it.
 */
public class NewsApiStub {

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<>();
    /**
     * The paths served, in order, so a test sees what the app fetched.
     */
    public final List<String> served = new CopyOnWriteArrayList<>();
    /**
     * Paths that a test makes fail: they are answered 404.
     */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    public NewsApiStub() throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs", "news.json")), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        served.add(path);
        byte[] body = failing.contains(path) ? null : answer(path, query(exchange.getRequestURI().getRawQuery()));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * The body for a request, or null for 404.
     */
    private byte[] answer(String path, Map<String, String> query) throws IOException {
        switch (path) {
            case "/api/get_news.php":
                return json(data.get("news"));
            case "/api/get_news_by_category.php":
                // A category that holds no news is unknown to the API.
                JsonArray inCategory = news(n -> n.get("category").getAsString().equals(query.get("category")));
                return inCategory.size() == 0 ? null : json(inCategory);
            case "/api/get_bookmarks.php":
                Set<String> ids = bookmarks.getOrDefault(query.get("user"), Collections.<String>emptySet());
                return json(news(n -> ids.contains(n.get("id").getAsString())));
            case "/api/add_to_bookmarks.php":
                String id = query.get("r");
                if (news(n -> n.get("id").getAsString().equals(id)).size() == 0) {
                    return null;
                }
                bookmarks.computeIfAbsent(query.get("user"), user -> ConcurrentHashMap.newKeySet()).add(id);
                return "Bookmarked".getBytes(StandardCharsets.UTF_8);
            case "/api/get_splash_adds.php":
                return json(data.get("splash_ads"));
            case "/api/get_footer_adds.php":
                return json(data.get("footer_ads"));
        }
        if (path.startsWith("/images/")) {
            Path file = Paths.get("stubs", "images").resolve(Paths.get(path).getFileName());
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        return null;
    }

    private JsonArray news(Predicate<JsonObject> filter) {
        JsonArray result = new JsonArray();
        for (JsonElement news : data.getAsJsonArray("news")) {
            if (filter.test(news.getAsJsonObject())) {
                result.add(news);
            }
        }
        return result;
    }

    private static byte[] json(JsonElement element) {
        return element.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return query;
    }
}
