// Stand-in for the YouTube Data API v3 (videos and search), which no machine here reaches: a small
// HTTP server on 127.0.0.1 over stubs/api/youtube-data.json. Every answer is computed from that
// data and the query; the thumbnails are solid-colour PNGs it draws and serves itself.
package youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class YouTubeDataApiStub {
    private static final JsonObject DATA = JsonParser.parseReader(new InputStreamReader(
            YouTubeDataApiStub.class.getResourceAsStream("/youtube-data.json"), StandardCharsets.UTF_8))
            .getAsJsonObject();
    private static HttpServer server;
    private static String root;

    /** Starts the server once, on a free port, and gives the API's base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            root = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/youtube/v3/videos", exchange -> sendJson(exchange, videos(query(exchange))));
            server.createContext("/youtube/v3/search", exchange -> sendJson(exchange, search(query(exchange))));
            server.createContext("/thumbnails/", YouTubeDataApiStub::sendThumbnail);
            server.start();
        }
        return root + "/youtube/v3/";
    }

    private static JsonObject videos(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        // Any key parameter is ignored. A request with neither id nor chart=mostPopular answers
        // 200 with no items, whereas the real API rejects a request that has none of its filters.
        if (query.containsKey("id")) {
            for (String id : query.get("id").split(","))
                for (JsonObject video : allVideos())
                    if (video.get("id").getAsString().equals(id)) found.add(video);
        } else if ("mostPopular".equals(query.get("chart"))) {
            found = allVideos();
            found.sort(Comparator.comparingLong(v -> -v.get("viewCount").getAsLong()));
        }
        String part = query.getOrDefault("part", "");
        JsonArray items = new JsonArray();
        for (JsonObject video : limit(found, query)) {
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", video.get("id").getAsString());
            if (part.contains("snippet")) item.add("snippet", snippet(video));
            if (part.contains("statistics")) {
                // Only viewCount is given; the real statistics object also carries likeCount and
                // commentCount.
                JsonObject statistics = new JsonObject();
                statistics.addProperty("viewCount", video.get("viewCount").getAsString());
                item.add("statistics", statistics);
            }
            items.add(item);
        }
        return page("youtube#videoListResponse", items);
    }

    /** relatedToVideoId: the other videos, that video's channel first; channelId: newest first. */
    private static JsonObject search(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        String related = query.get("relatedToVideoId");
        String channelId = query.get("channelId");
        if (related != null) {
            String relatedChannel = null;
            for (JsonObject video : allVideos()) {
                if (video.get("id").getAsString().equals(related))
                    relatedChannel = video.get("channelId").getAsString();
                else found.add(video);
            }
            String sameChannel = relatedChannel;
            found.sort(Comparator.comparing(v -> !v.get("channelId").getAsString().equals(sameChannel)));
        } else if (channelId != null) {
            for (JsonObject video : allVideos())
                if (video.get("channelId").getAsString().equals(channelId)) found.add(video);
            found.sort(Comparator.comparing((JsonObject v) -> v.get("publishedAt").getAsString()).reversed());
        }
        JsonArray items = new JsonArray();
        for (JsonObject video : limit(found, query)) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", video.get("id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            item.add("snippet", snippet(video));
            items.add(item);
        }
        return page("youtube#searchListResponse", items);
    }

    private static JsonObject snippet(JsonObject video) {
        String id = video.get("id").getAsString();
        String channelId = video.get("channelId").getAsString();
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
        snippet.addProperty("channelId", channelId);
        snippet.addProperty("title", video.get("title").getAsString());
        snippet.addProperty("description", video.get("description").getAsString());
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail(id, "default", 120, 90));
        thumbnails.add("medium", thumbnail(id, "medium", 320, 180));
        snippet.add("thumbnails", thumbnails);
        for (JsonObject channel : list("channels"))
            if (channel.get("id").getAsString().equals(channelId))
                snippet.addProperty("channelTitle", channel.get("title").getAsString());
        return snippet;
    }

    private static JsonObject thumbnail(String id, String size, int width, int height) {
        // Only url is given; real thumbnail entries also give width and height.
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", root + "/thumbnails/" + id + "/" + size + ".png?w=" + width + "&h=" + height);
        return thumbnail;
    }

    /** A PNG of the asked size in a colour of the video's own. */
    private static void sendThumbnail(HttpExchange exchange) throws IOException {
        String videoId = exchange.getRequestURI().getPath().split("/")[2];
        Map<String, String> query = query(exchange);
        BufferedImage image = new BufferedImage(Integer.parseInt(query.get("w")),
                Integer.parseInt(query.get("h")), BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((videoId.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static List<JsonObject> allVideos() {
        return list("videos");
    }

    private static List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        DATA.getAsJsonArray(name).forEach(element -> result.add(element.getAsJsonObject()));
        return result;
    }

    /** maxResults as the API takes it: 5 when absent. */
    private static List<JsonObject> limit(List<JsonObject> found, Map<String, String> query) {
        // There is no upper bound here, while the real API accepts only 0 to 50.
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        return found.subList(0, Math.min(max, found.size()));
    }

    private static JsonObject page(String kind, JsonArray items) {
        // There is no pageInfo or nextPageToken, so results never span pages. The real list
        // responses include pageInfo and, while more results remain, a nextPageToken.
        JsonObject page = new JsonObject();
        page.addProperty("kind", kind);
        page.add("items", items);
        return page;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
