// Stand-in for the app's recipe server, which can't be had here: answers GET /recipes?type=&last_id=
// with {"status":"1","data":[...]}, the recipes of that type with an id above last_id, read from a
// JSON data file on each request. Run: java -cp <gson jar> stubs/server/RecipeServer.java [file] [port]
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class RecipeServer implements HttpHandler {
    private final Path mDataFile;
    private final HttpServer mServer;

    public RecipeServer(Path dataFile, int port) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/recipes", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject reply = new JsonObject();
        JsonArray data = new JsonArray();
        try {
            long lastId = Long.parseLong(query.get("last_id"));
            String recipes = new String(Files.readAllBytes(mDataFile), StandardCharsets.UTF_8);
            for (JsonElement element : new JsonParser().parse(recipes).getAsJsonArray()) {
                JsonObject recipe = element.getAsJsonObject();
                if (recipe.get("type").getAsString().equals(query.get("type")) && recipe.get("id").getAsLong() > lastId) {
                    data.add(recipe);
                }
            }
            reply.addProperty("status", "1");
        } catch (NumberFormatException e) {
            reply.addProperty("status", "0");
        }
        reply.add("data", data);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/recipes.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new RecipeServer(file, port);
        System.out.println("Recipe server on http://localhost:" + port + "/recipes, data from " + file);
    }
}
